/*
 * Runs a callback once after a delay in milliseconds on a java.util.Timer background thread and
 * sets a flag when it fires; stop cancels the pending task and the timer's thread.
 */
package com.garbelix.sdk.account.pgs.helper;

import java.util.Timer;
import java.util.TimerTask;

public class GPCTimeoutTimer {
    public Timer timer;
    public TimerTask timerTask;
    public boolean timeout =false;

    public synchronized boolean isTimeout() {
        return timeout;
    }

    public void start(long timeout, final Runnable runnable){
        this.timeout = false;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                GPCTimeoutTimer.this.timeout = true;
                runnable.run();

            }
        };
        // The long parameter, not the boolean field, is the delay here.
        timer.schedule(timerTask,timeout);
    }


    public void stop(){
        if (timerTask!=null){
            timerTask.cancel();
        }
        if (timer!=null){
            timer.cancel();
        }
    }
}
