package jp.co.renviza.kt.core.nx;

import jp.co.renviza.kt.core.KtException;

/**
 * ＫＴ停止時に発生する例外クラスです。
 */
class KtStoppedException extends KtException {

    // 警告抑止
    private static final long serialVersionUID = 1L;

    /**
     * ＫＴ停止時に発生する例外を構築します。
     */
    public KtStoppedException() {
    }

    /**
     * ＫＴ停止時に発生する例外を構築します。
     *
     * @param message メッセージ
     * @param cause 例外
     */
    public KtStoppedException(String message, Throwable cause) {
        // All constructors only pass their arguments to KtException, so handlers catching
        // KtException also catch this stop signal.
        super(message, cause);
    }

    /**
     * ＫＴ停止時に発生する例外を構築します。
     *
     * @param message メッセージ
     */
    public KtStoppedException(String message) {
        super(message);
    }

    /**
     * ＫＴ停止時に発生する例外を構築します。
     *
     * @param cause 例外
     */
    public KtStoppedException(Throwable cause) {
        super(cause);
    }
}
