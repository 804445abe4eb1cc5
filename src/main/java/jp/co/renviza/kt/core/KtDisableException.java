/*
 * Unchecked KtException subtype with the same four constructor forms as its parent; it adds no
 * state of its own.
 */
package jp.co.renviza.kt.core;

public class KtDisableException extends KtException {

    private static final long serialVersionUID = 1L;

    public KtDisableException() {
        super();
    }

    public KtDisableException(String message, Throwable cause) {
        super(message, cause);
    }

    public KtDisableException(String message) {
        super(message);
    }

    public KtDisableException(Throwable cause) {
        super(cause);
    }

}
