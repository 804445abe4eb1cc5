/*
 * Unchecked base exception, since it extends RuntimeException; the disable, outgoing regulation
 * and port congestion exceptions derive from it.
 */
package jp.co.renviza.kt.core;

public class KtException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KtException() {
        super();
    }

    public KtException(String message, Throwable cause) {
        super(message, cause);
    }

    public KtException(String message) {
        super(message);
    }

    public KtException(Throwable cause) {
        super(cause);
    }

}
