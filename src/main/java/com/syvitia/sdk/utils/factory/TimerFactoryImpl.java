/*
 * Default ITimerFactory: each call returns a new TimerModuleImpl as a
 * LoadAppConfigFormServerRunnable.TimerModule.
 */
package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.LoadAppConfigFormServerRunnable;
import com.syvitia.util.TimerModuleImpl;

public class TimerFactoryImpl implements ITimerFactory {
	@Override
	public LoadAppConfigFormServerRunnable.TimerModule createTimerModule() {
		return new TimerModuleImpl();
	}
}
