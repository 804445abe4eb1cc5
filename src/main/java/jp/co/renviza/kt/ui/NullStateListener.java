/*
 * Provides a single shared StateListener whose every callback returns at once without effect.
 * Holding it in place of null lets callers invoke callbacks without null checks.
 */
package jp.co.renviza.kt.ui;

import java.text.AttributedString;
import java.util.List;

import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.core.Key;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.StateListener;

/**
 * {@link StateListener} を何もしない実装。
 */
public final class NullStateListener implements StateListener {
    /** {@link #NullStateListener()} のインスタンス */
    private static final NullStateListener INSTANCE = new NullStateListener();

    /**
     * Private, so INSTANCE is the only instance and getInstance always returns that same object.
     */
    private NullStateListener() {
    }

    /**
     * {@link StateListener} のインスタンスを返します。
     * 
     * @return 何もしない {@link StateListener} のインスタンスを返す。
     */
    public static StateListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onActivated() {
    }

    @Override
    public void onCallOccured(CallHistory history) {
    }

    @Override
    public void onDeactivated() {
    }

    @Override
    public void onKeyChange(Key key) {
    }

    @Override
    public void onLcdChange(List<AttributedString> chars) {
    }

    @Override
    public void onStateChange(KtStatus status) {
    }

    /**
     * Reported exceptions are discarded; nothing is logged or rethrown.
     */
    @Override
    public void thrownException(Exception e) {
    }
}
