/*
 * Passes onInitialize on to every listener in a synchronized set. Every listener is called even
 * when some throw KtException, and the first such exception is rethrown after the loop. add,
 * remove and the notification loop all synchronize on this object, so the set does not change
 * while it is being iterated.
 */
package jp.co.renviza.kt.core.nx;

import java.util.Collections;
import java.util.Set;

import jp.co.renviza.kt.core.InitializerListener;
import jp.co.renviza.kt.core.KtException;
import jp.co.renviza.kt.util.Utils;

/**
 * 複数のイニシャライズリスナーにまとめて通知するクラスです。
 */
public class MultipleInitializerListener implements InitializerListener {

    /** リスナーセット */
    private Set<InitializerListener> listeners =
            Collections.synchronizedSet(Utils.<InitializerListener> newHashSet());

    /**
     * 全リスナーにイニシャライズを通知します。<br>
     * 例外が発生した場合は、最初の例外を全通知後に送出します。
     */
    @Override
    public synchronized void onInitialize() throws KtException {

        KtException thrown = null;
        // Only KtException is caught; any other exception ends the loop, and the remaining
        // listeners are not called.
        for (InitializerListener listener : listeners) {
            try {
                listener.onInitialize();
            } catch (KtException e) {
                // Only the first exception is kept; later ones are dropped.
                if (Utils.isNull(thrown)) {
                    thrown = e;
                }
            }
        }

        if (Utils.isNotNull(thrown)) {
            throw thrown;
        }
    }

    /**
     * リスナーを追加します。
     *
     * @param listener リスナー
     */
    public synchronized void addInitializerListener(InitializerListener listener) {
        // The listeners are held in a set, so adding an equal listener twice keeps a single entry.
        this.listeners.add(listener);
    }

    /**
     * リスナーを削除します。
     *
     * @param listener リスナー
     */
    public synchronized void removeInitializerListener(InitializerListener listener) {
        this.listeners.remove(listener);
    }
}
