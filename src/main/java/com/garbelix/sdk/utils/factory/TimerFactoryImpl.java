/*
 * Supplies the timer used by the app-config loader. Each module posts its task to a handler on the
 * main looper, so the task runs on the UI thread after the given delay in milliseconds.
 */
package com.garbelix.sdk.utils.factory;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.sdk.service.appconf.LoadAppConfigFormServerRunnable;

public class TimerFactoryImpl implements ITimerFactory {
	@Override
	public LoadAppConfigFormServerRunnable.TimerModule createTimerModule() {
		return new TimerModuleImpl();
	}

	/**
	 * Runs the task on the main looper after the delay, unless cancelled first.
	 */
	static class TimerModuleImpl implements LoadAppConfigFormServerRunnable.TimerModule {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private Runnable task;

		@Override
		public synchronized void schedule(Runnable task, int delay) {
			// Only the latest task is remembered, so cancelTask removes that one; an earlier task
			// scheduled without cancelling still runs.
			this.task = task;
			handler.postDelayed(task, delay);
		}

		@Override
		public synchronized void cancelTask() {
			if (task != null) {
				handler.removeCallbacks(task);
				task = null;
			}
		}
	}
}
