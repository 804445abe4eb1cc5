/*
 * Unchecked KtException subtype with only a message and cause, mirroring the four constructors of
 * KtException.
 */
package jp.co.renviza.kt.core;

public class PortCongestionException extends KtException {

    private static final long serialVersionUID = 1L;

    public PortCongestionException() {
        super();
    }

    public PortCongestionException(String message, Throwable cause) {
        super(message, cause);
    }

    public PortCongestionException(String message) {
        super(message);
    }

    public PortCongestionException(Throwable cause) {
        super(cause);
    }

}
