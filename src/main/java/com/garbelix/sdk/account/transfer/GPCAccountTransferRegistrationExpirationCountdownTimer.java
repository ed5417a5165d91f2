package com.garbelix.sdk.account.transfer;

import android.os.CountDownTimer;

import com.garbelix.util.LogUtils;

import java.util.Date;

/**
 * This timer counts down to the expiration time and notifies its listener on each tick
 * and when the time has expired.
 *
 * @hide
 */
public class GPCAccountTransferRegistrationExpirationCountdownTimer {

    /**
     * Private log flag.
     */
    private static final String TAG = "GPCAccountTransferRegistrationExpirationCountdownTimer";
    /**
     * The instance of {@link GPCAccountTransferRegistrationExpirationCountdownTimerListener}.
     */
    GPCAccountTransferRegistrationExpirationCountdownTimerListener listener;
    /**
     * The time of expiration.
     */
    private Date expiration;
    /**
     * The instance of {@link CountdownTick} of this class.
     */
    private CountdownTick tickTimer;

    /**
     * Creates the instance of {@link GPCAccountTransferRegistrationExpirationCountdownTimer}.
     *
     * @param expiration the time of expiration.
     */
    public GPCAccountTransferRegistrationExpirationCountdownTimer(Date expiration) {
        this.expiration = expiration;
    }

    /**
     * Starts counting down to the expiration time, or reports expiry at once if it has passed.
     *
     * @param listener the listener notified on each tick and on expiry.
     */
    public void start(GPCAccountTransferRegistrationExpirationCountdownTimerListener listener) {
        this.listener = listener;

        // With no expiration nothing is started and the listener is never called.
        if (expiration == null) {
            return;
        }

        long timestamp = System.currentTimeMillis();
        Date now = new Date(timestamp);
        // An already past expiration reports expiry at once, synchronously, without starting a
        // timer.
        if (expiration.before(now) == true) {
            listener.expired();
            return;
        }

        // start  timer, ticking once a second until the expiration time
        long delta = expiration.getTime() - now.getTime();
        tickTimer = new CountdownTick(delta, 1000);
        tickTimer.start();
    }

    /**
     * Stops the timer.
     */
    public void stop() {
        // Guards cancel-and-clear so a second stop after onFinish or a user stop is a no-op.
        synchronized (this) {
            if (tickTimer != null) {
                LogUtils.i(TAG, "timer.cancel()");
                tickTimer.cancel();
                tickTimer = null;
            }
        }
    }

    /**
     * This class extends {@link android.os.CountDownTimer}.
     */
    class CountdownTick extends CountDownTimer {
        /**
         * Creates the instance of {@link CountdownTick}.
         *
         * @param millisInFuture The number of milliseconds in the future from the call to
         * start() until the countdown is done and onFinish() is called.
         * @param countDownInterval the interval along the way to receive
         * onTick(long) callbacks.
         */
        public CountdownTick(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Callback fired on regular interval.
         *
         * @param millisUntilFinished The amount of time until finished.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            LogUtils.i(TAG, "timer run......");
            long timestamp = System.currentTimeMillis();
            Date now = new Date(timestamp);

            // Recomputed from the clock rather than millisUntilFinished; the int cast overflows
            // past about 24.8 days remaining.
            int delta = (int) (expiration.getTime() - now.getTime());
            // Integer division truncates, e.g. 1,999 ms reports 1 second.
            listener.tick(delta / 1000);
        }

        /**
         * Callback fired when the time is up.
         */
        @Override
        public void onFinish() {
            // Clears the reference before notifying, so the listener may restart without this
            // timer being cancelled afterwards.
            stop();
            listener.expired();
        }
    }
}
