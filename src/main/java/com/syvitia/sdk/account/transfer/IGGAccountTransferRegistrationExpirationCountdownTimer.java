/*
 * Counts down to a registration's expiry with Android's CountDownTimer and reports the seconds
 * left and the final expiry to a listener. Nothing runs until start is called. A null date
 * schedules nothing and never calls the listener. A date already past calls expired at once. stop
 * cancels the ticker, and it also runs when the countdown finishes.
 */
package com.syvitia.sdk.account.transfer;

import android.os.CountDownTimer;

import com.syvitia.util.LogUtils;

import java.util.Date;

public class IGGAccountTransferRegistrationExpirationCountdownTimer {
	
	private static final String TAG = "IGGAccountTransferRegistrationExpirationCountdownTimer";
	private Date expireDate;
	private CountdownTicker ticker;
	IGGAccountTransferRegistrationExpirationCountdownTimerListener listener;
	
	public IGGAccountTransferRegistrationExpirationCountdownTimer(Date epiry) {
		expireDate = epiry;
	}
	
	public void start(IGGAccountTransferRegistrationExpirationCountdownTimerListener listener) {
		this.listener = listener;
		if (expireDate == null) {
			return ;
		}
		long nowTime = System.currentTimeMillis();
    	Date nowDate = new Date(nowTime);
    	if (expireDate. before(nowDate)) {
    		listener.expired();
    		return ;
    	}
		long timeSpan = expireDate.getTime() - nowDate.getTime();
    	// Ticks once per 1000 ms over the remaining span. An expiry 90 s ahead gives roughly 90
    	// ticks.
    	ticker = new CountdownTicker(timeSpan, 1000);
    	ticker.start();
	}
	
	public void stop() {
		synchronized(this) {  
			if(ticker != null){  
				LogUtils.i(TAG, "timer.cancel()");
				ticker.cancel();
				ticker = null;
			}
		}  
	}
	
	class CountdownTicker extends CountDownTimer{

		public CountdownTicker(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			stop();
			listener.expired();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			LogUtils.i(TAG, "timer run......");
	    	long nowTime = System.currentTimeMillis();
	    	Date nowDate = new Date(nowTime);
	        // Seconds left come from the clock, not millisUntilFinished. For example, 90500 ms
	        // remaining reports 90.
	        int sc = (int)(expireDate.getTime() - nowDate.getTime())/1000;
	        listener.tick(sc);
		}
		
	}
}
