/*
 * Periodic task that, on each run, posts one pass over the registered callbacks to its Handler's
 * thread and advances a static tick shared by all instances, cycling 0 to 15 (15 wraps to 0). The
 * Handler binds to the Looper of the constructing thread, so the task must be created on a thread
 * that has one.
 */
package jp.co.renviza.kt.ui;

import android.os.Handler;

import java.util.List;
import java.util.TimerTask;

import jp.co.renviza.kt.util.Utils;

public class LedTimerTask extends TimerTask {
    private static volatile int tick = 0;
    private static final int TIME_SLOT_MAX = 16;
    private Handler handler = new Handler();
    List<Runnable> lineKeyViews = Utils.newArrayList();

    public LedTimerTask() {
    }

    /**
     * Copies the callbacks into a new task; after this, adding to or removing from either list
     * leaves the other unchanged.
     */
    public LedTimerTask(LedTimerTask ledTimerTask) {
        lineKeyViews.addAll(ledTimerTask.lineKeyViews);
    }

    public boolean add(Runnable object) {
        return lineKeyViews.add(object);
    }

    public static int getTick() {
        return tick;
    }

    public boolean remove(Object object) {
        return lineKeyViews.remove(object);
    }

    @Override
    public void run() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Runnable keyView : lineKeyViews) {
                    keyView.run();
                }
            }
        });
        synchronized (LedTimerTask.class) {
            tick = (tick + 1) % TIME_SLOT_MAX;
        }
    }

}
