package jp.co.renviza.kt.core.nx;

/**
 * Initializer uses dispatch to move initialization from the timer thread onto the event thread.
 */
interface EventListener {

    /**
     * イベントディスパッチを行います。
     *
     * @param task イベントタスク
     */
    void dispatch(Runnable task);
}
