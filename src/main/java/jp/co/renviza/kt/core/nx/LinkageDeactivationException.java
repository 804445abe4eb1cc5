package jp.co.renviza.kt.core.nx;

import jp.co.renviza.kt.core.KtException;

/**
 * 連携非活性状態の時に発生する例外クラスです。
 */
public class LinkageDeactivationException extends KtException {

    // 警告抑止
    private static final long serialVersionUID = 1L;

    /**
     * 連携非活性状態の時に発生する例外を構築します。
     */
    public LinkageDeactivationException() {
    }

    /**
     * 連携非活性状態の時に発生する例外を構築します。
     *
     * @param message メッセージ
     * @param cause 例外
     */
    public LinkageDeactivationException(String message, Throwable cause) {
        // Constructors only pass their arguments to KtException. Code catching KtException will
        // also receive this linkage-inactive condition.
        super(message, cause);
    }

    /**
     * 連携非活性状態の時に発生する例外を構築します。
     *
     * @param message メッセージ
     */
    public LinkageDeactivationException(String message) {
        super(message);
    }

    /**
     * 連携非活性状態の時に発生する例外を構築します。
     *
     * @param cause 例外
     */
    public LinkageDeactivationException(Throwable cause) {
        super(cause);
    }
}
