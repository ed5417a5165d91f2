/*
 * A Module that keeps SDK-internal values in a key/value map and the session id in a static field.
 * onPreInit subscribes to "primary_app_config_notification". When that channel delivers a
 * LoadedPrimaryAppConfigEvent with a config, its auto login and auto bind switches are copied into
 * the map. onDestroy unsubscribes and empties the map. Switch reads fall back to "1" when nothing
 * is stored, and setSessionId forwards each real change to ModulesManager.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.bean.GPCDeviceIdInfo;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * DataCenterModule is only used for save some config value for internal usage.
 */
public class DataCenterModule implements Module {
  private static final String TAG = "DataCenterModule";

  /**
   * Default value of the PGS switches when none has been stored.
   */
  private static final String PGS_SWITCH_DEFAULT_ON = "1";

  private static final String PGS_AUTO_LOGIN_SWITCH = "pgs_auto_login_switch";

  private static final String PGS_AUTO_BIND_SWITCH = "pgs_auto_bind_switch";

  /**
   * Holds values of mixed types under string keys; it is not synchronized, and get casts its
   * results to whatever type the caller asks for.
   */
  private Map<String, Object> dataMap = new HashMap<>();

  private GPCNotificationCenter.Observer observer =
      new GPCNotificationCenter.Observer() {
        @Override
        public void onNotification(GPCNotification notification) {
          // Other payloads on the same channel are skipped, so only a loaded primary app config
          // updates the switches.
          if (notification == null
              || !(notification.getObject() instanceof LoadedPrimaryAppConfigEvent)) {
            return;
          }

          GPCPrimaryAppConfig config =
              ((LoadedPrimaryAppConfigEvent) notification.getObject()).getPrimaryAppConfig();

          if (config == null) {
            return;
          }

          setPGSAutoLoginSwitch(config.getPGSAutoLoginSwitch());

          setPGSAutoBindSwitch(config.getPGSAutoBindSwitch());
        }
      };

  @Override
  public void onDelayedInit() {}

  @Override
  public void onInitFinish() {}

  @Override
  public void onAsyncInit() {}

  @Override
  public void onUserIdChange(String oldValue, String newValue) {}

  @Override
  public void onSessionIdChange(String oldValue, String newValue) {}

  @Override
  public void onPreInit(Context context, GPCConfiguration configuration) {
    ModulesManager.notificationCenter()
        .addObserver("primary_app_config_notification", observer);
  }

  @Override
  public void onGameIdChange(String oldValue, String newValue) {}

  @Override
  public void onDestroy() {
    ModulesManager.notificationCenter()
        .removeObserver("primary_app_config_notification", observer);

    dataMap.clear();
    // After destruction a fresh empty map remains, so later get calls return null instead of
    // failing.
    dataMap = new HashMap<>();
  }

  /**
   * Static, so every instance shares it and it survives onDestroy.
   */
  protected static String sessionId;

  public static String getSessionId() {
    return sessionId;
  }

  public static void setSessionId(String newSessionId) {
    if (newSessionId == null) {
      LogUtils.w(TAG, "sessionId is null. Please check it.");
      return;
    }

    // A repeated value returns early, so ModulesManager is told only about real changes. Because
    // null is rejected first, the stored id is never reset to null by this method.
    if (newSessionId.equals(sessionId)) {
      LogUtils.d(TAG, "sessionId is same.Ignore.");
      return;
    }

    String oldSessionId = sessionId;
    sessionId = newSessionId;

    // Being uninitialized is only logged; the new id is still stored and forwarded.
    if (!ModulesManager.isInited()) {
      LogUtils.e(TAG, "SDK not Inited!!");
    }
    ModulesManager.onSessionIdChange(oldSessionId, newSessionId);
  }

  public <T> T get(String key) {
    if (!dataMap.containsKey(key)) {
      return null;
    }

    // The generic cast is unchecked and erased, so a type mismatch fails at the caller's
    // assignment rather than inside this try.
    try {
      return (T) dataMap.get(key);
    } catch (Exception ex) {
      LogUtils.e(TAG, "", ex);
      return null;
    }
  }

  public GPCDeviceIdInfo getDeviceRegisterId() {
    return this.<GPCDeviceIdInfo>get("DeviceRegisterId");
  }

  public String getGuestDeviceId() {
    GPCDeviceIdInfo deviceIdInfo = this.<GPCDeviceIdInfo>get("DeviceRegisterId");
    // Returns "" both when no device info is stored and when toGuestDeviceId yields null, so
    // callers never get null.
    String guestDeviceId = deviceIdInfo == null ? "" : deviceIdInfo.toGuestDeviceId();
    return guestDeviceId == null ? "" : guestDeviceId;
  }

  public String getGuestId() {
    return this.<String>get("guest_id");
  }

  /**
   * Get switch for auto binding feature
   *
   * @return "0" or "1".
   */
  public String getPGSAutoBindSwitch() {
    String config = this.<String>get(PGS_AUTO_BIND_SWITCH);

    return config == null ? PGS_SWITCH_DEFAULT_ON : config;
  }

  /**
   * Get switch for auto login feature
   *
   * @return <code>"0", "1"</code>
   */
  public String getPGSAutoLoginSwitch() {
    String config = this.<String>get(PGS_AUTO_LOGIN_SWITCH);

    return config == null ? PGS_SWITCH_DEFAULT_ON : config;
  }

  public <T> void put(String key, T value) {
    // value must not be null: toString() runs before storing, so put(key, null) throws
    // NullPointerException.
    LogUtils.d(TAG, "put key:" + key + ", data: " + value.toString());
    dataMap.put(key, value);
  }

  public void setDeviceRegisterId(GPCDeviceIdInfo deviceRegisterIdInfo) {
    put("DeviceRegisterId", deviceRegisterIdInfo);
  }

  public void setGuestId(String guestId) {
    put("guest_id", guestId);
  }

  /**
   * Save the PGS auto bind switch value from the primary app config.
   */
  public void setPGSAutoBindSwitch(String valueStr) {
    // A null switch is stored as "1". For example, a config without the auto bind field leaves
    // getPGSAutoBindSwitch() returning "1".
    put(PGS_AUTO_BIND_SWITCH, valueStr == null ? PGS_SWITCH_DEFAULT_ON : valueStr);
  }

  /**
   * Save the PGS auto login switch value from the primary app config.
   */
  public void setPGSAutoLoginSwitch(String valueStr) {
    put(PGS_AUTO_LOGIN_SWITCH, valueStr == null ? PGS_SWITCH_DEFAULT_ON : valueStr);
  }
}
