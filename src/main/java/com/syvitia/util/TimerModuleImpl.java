package com.syvitia.util;

import com.syvitia.sdk.service.LoadAppConfigFormServerRunnable;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one delayed task on its own timer thread; cancelTask stops the timer, so a cancelled
 * module schedules nothing more.
 */
public class TimerModuleImpl implements LoadAppConfigFormServerRunnable.TimerModule {
    private static final String TAG = "TimerModuleImpl";

    private Timer timer;
    /**
     * Once true it stays true; after cancelTask the module is single-use.
     */
    private boolean cancelled;

    @Override
    public synchronized void schedule(final Runnable r, int delayTime) {
        if (cancelled) {
            return;
        }
        if (timer == null) {
            // Daemon thread, so a pending task does not keep the process alive.
            timer = new Timer(TAG, true);
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // An exception thrown by r ends the timer thread; later schedule calls then throw
                // IllegalStateException.
                r.run();
            }
        }, delayTime);
    }

    @Override
    public synchronized void cancelTask() {
        cancelled = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
