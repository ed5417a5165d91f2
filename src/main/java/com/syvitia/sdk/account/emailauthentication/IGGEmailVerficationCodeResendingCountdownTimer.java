/*
 * Counts down a fixed duration once, reporting the remaining milliseconds to a listener about
 * every second and then reporting finish. A single Android CountDownTimer subclass is built in the
 * constructor. start arms it at most once, and stop cancels and discards it.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.os.CountDownTimer;

import com.syvitia.util.LogUtils;

public class IGGEmailVerficationCodeResendingCountdownTimer {

    private static final String TAG = "EmailVerficationCode";

    public interface IGGEmailVerficationCodeResendingCountdownTimerListener{
        void onTick(long millisUntilFinished);
        void onFinish();
    }

    private long millisInFuture;

    private CountdownTicker countdownTimer;
    IGGEmailVerficationCodeResendingCountdownTimerListener listener;
    /**
     * Set on the first start and never cleared, so each instance runs at most one countdown.
     */
    private boolean started;

    public IGGEmailVerficationCodeResendingCountdownTimer(long millisInFuture) {
        this.millisInFuture = millisInFuture;

        LogUtils.w(TAG, "millisInFuture:"+millisInFuture);

        started = false;

        this.countdownTimer = new CountdownTicker(millisInFuture, 1000);
    }

    public synchronized void start(IGGEmailVerficationCodeResendingCountdownTimerListener listener){

        if (started){
            return;
        }
        started = true;

        this.listener = listener;

        // Durations under one tick interval skip the ticker: for 500 ms, onFinish is called at
        // once on the caller's thread with no onTick. The listener must be non-null on both paths.
        if (this.millisInFuture < 1000){
            LogUtils.w(TAG, "millisInFuture < 1000");
            listener.onFinish();
        }else if (this.countdownTimer != null) {
            // If stop ran before start, the ticker is already null, so nothing starts and the
            // listener is never called.
            this.countdownTimer.start();
        }
    }

    public void stop(){
        synchronized(this)
        {
            if (this.countdownTimer != null){
                LogUtils.i(TAG, "timer.cancel()");
                this.countdownTimer.cancel();
                this.countdownTimer = null;
            }
        }
    }

    private class CountdownTicker extends CountDownTimer {

        public CountdownTicker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            LogUtils.i(TAG, "finish");
            // Releasing the ticker before notifying means any later stop call does nothing.
            stop();
            listener.onFinish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LogUtils.i(TAG, "timer run......");
            listener.onTick(millisUntilFinished);
        }
    }
}
