/*
 * Combines key and display callbacks with status, call record, exception and activation notices;
 * Kt registers these through addStateListener.
 */
package jp.co.renviza.kt.core;

import jp.co.renviza.kt.bean.CallHistory;

public interface StateListener extends KeyChangeListener, LcdChangeListener {
    void onStateChange(KtStatus status);

    void onCallOccured(CallHistory call);

    void thrownException(Exception exception);

    void onActivated();

    void onDeactivated();
}
