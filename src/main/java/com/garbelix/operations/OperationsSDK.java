/*
 * Single entry point that builds each feature object in its constructor and exposes them through
 * getters. The constructor gives the internal WebApp to the ticket service, live chat, prime
 * membership and game community objects and registers their web-app names. It also links the
 * notice hub into a NoticeHubModule shared with UOPS. Server messages and push notifications go to
 * the module list in insertion order until one module handles them, while the notification-enabled
 * flag goes to every module. initWithConfig sets up ModulesManager, tearing it down first on a
 * repeat call, runs the heavier init work through SDKTask and reports to the listener.
 */
package com.garbelix.operations;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.garbelix.gamecommunity.GameCommunity;
import com.garbelix.gamecommunity.extended.GameCommunityImpl;
import com.garbelix.livechat.LiveChat;
import com.garbelix.livechat.extended.LiveChatImpl;
import com.garbelix.noticehub.GPCNoticeHub;
import com.garbelix.noticehub.extended.GPCNoticeHubImpl;
import com.garbelix.noticehub.extended.NoticeHubModule;
import com.garbelix.noticehub.extended.UOPS;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.base.RunningTimeConfiguration;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.listener.ContactCustomerServiceListener;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.operations.migrate.familyurl.FamilyUrlManager;
import com.garbelix.operations.migrate.utils.SDKTask;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.migrate.utils.modules.OPSI18N;
import com.garbelix.operations.migrate.utils.modules.router.OperationsGlobalMessage;
import com.garbelix.operations.permision.GPCEasyPermission;
import com.garbelix.operations.permision.PermissionsController;
import com.garbelix.operations.permision.listener.OnRequestPermissionResultListener;
import com.garbelix.operations.permision.ui.GPCPermissionUIConfiguration;
import com.garbelix.operations.permision.ui.GPCPermissionUIMode;
import com.garbelix.operations.utils.JsonUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.operations.utils.SDKVersion;
import com.garbelix.primemembership.PrimeMembership;
import com.garbelix.primemembership.extended.PrimeMembershipImpl;
import com.garbelix.tsh.TSHybrid;
import com.garbelix.tsh.TSHybridKotlin;
import com.garbelix.webapp.GPCWebApp;
import com.garbelix.webapp.extended.WebApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * OperationsSDK API
 *
 * 该类的实例可以通过 {@link OperationsSDK#sharedInstance()} 方法获得。
 *
 * 该类是 Operations SDK 的核心类，可以获取各个模块的对象以调用对应的功能。
 */
public class OperationsSDK implements OperationsGlobalMessage {
  private static final String TAG = "OperationsSDK";
  private static OperationsSDK sInstance;
  /**
   * Dispatch order for messages and notifications. The constructor fills it with the ticket
   * service, live chat, the notice hub module and the internal WebApp, in that order. Prime
   * membership and game community are built but not added here.
   */
  protected List<OperationsSDKModule> modules = new ArrayList<>();
  protected WebApp internalWebApp;
  protected TSHybrid tsHybrid;
  protected LiveChat liveChat;
  protected PrimeMembership primeMembership;
  protected GameCommunity gameCommunity;
  protected GPCNoticeHub noticeHub;
  protected NoticeHubModule noticeHubModule;
  protected GPCWebApp webApp;
  /**
   * Set by initWithConfig and checked by initJudge, which only logs.
   */
  private boolean isInit = false;
  /**
   * Read when requestPostNotificationsPermission builds its UI configuration, so change it before
   * making the request.
   */
  private boolean noAskedNotificationUIEnable = true;
  protected SDKVersion version = new SDKVersion("v1.32.0", 11);

  public OperationsSDK() {
    LogUtils.i(TAG, "OperationsSDK :" + version.getCodebaseVersionName());
    //init internal
    modules.clear();
    internalWebApp = new WebApp();
    // The Kotlin object is both wrapped by the public TSHybrid and added as a module, so both
    // paths share one instance.
    TSHybridKotlin tsHybridKotlin = new TSHybridKotlin(internalWebApp);
    tsHybrid = new TSHybrid(tsHybridKotlin);
    modules.add(tsHybridKotlin);
    internalWebApp.registerWebApp("ticket");
    liveChat = new LiveChatImpl(internalWebApp);
    modules.add((LiveChatImpl) liveChat);
    internalWebApp.registerWebApp("livechat");
    primeMembership = new PrimeMembershipImpl(internalWebApp);
    internalWebApp.registerWebApp("prime");
    gameCommunity = new GameCommunityImpl(internalWebApp);
    internalWebApp.registerWebApp("game_community");
    noticeHubModule = new NoticeHubModule();
    // UOPS receives the module before the hub is attached; the hub is attached a few lines below
    // in the same constructor.
    UOPS.sharedInstance().setNoticeHubModule(noticeHubModule);
    GPCNoticeHubImpl noticeHubImpl = new GPCNoticeHubImpl();
    noticeHub = noticeHubImpl;
    // The same implementation object is the public GPCNoticeHub returned by getNoticeHub and the
    // module's hub, so a listener set through either reaches one instance.
    noticeHubModule.setNoticeHub(noticeHubImpl);
    modules.add(noticeHubModule);
    webApp = new GPCWebApp(internalWebApp);
    modules.add(internalWebApp);
  }

  /**
   * Reports use before init but does not block it; callers carry on and return their objects
   * regardless.
   */
  private void initJudge() {
    if (isInit) {
      return;
    }

    LogUtils.e(TAG, "OperationsSDK not init");
  }

  /**
   * OPSDK 的单例类
   *
   * @return OpSDK 对象
   */
  public static synchronized OperationsSDK sharedInstance() {
    // The method is synchronized, so concurrent first calls build a single instance. The
    // constructor stays public, so other instances can still be created directly.
    if (sInstance == null) {
      sInstance = new OperationsSDK();
    }

    return sInstance;
  }

  /**
   * 联系客服
   *
   * @param activity Activity 上下文
   * @param listener 联系客服的监听类
   */
  public void contactCustomerService(Activity activity, ContactCustomerServiceListener listener) {
    // A null payload is passed through to SsoTokenCallback.
    contactCustomerServiceWithPayload(activity, null, listener);
  }

  /**
   * 联系客服 payload 参数
   *
   * @param activity Activity 上下文
   * @param payload  联系客服的传递参数
   * @param listener 联系客服的监听类
   */
  public void contactCustomerServiceWithPayload(Activity activity, Map<String, String> payload, ContactCustomerServiceListener listener) {
    // The proxy from setProxy is dereferenced without a null check, so setProxy must run first.
    // The callback receives the activity, listener, proxy and payload together.
    OperationsCompatProxy proxy = CompatProxyManager.sharedInstance().getProxy();
    proxy.getSSOTokenForWeb(new SsoTokenCallback(this, activity, listener, proxy, payload));
  }

  /**
   * Offers the message to each module in list order and stops at the first one that returns true.
   * A module that throws is logged and counts as not handled, so the next module is tried. Returns
   * false when no module handles it.
   */
  public boolean didReceiveLinkOneMessage(int category, String payload) {
    LogUtils.i(TAG, "didReceiveLinkOneMessage category:" + category + ", payload:" + payload);
    boolean isActioned = false;
    initJudge();
    for (OperationsSDKModule module : modules) {
      // Once a module has handled the message, the next pass of the loop reaches break, so later
      // modules are skipped.
      if (!isActioned) {
        try {
          isActioned = module.didReceiveLinkOneMessage(category, payload);
        } catch (Exception e) {
          LogUtils.e(TAG, "", e);
        }
        continue;
      }

      break;
    }

    return isActioned;
  }

  /**
   * Same first-handler-wins dispatch as didReceiveLinkOneMessage, for push payloads given as a
   * string map.
   */
  public boolean didReceiveRemoteNotifications(Application application, Map<String, String> payload, OperationsSDKNotificationConfig config) {
    LogUtils.i(TAG, "didReceiveRemoteNotifications Map");
    boolean isActioned = false;
    initJudge();
    for (OperationsSDKModule module : modules) {
      if (!isActioned) {
        try {
          isActioned = module.didReceiveRemoteNotifications(application, payload, config);
        } catch (Exception e) {
          LogUtils.e(TAG, "", e);
        }
        continue;
      }

      break;
    }

    return isActioned;
  }

  public boolean didReceiveRemoteNotifications(Application application, JSONObject payload, OperationsSDKNotificationConfig config) {
    LogUtils.i(TAG, "didReceiveRemoteNotifications JSONObject");
    // Converting to a map lets JSON payloads use the map-based dispatch.
    return didReceiveRemoteNotifications(application, JsonUtils.jsonToMap(payload), config);
  }

  /**
   * 处理权限申请结果
   */
  public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    // The same shared GPCEasyPermission instance receives the listener and UI configuration in
    // requestPostNotificationsPermission.
    GPCEasyPermission.sharedInstance().handlePermissionResult(activity, requestCode, permissions, grantResults);
  }


  /**
   * 用户登录成功之后的回调，用于处理游戏的分期扣款信息
   */
  public void onUserLoginSuccessful() {
    LogUtils.i(TAG, "onUserLoginSuccessful");
    // Nothing is committed while repayment is disabled.
    if (ModulesManager.repaymentModule().isRepaymentEnable()) {
      LogUtils.d(TAG, "onUserLoginSuccessful, commitAfterQuery");
      ModulesManager.repaymentModule().getCommitter().commitAfterQuery();
    }
  }

  /**
   * 为游戏设备中是否通知开启
   *
   * @param enabled 通知是否开启
   */
  public void setNotificationsEnabledInGame(boolean enabled) {
    LogUtils.i(TAG, "setNotificationsEnabledInGame:" + enabled);
    initJudge();
    // Unlike message dispatch, every module receives the flag. A module that throws is logged and
    // the loop continues.
    for (OperationsSDKModule module : modules) {
      try {
        module.setNotificationsEnabledInGame(enabled);
      } catch (Exception e) {
        LogUtils.e(TAG, "", e);
      }
    }
  }

  /**
   * 调用初始化方法
   *
   * @param listener 初始化监听，可以通过监听处理 Operations SDK 初始化异常
   */
  public void init(OPSOnPreparedListener listener) {
    // A null config string is passed to initWithConfig.
    initWithConfig(null, listener);
  }

  /**
   * 使用配置初始化
   *
   * @param familyConfig 配置文件字符串
   * @param listener   初始化监听，可以通过监听处理 Operations SDK 初始化异常
   */
  public synchronized void initWithConfig(String familyConfig, OPSOnPreparedListener listener) {
    LogUtils.i(TAG, "initWithConfig");
    // A repeat call tears down ModulesManager before recreating it, so re-init starts from a fresh
    // state.
    if (isInit) {
      LogUtils.d(TAG, "OperationsSDK is inited");
      ModulesManager.onDestroy();
      isInit = false;
    }

    ModulesManager.onCreate();

    Configuration configuration = new Configuration();
    configuration.setFamilyConfTxt(familyConfig);
    // Both values are read from CompatProxyManager on each call, so a proxy set after init is
    // seen. Both return null while no proxy is set.
    configuration.setProxy(new Configuration.ConfigurationProxy() {
      @Override
      public String getGameId() {
        return CompatProxyManager.sharedInstance().getProxy() == null ? null : CompatProxyManager.sharedInstance().getProxy().getGameId();
      }

      @Override
      public String getSecretKey() {
        return CompatProxyManager.sharedInstance().getProxy() == null ? null : CompatProxyManager.sharedInstance().getProxy().getSecretKey();
      }
    });
    ModulesManager.onPreInit(OperationsSDKApplication.sApplication, configuration);

    SDKTask task = new SDKTask();
    // Async init and the finish step run inside the task, and their outcome, error or not, goes to
    // listener.onPrepared.
    task.excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Object>() {

      @Override
      public Object run() throws Exception {
        ModulesManager.onAsyncInit();
        ModulesManager.onInitSDKFinish();
        return null;
      }
    }, new SDKTask.SDKTaskResultListener<Object>() {

      @Override
      public void onResult(GPCException exception, Object obj) {
        // The exception object is passed even on success, so callers check isOccurred.
        if (exception.isOccurred()) {
          LogUtils.e(TAG, "", exception);
        }

        if (listener != null) {
          listener.onPrepared(exception);
        }
      }
    });

    // Set once the task has been handed to SDKTask, so isInit can be true before onPrepared runs.
    isInit = true;
  }

  /**
   * 是否完成初始化
   *
   * @return 初始化成功与否
   */
  public boolean isInit() {
    return isInit;
  }

  /**
   * 获取 {@link GameCommunity} Object
   * <p>
   * 用于处理游戏社区相关逻辑，如显示社区界面等
   *
   * @return GameCommunity 对象
   */
  public GameCommunity gameCommunity() {
    LogUtils.d(TAG, "gameCommunity");
    initJudge();
    return gameCommunity;
  }

  /**
   * 获取 {@link GPCWebApp} Object
   * <p>
   * 用于处理 WebApp 相关逻辑，如显示 WebView 页面等
   *
   * @return WebApp 对象
   */
  public GPCWebApp getWebApp() {
    // Unlike the other getters, skips initJudge.
    return webApp;
  }

  /**
   * 获取 {@link LiveChat} Object
   * <p>
   * 用于处理联系客服页面相关逻辑，如显示联系客服页面等
   *
   * @return LiveChat 对象
   */
  public LiveChat liveChat() {
    LogUtils.d(TAG, "liveChat");
    initJudge();
    return liveChat;
  }

  /**
   * 获取 {@link TSHybrid} Object
   * <p>
   * 用于处理客服流程页面相关逻辑，如显示客服流程页面等
   *
   * @return TSHybrid 对象
   */
  public TSHybrid ticketService() {
    LogUtils.d(TAG, "ticketService");
    initJudge();
    return tsHybrid;
  }

  /**
   * 获取 {@link PrimeMembership} Object
   * <p>
   * 用于处理 Prime 会员相关逻辑，如显示 Prime 会员购买页面等
   *
   * @return PrimeMembership 对象
   */
  public PrimeMembership primeMembership() {
    LogUtils.d(TAG, "primeMembership");
    initJudge();
    return primeMembership;
  }

  /**
   * Operations SDK Version
   *
   * @return 版本
   */
  public SDKVersion getVersion() {
    return version;
  }

  /**
   * Returns the general name, while the constructor logs the codebase name.
   */
  public String getVersionName() {
    return version.getGeneralName();
  }

  /**
   * 注册自动扣款
   *
   * @param activity Activity 上下文
   * @param context  上下文对象
   */
  public void registerRepayment(Activity activity, Object context) {
    LogUtils.i(TAG, "registerRepayment");
    ModulesManager.repaymentModule().registerRepayment(activity, context);
  }

  /**
   * 申请通知权限
   *
   * @param activity Activity 上下文
   * @param listener 权限申请结果的监听
   */
  public void requestPostNotificationsPermission(Activity activity, final OnRequestPermissionResultListener listener) {
    // Builds the configuration from the current noAskedNotificationUIEnable value on each request.
    GPCPermissionUIConfiguration configuration = new GPCPermissionUIConfiguration.Builder()
            .UIMode(GPCPermissionUIMode.DEFAULT)
            .noAskedNotificationUIEnable(this.noAskedNotificationUIEnable)
            .build();
    GPCEasyPermission.sharedInstance().setRequestPermissionResultListener(listener);
    GPCEasyPermission.sharedInstance().setUIConfiguration(configuration);
    // The listener and configuration are set on the shared instance before the request is made.
    GPCEasyPermission.sharedInstance().requestNotificationPermission(activity);
  }

  /**
   * 注销自动扣款
   */
  public void unregisterRepayment() {
    LogUtils.i(TAG, "unregisterRepayment");
    ModulesManager.repaymentModule().destroyRepayment();
  }

  /**
   * 设置配置文件名字
   *
   * @param confFileName 配置文件名字
   */
  public void setConfFileName(String confFileName) {
    LogUtils.i(TAG, "setConfFileName:" + confFileName);
    // Writes a static field, so the name applies to every later FamilyUrlManager use.
    FamilyUrlManager.S_CONF_FILE_NAME = confFileName;
  }

  /**
   * 设置使用代理
   *
   * @param proxy 兼容 N 版本的接口
   */
  public void setProxy(OperationsCompatProxy proxy) {
    LogUtils.i(TAG, "setProxy");
    CompatProxyManager.sharedInstance().setProxy(proxy);
  }

  /**
   * 设置是否使用 Intent 模式
   *
   * @param isIntentModel 是否使用 Intent 模式
   */
  public void setIntentModel(boolean isIntentModel) {
    LogUtils.i(TAG, "setIntentModel:" + isIntentModel);
    // Stored on the shared RunningTimeConfiguration instance.
    RunningTimeConfiguration.getInstance().isIntentModel = isIntentModel;
  }

  /**
   * 在未询问开启通知权限 Native 界面
   *
   * @param enable 是否显示
   */
  public void setNoAskedNotificationUIEnable(boolean enable) {
    this.noAskedNotificationUIEnable = enable;
  }


  /**
   * Whether the game declares the ticket service's single-task screen, which then also hosts the
   * repayment pages; without a context nothing is declared.
   */
  public boolean isSupportTSHSingleTask() {
    Context context = ModulesManager.getContext();
    if (context == null) {
      return false;
    }
    try {
      // getActivityInfo throws NameNotFoundException when the app's manifest does not declare the
      // component, and that case returns false.
      context.getPackageManager().getActivityInfo(
              new ComponentName(context, "com.garbelix.tsh.ui.TSHybridWebViewSingleTaskController"), 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * 获取国际化 API 入口
   *
   * @return 返回国际化 API
   */
  public OPSI18N getI18N() {
    return ModulesManager.getI18N();
  }

  @Override
  public Map<String, Handler.Callback> getGlobalCallbacks() {
    // Exposes the message router's callback map from ModulesManager.
    return ModulesManager.messageRouterCenter().getCallbacks();
  }

  public GPCNoticeHub getNoticeHub() {
    return noticeHub;
  }

  /**
   * 推送权限管理器
   * @return 权限管理器
   */
  public PermissionsController getPermissionsController() {
    // Returns a new controller on every call.
    return new PermissionsController();
  }
}
