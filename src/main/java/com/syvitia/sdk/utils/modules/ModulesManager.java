/*
 * Keeps one process-wide, ordered registry of SDK modules and drives their lifecycle. onCreate
 * fills the registry in a fixed order. onPreInit, onAsyncInit and onInitSDKFinish then call the
 * matching hook on every registered module in that order, and onDestroy calls each module's
 * teardown and empties the registry. All state is static: a class-keyed map used by module(...)
 * and its typed shortcuts, a list that fixes the call order, a stored Context, a set of ignored
 * class names, and a lifecycle status that the is... checks compare by numeric value.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.eventcollection.internal.client.EventHub;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.service.helper.prefixengine.IGGServiceURLBuilderManager;
import com.syvitia.sdk.utils.modules.log.LogModule;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 模块管理
 */
public class ModulesManager {
	private static final String TAG = "ModulesManager";


	private static Context sContext;


	// 单实例声明
	private static ModulesManager sInstance;

	/**
	 * Holds fully qualified class names, as returned by getClass().getName(), that addModule skips
	 * without a message. Names must be added before onCreate to have any effect, and onDestroy
	 * does not clear this set.
	 */
	protected static Set<String> sIgnoreModule = new HashSet<>();

	
	/**
	 * 模块组 按添加的先后顺序存放
	 */
	private static Map<Class, Module> classModuleMap = new HashMap<Class, Module>();
	/**
	 * The list, not the map, sets the order of every lifecycle callback; the map gives lookup by
	 * exact class.
	 */
	private static List<Module> modules = new ArrayList<Module>();

	// 模块生命周期状态
	private static ModuleStatus sStatus = ModuleStatus.UNKNOWN;

	/**
	 * 如介绍，singleton单实例方法
	 *
	 */
	private synchronized static ModulesManager sharedInstance()
	{
		if(sInstance == null)
		{
			sInstance = new ModulesManager();
		}
		return sInstance;
	}

	public static boolean isCreated() {
		// Compares numeric status values, so any status whose value is at least that of CREATED
		// also counts as created.
		return sStatus.getValue() >= ModuleStatus.CREATED.getValue();
	}

	public static boolean isInited() {
		return sStatus.getValue() >= ModuleStatus.INITED.getValue();
	}

	public static void onCreate() {
		// A second call before onDestroy returns here, so modules are not registered twice.
		if(isCreated()) {
			LogUtils.d(TAG, "already created.");
			return;
		}

		LogUtils.d(TAG, "onCreate");

		// 初始化模块
		addModule(new ContextModule());
		addModule(new PathModule());
		addModule(new LogModule());
		addModule(new DataCenterModule());
		addModule(IGGConfigurationManager.sharedInstance());
		// ServerTimeModule's onPreInit looks this module up to subscribe. That lookup works
		// because every module is registered here before any onPreInit runs.
		addModule(new IGGNotificationCenter());
		addModule(new IGGServiceURLBuilderManager());
		addModule(IGGSessionManager.sharedInstance());
		addModule(IGGIdsManager.sharedInstance());
		addModule(new DeviceIdModule());
		addModule(ServerTimeModule.sharedInstance());
		addModule(new ServiceFactoryModule());
		addModule(new LegacyTaskModule());
		addModule(IGGNotificationMessageCenter.sharedInstance());
		addModule(new EventHub());
		addModule(new DynamicModule());

		// The status is set only after all modules are added, so isCreated stays false while
		// registration is in progress.
		sStatus = ModuleStatus.CREATED;
	}

	public static void addModule(Module module) {
		// An ignored class is skipped before either collection is touched, so module(...) returns
		// null for it. If two instances of one class are added, the list keeps both and both get
		// callbacks, while the map keeps only the later one.
		if (sIgnoreModule.contains(module.getClass().getName())) {
			return;
		}
		classModuleMap.put(module.getClass(), module);
		modules.add(module);
	}

	public static void removeModule(Module module) {
		// The map entry is removed by class even if it holds a different instance of that class.
		// The list removal goes by equals and drops only the first match.
		if (classModuleMap.containsKey(module.getClass())) {
			classModuleMap.remove(module.getClass());
		}
		modules.remove(module);
	}

	public static void replaceModule(Module module) {
		// Only an already registered class is replaced; for an unknown class both steps do
		// nothing, so this never adds a module. Only the first list entry of that class is
		// swapped.
		if (classModuleMap.containsKey(module.getClass())) {
			classModuleMap.put(module.getClass(), module);
		}

		for (int i = 0; i < modules.size(); i++) {
			if (modules.get(i).getClass().equals(module.getClass())) {
				modules.set(i, module);
				break;
			}
		}
	}

