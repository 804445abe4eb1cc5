/*
 * Signals a detected Wi-Fi disconnection as a KtException. Each constructor passes its message and
 * cause straight to the superclass.
 */
package jp.co.renviza.kt.core.app;

import jp.co.renviza.kt.core.KtException;

/**
 * Wi-Fiの切断を検知した場合に発生する例外
 */
public class WifiDisconnectedException extends KtException {

    /**
     * Fixed so that serialized instances stay readable as long as this value is left unchanged.
     */
    private static final long serialVersionUID = -2680165582078095624L;

    /**
     * simple constructor.
     */
    public WifiDisconnectedException() {
        super();
    }

    /**
     * simple constructor.
     */
    public WifiDisconnectedException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * simple constructor.
     */
    public WifiDisconnectedException(final String message) {
        super(message);
    }

    /**
     * simple constructor.
     */
    public WifiDisconnectedException(final Throwable cause) {
        super(cause);
    }
}
