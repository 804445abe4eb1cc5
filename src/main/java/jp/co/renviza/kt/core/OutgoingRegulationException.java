/*
 * Unchecked KtException subtype carrying only a message and cause; it mirrors the four
 * constructors of KtException.
 */
package jp.co.renviza.kt.core;

public class OutgoingRegulationException extends KtException {

    private static final long serialVersionUID = 1L;

    public OutgoingRegulationException() {
        super();
    }

    public OutgoingRegulationException(String message, Throwable cause) {
        super(message, cause);
    }

    public OutgoingRegulationException(String message) {
        super(message);
    }

    public OutgoingRegulationException(Throwable cause) {
        super(cause);
    }

}
