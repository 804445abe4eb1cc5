/*
 * Core contract: start and stop, press keys by click or long click, go on or off hook, place
 * outgoing calls, read keys and status, and register state and initializer listeners. Errors reach
 * it through the inherited ExceptionListener.
 */
package jp.co.renviza.kt.core;

import java.util.Collection;
import java.util.Map;

import jp.co.renviza.kt.command.alpha.OrgInstrcution;
import jp.co.renviza.kt.common.ExceptionListener;
import jp.co.renviza.kt.common.KeyType;

public interface Kt extends ExceptionListener {

    KtStatus getStatus();

    void start();

    void stop();

    void click(KeyType key);

    void longClick(KeyType key);

    KeyType getCapturedKey();

    void onhook();

    void offhook();

    void clearQueue();

    /**
     * Declares UnsupportedOperationException, so implementations may refuse this call.
     */
    void outgoing(String number, OrgInstrcution.Type orgType) throws UnsupportedOperationException;

    Key getKey(KeyType key);

    Map<KeyType, ? extends Key> getKeys();

    void addStateListener(StateListener listener);

    void removeStateListener(StateListener listener);

    void addInitializerListener(InitializerListener listener);

    void removeInitializerListener(InitializerListener listener);

    Collection<? extends StateListener> getStateListener();

    boolean isActivate();

}
