package jp.co.renviza.kt.net;

import java.io.IOException;

/**
 * WEB電話帳サーバへのアクセスに失敗した場合にスローされる例外クラスです。
 */
public class WebAddressBookServerAccessException extends IOException {

    /**
     * シリアル
     */
    private static final long serialVersionUID = -4326757164974590047L;

    /**
     * コンストラクタ
     */
    public WebAddressBookServerAccessException() {
    }

    /**
     * コンストラクタ
     * @param message 詳細メッセージ
     * @param cause 原因
     */
    public WebAddressBookServerAccessException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * コンストラクタ
     * @param message 詳細メッセージ
     */
    public WebAddressBookServerAccessException(final String message) {
        // Thrown by SystemDataLoader.check with the server's reason, which may be "". It arises
        // after the response has been read, so it does not trigger the backup fallback.
        super(message);
    }

    /**
     * コンストラクタ
     * @param cause 原因
     */
    public WebAddressBookServerAccessException(final Throwable cause) {
        super(cause);
    }
}
