/*
 * Fans each StateListener event out to every listener registered in one shared set, so several
 * receivers can watch one terminal. Each method is synchronized on this object, so adding,
 * removing and notifying never overlap across threads.
 */
package jp.co.renviza.kt.core.nx;

import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.core.Key;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.StateListener;

/**
 * 複数 {@link StateListener} に対して、各イベントを繰り返し通知する。 */
class MultipleStateListener implements StateListener {
  
  /** 状態受信リスナ */
  private Set<StateListener> stateListeners = new HashSet<StateListener>();
  
  /** リスナを追加する。 */
  synchronized void addStateListener(StateListener listener) {
    // A HashSet ignores a listener that is already registered and gives no fixed notification
    // order.
    stateListeners.add(listener);
  }
  
  /** {@inheritDoc} */
  public synchronized void onKeyChange(Key key) {
    // The lock is held for the whole loop, so another thread's add or remove waits until every
    // listener is notified; a listener must not add or remove listeners from inside its own
    // callback, since that changes the set during iteration.
    for (StateListener listener : stateListeners) {
      listener.onKeyChange(key);
    }
  }
  
  /** {@inheritDoc} */
  public synchronized void onLcdChange(List<AttributedString> lcdDisplayData) {
    for (StateListener listener : stateListeners) {
      listener.onLcdChange(lcdDisplayData);
    }
  }
  
  /** {@inheritDoc} */
  public synchronized void onCallOccured(CallHistory history) {
    for (StateListener listener : stateListeners) {
      listener.onCallOccured(history);
    }
  }
  
  /** {@inheritDoc} */
  public synchronized void onStateChange(KtStatus status) {
    for (StateListener listener : stateListeners) {
      listener.onStateChange(status);
    }
  }
  
  /** {@inheritDoc} */
  public synchronized void onActivated() {
    for (StateListener listener : stateListeners) {
      listener.onActivated();
    }
  }
  
  /** {@inheritDoc} */
  public synchronized void onDeactivated() {
    for (StateListener listener : stateListeners) {
      listener.onDeactivated();
    }
  }
  
  /** リスナを削除する。 */
  synchronized void removeStateListener(StateListener listener) {
    stateListeners.remove(listener);
  }
  
  /** {@inheritDoc} */
  public synchronized void thrownException(Exception exception) {
    for (StateListener listener : stateListeners) {
      listener.thrownException(exception);
    }
  }
  
  /** @return リスナが登録されていなければ true */
  synchronized boolean isEmpty() {
    // True when no listener is registered, for example before the first add or after every
    // listener is removed.
    return stateListeners.isEmpty();
  }
  
  synchronized Collection<? extends StateListener> getStateListener() {
    // Copies the set into a new list before wrapping it, so the caller gets a read-only snapshot
    // that later add or remove calls do not change.
    return Collections.unmodifiableCollection(new ArrayList<StateListener>(stateListeners));
  }
}
