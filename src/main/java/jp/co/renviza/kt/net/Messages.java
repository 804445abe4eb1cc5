package jp.co.renviza.kt.net;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * メッセージリソースのキーを表す列挙型。<br>
 * 安易に改修しないこと。<br>
 * メッセージ本文が動的に変わる可能性のある場合は
 * {@link String#format(String, Object...)}と{@link #toString(Object...)}を利用する。
 */
enum Messages {
    /**
     * バックアップファイルを使用したシステムデータの読み込み開始を表す。
     */
    BEGIN_SYSTEM_DATA_LOAD_BY_BACK_UP_FILE,
    /**
     * バックアップファイルを使用したシステムデータの読み込み終了を表す。
     */
    END_SYSTEM_DATA_LOAD_BY_BACK_UP_FILE,
    /**
     * ノードの存在しないXMLを表す。
     */
    NODE_MISSING,
    /**
     * バックアップに失敗したことを表す。
     */
    BACK_UP_FAILED;

    /**
     * 取得できなかった場合のメッセージ。
     */
    private static final String MISSING_RESOURCE_MESSAGE = "### missing resource ###";
    /**
     * リソースバンドル。
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("jp/co/renviza/kt/net/message");

    /**
     * メッセージを取り出す。<br>
     * 取得できなかった場合はデフォルトメッセージを返す。
     * @return 取り出したメッセージ
     */
    private String getString() {
        // The constant name is the bundle key, so renaming a constant breaks its lookup and yields
        // the placeholder text.
        String message = MISSING_RESOURCE_MESSAGE;
        try {
            message = BUNDLE.getString(name());
        } catch (final MissingResourceException e) {
            // メッセージの取得に失敗した場合、デフォルトメッセージを利用する。
        }
        return message;
    }

    /**
     * メッセージを文字列表現で出力する。
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        return getString();
    }

    /**
     * メッセージを文字列表現で出力する。<br>
     * 文字列の構築には{@link String#format(String, Object...)}を利用する。
     * @param arguments 配置する文字列
     * @return 文字列
     * @see String#format(String, Object...)
     */
    public String toString(Object ... arguments) {
        // A missing key formats the placeholder, which has no format specifiers, so the arguments
        // are ignored.
        return String.format(getString(), arguments);
    }
}
