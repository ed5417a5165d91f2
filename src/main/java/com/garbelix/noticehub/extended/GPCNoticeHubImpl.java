/*
 * Keeps the signed-in user's notice result and pushes it to one registered listener. Refreshes
 * start in triggerUserNoticeRefresh, which is reached from a category 5, cmd 1 server message or
 * from a notification trigger, and run NoticeRefreshTask on the network executor. An atomic flag
 * lets only one such refresh run at a time. When a fetch fails, handleErrorResponse falls back
 * first to the data-center entry under NOTICE_RESULT_KEY and then to a persisted string keyed by
 * game id and user id. Web-app unread-count changes edit that same stored result and send it to
 * the listener at once.
 */
package com.garbelix.noticehub.extended;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garbelix.noticehub.GPCNoticeHub;
import com.garbelix.noticehub.GPCUserNoticeRefreshListener;
import com.garbelix.noticehub.bean.GPCUserNoticeResult;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.helper.ServerMessagePayload;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.network.NetworkExcutor;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.cache.ICache;
import com.garbelix.util.LogUtils;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GPCNoticeHubImpl implements GPCNoticeHub, INoticeHub {
  private static final String TAG = "GPCNoticeHubImpl";
  /**
   * Data-center key read by handleErrorResponse and onActionModuleNoticeCountUpdate; the in-memory
   * result stored here is preferred over the persisted cache.
   */
  static final String DATA_CENTER_NOTICE_RESULT_KEY = "NOTICE_RESULT_KEY";
  Map<String, String> payload = new HashMap<>();
  private GPCUserNoticeRefreshListener userNoticeRefreshListener;
  private ICache cache;
  /**
   * Set while a refresh started by triggerUserNoticeRefresh is in flight, and cleared only by that
   * refresh's callback.
   */
  private final AtomicBoolean isRefreshing = new AtomicBoolean(false);
  /**
   * Per game and user cache key: for game id "g1" and user id "u9" it becomes
   * "gpc_user_notice_g1_u9", so a different user reads a different entry.
   */
  private final String KEY_GPC_USER_NOTICE = "gpc_user_notice_%s_%s";
  final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Answers a failed refresh from stored data when it can. A data-center hit is reported as
   * success with no further work. Otherwise the persisted JSON is read, and an empty or null
   * string returns the original error with result false.
   */
  final void handleErrorResponse(GPCException e, GPCUserNoticeRefreshListener listener){
    GPCUserNoticeResult cacheResultByDataCenter =
            (GPCUserNoticeResult) ModulesManager.dataCenterModule().get(DATA_CENTER_NOTICE_RESULT_KEY);
    if (cacheResultByDataCenter != null) {
      listener.onResult(GPCException.noneException(), true, cacheResultByDataCenter);
    } else {
      String result = readCache();
      if (TextUtils.isEmpty(result)) {
        listener.onResult(e, false, null);
      } else {
        GPCUserNoticeResult cacheResult = GPCUserNoticeResult.parseJson(result);
        // A non-empty string that does not parse is reported with a fixed error code, but with
        // result true and no notice.
        if (cacheResult == null) {
          listener.onResult(
                  GPCException.exception("710105"), true, null);
          return;
        }
        // The prime membership notice count is zeroed on any result recovered from disk before it
        // is shared.
        if (cacheResult.getPrimeMembershipNotice() != null) {
          cacheResult.getPrimeMembershipNotice().setNotice(0);
        }
        // Storing the parsed result in the data center lets the next fallback or count update skip
        // reading and parsing the disk entry.
        ModulesManager.dataCenterModule()
                .put(DATA_CENTER_NOTICE_RESULT_KEY, cacheResult);
        listener.onResult(GPCException.noneException(), true, cacheResult);
      }
    }
  }

  /**
   * Creates the cache on first use; writeCache does the same, so either one may run first.
   */
  private String readCache() {
    final String gameId = CompatProxyManager.sharedInstance().getProxy().getGameId();
    final String userId =
            CompatProxyManager.sharedInstance().getProxy().getUserId();
    // Locale.US keeps the key format independent of the device locale.
    final String key = String.format(Locale.US, KEY_GPC_USER_NOTICE, gameId, userId);
    if (cache == null) {
      cache = ModulesManager.cacheModule().createNoticeHubUpdateCache();
    }
    String result = cache.read(key);
    LogUtils.d(TAG, "readCache key:" + key + " value:" + result);
    return result;
  }

  final void writeCache(String noticeResultJson) {
    String gameId = CompatProxyManager.sharedInstance().getProxy().getGameId();

    String userId = CompatProxyManager.sharedInstance().getProxy().getUserId();
    final String key = String.format(Locale.US, KEY_GPC_USER_NOTICE, gameId, userId);
    LogUtils.d(TAG, "writeCache key:" + key + " value:" + noticeResultJson);
    if (cache == null) {
      cache = ModulesManager.cacheModule().createNoticeHubUpdateCache();
    }
    cache.write(key, noticeResultJson);
  }

  @Override
  public boolean didReceiveRemoteNotifications(Application application, Map<String, String> payload, OperationsSDKNotificationConfig config) {
    return false;
  }

  @Override
  public boolean didReceiveRemoteNotifications(Application application, JSONObject payload, OperationsSDKNotificationConfig config) {
    return false;
  }

  @Override
  public boolean didReceiveLinkOneMessage(int category, ServerMessagePayload payload) {
    LogUtils.i(TAG, "didReceiveLinkOneMessage category:" + category);
    // Short-circuit evaluation means payload.getCmd() is called only for category 5. Any other
    // category or command returns false so the message can go elsewhere.
    if (5 == category && 1 == payload.getCmd()) {
      triggerUserNoticeRefresh();
      return true;
    }
    return false;
  }


  public GPCNoticeHubImpl(){
    super();
  }

  @Override
  public void initUserNoticeRefreshListener(
          GPCUserNoticeRefreshListener userNoticeRefreshListener) {
    LogUtils.d(TAG, "initUserNoticeRefreshListener called");
    // A null listener is ignored and leaves any earlier listener in place.
    if (userNoticeRefreshListener == null) {
      LogUtils.e(TAG, "initUserNoticeRefreshListener listener is null");
      return;
    }
    this.userNoticeRefreshListener = userNoticeRefreshListener;

  }

  @Override
  public boolean onActionModulePreClose(String webAppId) {
    return false;
  }

  /**
   * Applies a web app's unread count to the stored notice result and pushes it to the listener
   * synchronously. Returns false without notifying when no listener is set, or when neither the
   * data center nor the disk cache yields a result.
   */
  @Override
  public boolean onActionModuleNoticeCountUpdate(String webAppId, int unreadCount) {
    if (userNoticeRefreshListener == null) {
      LogUtils.i(TAG, "userNoticeRefreshListener is null.");
      return false;
    }

    GPCUserNoticeResult cacheResultByDataCenter =
            (GPCUserNoticeResult) ModulesManager.dataCenterModule().get(DATA_CENTER_NOTICE_RESULT_KEY);
    GPCUserNoticeResult gpcUserNoticeResult = null;
    if (cacheResultByDataCenter != null) {
      gpcUserNoticeResult = cacheResultByDataCenter;
    } else {
      String notCache = readCache();
      if (!TextUtils.isEmpty(notCache)) {
        gpcUserNoticeResult = GPCUserNoticeResult.parseJson(notCache);
      }
    }
    if (gpcUserNoticeResult == null) {
      LogUtils.d(TAG, "onActionModulePreClose result is null.");
      return false;
    }

    gpcUserNoticeResult.updateNoticeByWebAppId(webAppId, unreadCount);
    userNoticeRefreshListener.onResult(GPCException.noneException(), true, gpcUserNoticeResult);
    return true;
  }


  @Override
  public boolean onActionNotificationNoticeHubTrigger() {
    triggerUserNoticeRefresh();
    return true;
  }

  /**
   * Starts a fetch with no in-flight check; triggerUserNoticeRefresh adds that guard.
   */
  public void refreshUserNotice(GPCUserNoticeRefreshListener listener) {
    NoticeRefreshTask noticeRefreshTask = new NoticeRefreshTask(this, listener);
    NetworkExcutor.instance().execute(noticeRefreshTask);
  }

  @Override
  public void setUserNoticeRefreshPayload(Map<String, String> payload) {
    LogUtils.d(TAG, "setUserNoticeRefreshPayload called");
    LogUtils.d(TAG, "payload:" + payload);
    // The map is stored as given and replaces any earlier one.
    this.payload = payload;
  }

  @Override
  public void triggerUserNoticeRefresh() {
    LogUtils.d(TAG, "triggerUserNoticeRefreshListener called");
    if (userNoticeRefreshListener == null) {
      LogUtils.e(TAG, "userNoticeRefreshListener is null");
      return;
    }

    // compareAndSet lets only one caller move the flag from false to true. Triggers that arrive
    // while a refresh runs are dropped, not queued.
    if (!isRefreshing.compareAndSet(false, true)) {
      LogUtils.d(TAG, "Refresh already in progress");
      return;
    }

    refreshUserNotice(new GPCUserNoticeRefreshListener() {
      @Override
      public void onResult(GPCException e, boolean result, GPCUserNoticeResult gpcUserNoticeResult) {
        // The flag is cleared before forwarding, so the listener may start another refresh from
        // onResult. The task must call back for later triggers to run.
        isRefreshing.set(false);
        if (userNoticeRefreshListener != null) {
          userNoticeRefreshListener.onResult(e, result, gpcUserNoticeResult);
        }
      }
    });
  }
}