	public static boolean isPreInited() {
		return sStatus.getValue() >= ModuleStatus.PREINITED.getValue();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Module> T module(Class<T> tClass){
		// Looks up by exact class, so asking for a supertype returns null. It also returns null
		// before onCreate, after onDestroy, or for an ignored class. The unchecked cast holds
		// because addModule keys each module by its own class.
		return (T)classModuleMap.get(tClass);
	}

	/**
	 * 获取Context模块
	 * @return
	 */
	public static ContextModule contextModule(){
        return module(ContextModule.class);
	}

	/**
	 * 获取路径设置模块
	 * @return
	 */
	public static PathModule pathModule(){
	    return module(PathModule.class);
	}

	public static LogModule logModule(){
	    return module(LogModule.class);
	}

	/**
	 * 获取消息接收模块
	 * @return
	 */
	public static IGGNotificationCenter notificationCenter(){
	    return module(IGGNotificationCenter.class);
	}

	public static IGGServiceURLBuilderManager serviceURLBuilderManager() {
        return  module(IGGServiceURLBuilderManager.class);
    }

	public static DataCenterModule dataCenterModule() {
        return  module(DataCenterModule.class);
    }

	public static EventHub eventHub() {
		return module(EventHub.class);
	}

	public static ServiceFactoryModule serviceFactory() {
		return module(ServiceFactoryModule.class);
	}

	public static ServerTimeModule serverTimeModule() {
		return module(ServerTimeModule.class);
	}

	/**
	 * sdk初始化前回调
	 * @param context
	 */
	public static void onPreInit(Context context) {
		LogUtils.i(TAG, "onPreInit");
		// The context is stored before the loop so modules can read getContext() from within their
		// own onPreInit.
		sContext = context;
		for (Module item : modules) {
			// Each module's exception is caught and logged so one failing module does not stop the
			// rest. The status below is still advanced even if modules failed.
			try {
				LogUtils.d(TAG, "onPreInit :" + item.getClass().getName());
				item.onPreInit(context);

			} catch (Exception e) {
				LogUtils.e(TAG, "fatal error!!!", e);
			}
		}

		sStatus = ModuleStatus.PREINITED;
		LogUtils.i(TAG, "onPreInit end");
	}

	/**
	 * 	异步初始化
	 */
	public static void onAsyncInit() {
		LogUtils.i(TAG, "onAsyncInit");

		for (Module item : modules) {
			try {
				LogUtils.d(TAG, "onAsyncInit :" + item.getClass().getName());
				item.onAsyncInit();
			} catch (Exception e) {
				LogUtils.e(TAG, "fatal error!!!", e);
			}
		}

		sStatus = ModuleStatus.ASYNCINITED;
		LogUtils.i(TAG, "onAsyncInit end");
	}

	/**
	 * 	sdk初始化（包括异步初始化）完成后回调
	 * 在onAsyncInit()之后调用。
	 */
	public static void onInitSDKFinish() {
		LogUtils.i(TAG, "onInitSDKFinish");

		for (Module item : modules) {
			try {
				LogUtils.i(TAG, "onInitFinish :" + item.getClass().getName());
				item.onInitFinish();
			} catch (Exception e) {
				LogUtils.e(TAG, "fatal error!!!", e);
			}
		}

		sStatus = ModuleStatus.INITED;

		LogUtils.d(TAG, "onInitSDKFinish end");
	}

	/**
	 * 关闭sdk
	 */
	public static void onDestroy() {
		LogUtils.i(TAG, "onDestroy");

		for (Module item : modules) {
			try {
				LogUtils.d(TAG, "onDestroy :" + item.getClass().getName());
				item.onDestroy();
			} catch (Exception e) {
				LogUtils.e(TAG, "fatal error!!!", e);
			}
		}

		try {
			// Fresh collections replace the old ones only after every module's onDestroy has run.
			// The status goes back to UNKNOWN, the same value it has at class load. sContext and
			// sIgnoreModule are kept.
			modules = new ArrayList<Module>();
			classModuleMap = new HashMap<Class, Module>();
			sInstance = null;
			sStatus = ModuleStatus.UNKNOWN;
		} catch (Exception e) {
			LogUtils.e(TAG, "fatal error!!!", e);
		}

		LogUtils.i(TAG, "onDestroy end");
	}

	/**
	 * 当授权（授权码）的game id改变通知
	 * @param lastGameId 上一次的game id
	 * @param newGameId 更改后的game id
	 */
	public static void onGameIdChange(String lastGameId, String newGameId)	{
		LogUtils.i(TAG, "onGameIdChange");
		// Forwards the change to every module in registration order. Unlike the init steps, this
		// does not change sStatus.
		for (Module item : modules) {
			try {
				LogUtils.d(TAG, "onGameIdChange :" + item.getClass().getName());
				item.onGameIdChange(lastGameId, newGameId);
			} catch (Exception e) {
				LogUtils.e(TAG, "fatal error!!!", e);
			}
		}
		LogUtils.d(TAG, "onGameIdChange end");

	}

	/**
	 * 当授权（授权码）的IGG Id改变后通知
	 * @param lastIggId 上一次的igg id
	 * @param newIggId 更改后的igg id
	 */
	public static void onIGGIdChange(String lastIggId, String newIggId)	{
		LogUtils.i(TAG, "onIGGIdChange");

		for (Module item : modules) {
			try {
				LogUtils.d(TAG, "onIGGIdChange :" + item.getClass().getName());
				item.onIGGIdChange(lastIggId, newIggId);
			} catch (Exception e) {
				LogUtils.e(TAG, "fatal error!!!", e);
			}
		}
		LogUtils.d(TAG, "onIGGIdChange end");
	}

	public static Context getContext() {
		return sContext;
	}

	public static void setContext(Context sContext) {
		ModulesManager.sContext = sContext;
	}

	public static Set<String> getShadowIgnoreModule() {
		// Returns the live set, not a copy, so names the caller adds affect later addModule calls.
		return sIgnoreModule;
	}
}
