package com.syvitia.sdk.utils.factory;

/**
 * General factory.
 * 
 */
public final class Factory extends ModuleBaseFactory {

	/**
	 * Replaceable factories shared by the whole process; every read and write goes through the
	 * class lock.
	 */
	private static IServiceFactory	serviceFactory;
	private static IHTTPFactory		httpFactory;
	private static ITimerFactory	timerFactory;

	/**
	 * Set the {@link IServiceFactory}.
	 * <p>
	 * <strong><em>Warning:<br/>
	 * Developers need to make sure the correctness of this API.</em></strong>
	 * <p>
	 * @param factory
	 */
	public synchronized static void setServiceFactory(final IServiceFactory factory) {

		// Takes effect for every later caller; already created services keep the factory they were
		// built from.
		serviceFactory = factory;
	}

	/**
	 * Get the {@link IServiceFactory}.
	 * @return
	 */
	public synchronized static IServiceFactory serviceFactory() {

		// Lazily falls back to the default implementation; a null passed to the setter restores it
		// on the next call.
		if (serviceFactory == null)
			serviceFactory = new ServiceFactoryImpl();
		return serviceFactory;
	}

	/**
	 * Set the {@link IHTTPFactory}.
	 * <p>
	 * <strong><em>Warning:<br/>
	 * Developers need to make sure the correctness of this API.</em></strong>
	 * <p>
	 * @param factory
	 */
	public synchronized static void setHttpFactory(final IHTTPFactory factory) {

		httpFactory = factory;
	}

	/**
	 * Get the {@link IHTTPFactory}.
	 * @return
	 */
	public synchronized static IHTTPFactory httpFactory() {

		// A factory set by setHttpFactory is returned as is; the default is created only when none
		// is set.
		if (httpFactory == null)
			httpFactory = new HTTPFactoryImpl();
		return httpFactory;
	}

	/**
	 * Set the {@link ITimerFactory}.
	 * <p>
	 * <strong><em>Warning:<br/>
	 * Developers need to make sure the correctness of this API.</em></strong>
	 * <p>
	 * @param factory
	 */
	public synchronized static void setTimerFactory(final ITimerFactory factory) {

		timerFactory = factory;
	}

	/**
	 * Get the {@link ITimerFactory}.
	 * @return
	 */
	public synchronized static ITimerFactory timerFactory() {

		// Because the getter is synchronized with the setter, a factory swapped in later is seen
		// by every subsequent call.
		if (timerFactory == null)
			timerFactory = new TimerFactoryImpl();
		return timerFactory;
	}
}
