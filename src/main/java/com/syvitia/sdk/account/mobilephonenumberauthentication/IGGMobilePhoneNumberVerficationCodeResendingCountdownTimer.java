/*
 * Wraps an Android CountDownTimer that ticks once per second and passes its ticks and finish to a
 * listener supplied at start. Each instance runs at most once. Stop cancels and drops the ticker,
 * and durations under one second finish at once without ticking.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import android.os.CountDownTimer;

import com.syvitia.util.LogUtils;

/**
 * 
 * 重发短信验证码倒计时器
 */
public class IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer {

    private static final String TAG = "MPNVerficationCode";

    /**
     * 倒数计时接口
     */
    public interface IGGMobilePhoneNumberVerficationCodeResendingCountdownTimerListener {
        /**
         * 倒数计时结束
         */
        void onFinish();

        /**
         * 倒数计时进行中（每秒回调）
         *
         * @param millisUntilFinished 　倒计时剩余时间 (毫秒)
         */
        void onTick(long millisUntilFinished);
    }

    private long millisInFuture;
    private boolean started;
    /**
     * Set to null by stop; start only runs the ticker while this field is non-null.
     */
    private CountdownTicker timer;

    IGGMobilePhoneNumberVerficationCodeResendingCountdownTimerListener listener;

    public IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer(long timeInFuture) {
        this.millisInFuture = timeInFuture;
        LogUtils.w(TAG, "millisInFuture:" + timeInFuture);
        started = false;
        timer = new CountdownTicker(timeInFuture, 1000);
    }

    /**
     * 开始倒计时
     *
     * @param listener 倒计时状态监听器
     */
    public synchronized void start(IGGMobilePhoneNumberVerficationCodeResendingCountdownTimerListener listener) {
        // The started flag is never reset, so a second start is ignored, even after stop or
        // finish.
        if (started)
            return;

        started = true;
        this.listener = listener;
        // A sub-second duration finishes at once without any tick: a countdown of 0 seconds gives
        // 0 ms here.
        if (millisInFuture < 1000) {
            LogUtils.w(TAG, "millisInFuture < 1000");
            listener.onFinish();
        } else if (timer != null) {
            timer.start();
        }
    }

    /**
     * 停止倒计时
     */
    public void stop() {
        // Uses the same monitor as start, so cancelling and clearing the field happen as one step
        // with respect to start.
        synchronized (this) {
            if (timer != null) {
                LogUtils.i(TAG, "timer.cancel()");
                timer.cancel();
                timer = null;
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
            // This resolves to the outer class's stop, which cancels and clears the ticker before
            // the listener is notified.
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
