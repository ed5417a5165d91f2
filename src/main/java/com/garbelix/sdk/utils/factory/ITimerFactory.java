package com.garbelix.sdk.utils.factory;

import com.garbelix.sdk.service.appconf.LoadAppConfigFormServerRunnable;

/**
 * Timer factory interface.
 */
public interface ITimerFactory {
	/**
	 * Get an {@link LoadAppConfigFormServerRunnable.TimerModule} instance.
	 */
	public LoadAppConfigFormServerRunnable.TimerModule createTimerModule();
}
