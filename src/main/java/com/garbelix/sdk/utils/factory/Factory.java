/*
 * Static entry points that hand out SDK helpers; every static method is synchronized on the
 * Factory class. The generators, the key store creator and the conf toml parser factory first ask
 * ModuleBaseFactory for a registered spy and otherwise build a new object on each call. The HTTP,
 * service and timer factories are lazily created singletons kept in static fields. Their setters
 * replace the cached value, and setting null makes the next getter build a fresh default.
 */
package com.garbelix.sdk.utils.factory;

import com.garbelix.sdk.account.utils.keystore.IKeyStoreCreator;
import com.garbelix.sdk.account.utils.keystore.KeyStoreCreatorMarsImpl;
import com.garbelix.sdk.utils.common.ADIDGenerator;
import com.garbelix.sdk.utils.common.GoogleADIDGenerator;
import com.garbelix.sdk.utils.common.MSAOAIDGenerator;
import com.garbelix.sdk.utils.common.OAIDGenerator;
import com.garbelix.util.LogUtils;

import java.util.concurrent.TimeUnit;

/**
 * A collection of factory classes.
 */
public final class Factory extends ModuleBaseFactory {
  private static final String TAG = "Factory";

  /**
   * Cached singleton; it stays null until httpFactory() first runs, and setHttpFactory(null)
   * returns it to that state.
   */
  private static IHTTPFactory httpFactory;

  private static IServiceFactory serviceFactory;

  private static ITimerFactory timerFactory;

  /**
   * Get the factory that creates the version-adapted conf toml parser.
   */
  public static synchronized IConfTomlParserFactory confTomlParserFactory() {
    final IConfTomlParserFactory spyObject =
        ModuleBaseFactory.getSpyObject(IConfTomlParserFactory.class);
    if (spyObject != null) {
      LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
      return spyObject;
    }

    // Without a spy, ConfTomlParserFactoryImpl checks for the same spy type itself before building
    // the default anonymous factory.
    IConfTomlParserFactory confTomlParserFactory = new ConfTomlParserFactoryImpl().getConfTomlParserFactory();

    return confTomlParserFactory;
  }

  /**
   * Get a normal ADIDGenerator instance.
   *
   * @return ADIDGenerator
   * @see ModuleBaseFactory#getSpyObject(Class)
   */
  public static synchronized ADIDGenerator getADIDgenerator() {
    final ADIDGenerator spyObject = ModuleBaseFactory.getSpyObject(ADIDGenerator.class);
    if (spyObject != null) {
      LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
      return spyObject;
    }

    return new GoogleADIDGenerator();
  }

  /**
   * Get a normal OAIDGenerator instance.
   *
   * @see ModuleBaseFactory#getSpyObject(Class)
   */
  public static synchronized OAIDGenerator getOAIDgenerator(boolean isMainThread) {
    final OAIDGenerator spyObject = ModuleBaseFactory.getSpyObject(OAIDGenerator.class);
    if (spyObject != null) {
      LogUtils.e(TAG, spyObject.getClass().getName() + " is a spy.");
      return spyObject;
    }

    // Passes the caller's main-thread flag together with a duration of 1 second (1L,
    // TimeUnit.SECONDS).
    return new MSAOAIDGenerator(isMainThread, 1L, TimeUnit.SECONDS);
  }

  /**
   * Get a IHTTPFactory instance, creating it if it is not created.
   */
  public static synchronized IHTTPFactory httpFactory() {
    if (httpFactory == null) {
      httpFactory = new HTTPFactoryImpl();
    }
    return httpFactory;
  }

  /**
   * Get a normal KeyStoreCreator instance.
   *
   * @return KeyStoreCreator
   * @see ModuleBaseFactory#getSpyObject(Class)
   */
  public static synchronized IKeyStoreCreator keyStoreCreator() {
    final IKeyStoreCreator spyObject = ModuleBaseFactory.getSpyObject(IKeyStoreCreator.class);
    if (spyObject != null) {
      LogUtils.e(TAG, spyObject.getClass().getName());
      return spyObject;
    }

    return new KeyStoreCreatorMarsImpl();
  }

  /**
   * Lazy singleton like httpFactory(): a ServiceFactoryImpl is made only while the field is null,
   * so later calls return the same object until setServiceFactory replaces it.
   */
  public static synchronized IServiceFactory serviceFactory() {
    if (serviceFactory == null) {
      serviceFactory = new ServiceFactoryImpl();
    }
    return serviceFactory;
  }

  /**
   * Replacing the instance affects only later httpFactory() calls; objects already handed out stay
   * with their callers.
   */
  public static synchronized void setHttpFactory(IHTTPFactory httpFactory) {
    Factory.httpFactory = httpFactory;
  }

  public static synchronized void setServiceFactory(IServiceFactory serviceFactory) {
    Factory.serviceFactory = serviceFactory;
  }

  public static synchronized void setTimerFactory(ITimerFactory timerFactory) {
    Factory.timerFactory = timerFactory;
  }

  /**
   * Get a ITimerFactory instance, creating it if it is not created.
   */
  public static synchronized ITimerFactory timerFactory() {
    // Same lazy rule: for example, after setTimerFactory(null) the next call creates and caches a
    // new TimerFactoryImpl.
    if (timerFactory == null) {
      timerFactory = new TimerFactoryImpl();
    }
    return timerFactory;
  }

  /**
   * Registers the factory as a spy under IConfTomlParserFactory's class name. Unlike the getters,
   * this is an instance method and is not synchronized.
   */
  public void setConfTomlParserFactory(IConfTomlParserFactory factory) {
    addSpy(IConfTomlParserFactory.class.getName(), factory);
  }

}
