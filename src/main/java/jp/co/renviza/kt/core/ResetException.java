package jp.co.renviza.kt.core;

/**
 * Thrown when the ME orders a reset; the service restarts the kt when it sees this type.
 * Unchecked subtype of KtException.
 */
public class ResetException extends KtException {

    private static final long serialVersionUID = 1L;

    public ResetException() {
        super();
    }

    public ResetException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResetException(String message) {
        super(message);
    }

    public ResetException(Throwable cause) {
        super(cause);
    }

}
