package com.evrerel.monitorlibrary.util.handler;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs an OnHandlerWorking on a looper thread of its own, once or repeatedly, until quite().
 */
public class HandlerWorkingManager {
    private final OnHandlerWorking working;
    private HandlerThread thread;
    private Handler handler;

    public HandlerWorkingManager(OnHandlerWorking working) {
        this.working = working;
    }

    /**
     * Runs the work after delay ms (at once when delay is negative); with repeat it runs again
     * every delay ms.
     */
    public synchronized void work(final long delay, final boolean repeat, final Object[] args) {
        if (thread == null) {
            thread = new HandlerThread("HandlerWorkingManager");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        final long wait = Math.max(delay, 0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                working.handlerWorking(args);
                if (repeat) {
                    handler.postDelayed(this, wait);
                }
            }
        }, wait);
    }

    public synchronized void quite() {
        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
    }
}
