package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.LoadAppConfigFormServerRunnable;

/**
 * Timer factory interface.
 */
public interface ITimerFactory {

	/**
	 * Get an {@link LoadAppConfigFormServerRunnable.TimerModule} instance.
	 * @return
	 */
	public LoadAppConfigFormServerRunnable.TimerModule createTimerModule();
}
