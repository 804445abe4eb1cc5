/*
 * Plays vibration on the device's Vibrator, either as one timed buzz or as an on/off pattern
 * stepped through on a background thread. setContext must run first to obtain the Vibrator; until
 * then every vibrate call does nothing. Starting a pattern cancels any running one, and cancel
 * both stops the pattern thread and silences the motor, all under the instance lock.
 */
package jp.co.renviza.kt.common;

import android.content.Context;
import android.os.Vibrator;

public class VibrateManager {

    /**
     * Each call returns a new instance, so threads and the Vibrator are not shared between
     * callers.
     */
    public static VibrateManager getInstance() {
        return new VibrateManager();
    }

    protected VibrateManager() {
    }

    private Thread thread = null;

    private Vibrator vibrator = null;

    public synchronized void cancel() {

        if (thread != null) {
            thread.interrupt();
            try {
                // Interrupting wakes the pattern thread from its sleep, and join waits until its
                // finally block has stopped the motor; if this wait is interrupted, the flag is
                // set again.
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }

        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public synchronized void setContext(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public synchronized void vibrate(long milliseconds) {
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    public synchronized void vibrate(long[] pattern, int repeat) {

        // Cancelling first keeps at most one pattern thread per instance; a null pattern throws
        // from clone in Vibration.
        cancel();

        if (vibrator != null) {
            final Vibration vibration = new Vibration(vibrator, pattern, repeat);
            thread = new Thread(vibration);
            thread.start();
        }
    }

    static class Vibration implements Runnable {

        private final Vibrator vibrator;

        private final long[] pattern;

        private final int repeat;

        public Vibration(Vibrator vibrator, long[] pattern, int repeat) {
            this.vibrator = vibrator;
            this.pattern = pattern.clone();
            this.repeat = repeat;
        }

        public void run() {
            try {
                vibrate(0);
                if (repeat != -1) {
                    while (!Thread.currentThread().isInterrupted()) {
                        vibrate(repeat);
                    }
                }
            } catch (InterruptedException e) {
                // ignore
            } finally {
                vibrator.cancel();
            }
        }

        /**
         * Even indices are pauses and odd indices buzz for that many ms: {0, 300, 200, 300} with
         * repeat -1 waits 0, buzzes 300, pauses 200, buzzes 300, then stops.
         */
        private void vibrate(int offset) throws InterruptedException {
            for (int i = 0; i < pattern.length - offset; i++) {
                boolean isOdd = (i % 2 != 0) ? true : false; 
                if (isOdd) {
                    vibrator.vibrate(pattern[i + offset]);
                }
                Thread.sleep(pattern[i + offset]);
            }
        }
    }
}
