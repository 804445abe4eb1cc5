/*
 * States a Kt reports through getStatus and passes to StateListener.onStateChange.
 */
package jp.co.renviza.kt.core;

public enum KtStatus {

    IDEL,
    WAIT_FOR_INTERNAL_DIAL_INPUT,
    WAIT_FOR_EXTERNAL_DIAL_INPUT,
    OFFERING,
    RINGBACK,
    CONNECTED,
    CONFERENCE,
    BUSY,
    DISCONNECTED

}
