/*
 * Keeps a static registry of SDK modules and drives their lifecycle. onCreate registers a fixed
 * list once, and every later broadcast visits modules in that order. onPreInit, onAsyncInit and
 * onInitSDKFinish walk the list and advance a status that the isCreated, isPreInited and isInited
 * checks compare against. Id-change callbacks fan out the same way, and onDestroy resets
 * everything so the sequence can start again. Modules are kept both in a list for ordered
 * broadcast and in a map keyed by exact class for lookup. The typed accessors return the
 * registered instance, or else build and partly initialise a new one.
 */
package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;
import android.util.Log;

import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.operations.base.RunningTimeConfiguration;
import com.garbelix.operations.database.DataBaseModule;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.ConfigurationManager;
import com.garbelix.operations.migrate.IdsManager;
import com.garbelix.operations.migrate.account.SessionManager;
import com.garbelix.operations.migrate.familyurl.FamilyUrlManager;
import com.garbelix.operations.migrate.notification.NotificationCenter;
import com.garbelix.operations.migrate.preenv.PreDebugConfigManager;
import com.garbelix.operations.migrate.service.helper.prefixengine.ServiceURLBuilderManager;
import com.garbelix.operations.migrate.utils.common.ThrowException;
import com.garbelix.operations.migrate.utils.modules.cache.CacheModule;
import com.garbelix.operations.migrate.utils.modules.log.LogModule;
import com.garbelix.operations.migrate.utils.modules.router.MessageRouterModule;
import com.garbelix.operations.migrate.utils.share.InternalShareModule;
import com.garbelix.sdk.utils.modules.ModuleStatus;
import com.garbelix.util.LogUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModulesManager {

    public static final String PREFIX = "OPS";

    private static final String TAG = "ModulesManager";

    /**
     * Holds fully qualified class names; addModule silently skips any module whose class name is
     * in this set. The set is not cleared by onDestroy.
     */
    protected static Set<String> sIgnoreModule = new HashSet<>();

    /**
     * Set by onPreInit or setContext and kept across onDestroy; getContext falls back to the
     * application field while it is null.
     */
    private static Context sContext;

    private static ModulesManager sInstance;

    /**
     * Keyed by exact runtime class, one entry per class. Adding a second module of the same class
     * overwrites this entry while the list keeps both.
     */
    private static Map<Class, Module> classModuleMap = new HashMap<>();

    /**
     * The order of this list is the order every lifecycle and id-change broadcast follows.
     */
    private static List<Module> modules = new ArrayList<>();

    /**
     * The is-checks compare getValue numbers, treating a larger value as a later stage.
     */
    private static ModuleStatus sStatus = ModuleStatus.UNKNOWN;

    /**
     * Lazily built under the class lock and cleared by onDestroy; all registry state is static, so
     * the instance holds none.
     */
    private static synchronized ModulesManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new ModulesManager();
        }
        return sInstance;
    }

    public static void onCreate() {
        // Without this guard a second call would register every module again and create duplicate
        // list entries. After onDestroy the status is UNKNOWN, so registration can run again.
        if (isCreated()) {
            Log.d(TAG, "already created.");
            return;
        }

        Log.d(TAG, "onCreate");

        // Because broadcasts follow this order, a module's onPreInit runs only after every module
        // above it has finished its own onPreInit.
        addModule(new ContextModule());
        addModule(new PathModule());
        addModule(new LogModule());
        addModule(new DataCenterModule());
        addModule(ConfigurationManager.sharedInstance());
        addModule(RunningTimeConfiguration.getInstance());
        addModule(new FamilyUrlManager());
        addModule(new PreDebugConfigManager());

        // 统一的消息通知中心
        addModule(new NotificationCenter());

        addModule(new ServiceURLBuilderManager());

        //会话管理
        addModule(SessionManager.sharedInstance());
        //用户id管理
        addModule(IdsManager.sharedInstance());

        addModule(new DeviceIdModule());
        addModule(ServerTimeModule.sharedInstance());
        addModule(new ServiceFactoryModule());
        addModule(new LegacyTaskModule());

        addModule(new ResourceStorageModule());
        addModule(new DataBaseModule());
        addModule(new CacheModule());
        addModule(new InternalShareModule());
        addModule(new OPSI18N());
        addModule(new RepaymentModule());
        addModule(new EventBridgeModule());
        addModule(new MessageRouterModule());

        // CREATED is set only after every module has been added.
        sStatus = ModuleStatus.CREATED;
    }

    public static void onPreInit(Context context, Configuration config) {
        Log.i(TAG, "onPreInit");

        // Stored before the loop so that modules calling getContext during their own onPreInit see
        // this context.
        sContext = context;

        for (Module module : modules) {
            try {
                Log.d(TAG, "onPreInit :" + module.getClass().getName());
                module.onPreInit(context, config);
            } catch (ThrowException e) {
                throw e;//不可以再捕获的异常
            } catch (Exception e) {
                Log.e(TAG, "fatal error!!!", e);
            }
        }
        // PREINITED is set even when some modules failed with ordinary exceptions.
        sStatus = ModuleStatus.PREINITED;
        Log.i(TAG, "onPreInit end");
    }

    public static void onInitSDKFinish() {
        Log.i(TAG, "onInitSDKFinish");

        for (Module module : modules) {
            try {
                Log.d(TAG, "onInitFinish :" + module.getClass().getName());
                module.onInitFinish();
            } catch (Exception e) {
                Log.e(TAG, "fatal error!!!", e);
            }
        }
        // As with pre-init, individual failures are logged and INITED is still reached.
        sStatus = ModuleStatus.INITED;
        Log.d(TAG, "onInitSDKFinish end sStatus:" + sStatus.getValue());
    }

    public static void onIGXIdChange(String oldval, String newval) {
        Log.i(TAG, "onIGXIdChange");

        for (Module module : modules) {
            try {
                Log.d(TAG, "onIGXIdChange :" + module.getClass().getName());
                module.onIGXIdChange(oldval, newval);
            } catch (Exception e) {
                Log.e(TAG, "fatal error!!!", e);
            }
        }
        Log.d(TAG, "onIGXIdChange end");
    }


    public static void onGameIdChange(String oldval, String newval) {
        Log.i(TAG, "onGameIdChange");

        for (Module module : modules) {
            try {
                Log.d(TAG, "onGameIdChange :" + module.getClass().getName());
                module.onGameIdChange(oldval, newval);
            } catch (Exception e) {
                Log.e(TAG, "fatal error!!!", e);
            }
        }
        Log.d(TAG, "onGameIdChange end");
    }

    public static void onSessionIdChange(String oldval, String newval) {
        Log.i(TAG, "onSessionIdChange");

        for (Module module : modules) {
            try {
                Log.d(TAG, "onSessionIdChange :" + module.getClass().getName());
                module.onSessionIdChange(oldval, newval);
            } catch (Exception e) {
                Log.e(TAG, "fatal error!!!", e);
            }
        }
        Log.d(TAG, "onGameIdChange end");
    }

    public static void addModule(Module module) {
        // Matching uses getClass().getName(), for example
        // "com.garbelix.operations.migrate.utils.modules.EventBridgeModule".
        if (sIgnoreModule.contains(module.getClass().getName())) {
            return;
        }

        classModuleMap.put(module.getClass(), module);
        modules.add(module);
    }

    public static void removeModule(Module module) {
        // The map entry for the class is removed even if it holds a different instance of that
        // class. The list removes only the first element equal to the argument.
        if (classModuleMap.containsKey(module.getClass()))
            classModuleMap.remove(module.getClass());
        modules.remove(module);
    }

    public static void replaceModule(Module module) {
        // The map is updated only when the class is already a key. The list replaces only the
        // first entry of exactly the same class. If neither matches, the module is not added at
        // all.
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

    public static void onDestroy() {
        Log.i(TAG, "onDestroy");

        for (Module module : modules) {
            try {
                Log.d(TAG, "onDestroy :" + module.getClass().getName());
                module.onDestroy();
            } catch (Exception e) {
                Log.e(TAG, "fatal error!!!", e);
            }
        }

        try {
            // Fresh collections replace the old ones, and status goes back to UNKNOWN so onCreate
            // can register again. The ignore set and stored context survive.
            modules = new ArrayList<>();
            classModuleMap = new HashMap<>();
            sInstance = null;

            sStatus = ModuleStatus.UNKNOWN;
        } catch (Exception e) {
            Log.e(TAG, "fatal error!!!", e);
        }

        Log.i(TAG, "onDestroy end");
    }

    public static void onAsyncInit() {
        // The outer try ensures that an unexpected failure outside a single module is only logged.
        try {
            LogUtils.d(TAG, "ModulesManager.onAsyncInit  start.");
            for (Module module : modules) {
                try {
                    Log.d(TAG, "onAsyncInit :" + module.getClass().getName());
                    module.onAsyncInit();
                } catch (Exception e) {
                    Log.e(TAG, "fatal error!!!", e);
                }
            }
            // ASYNCINITED is reached even when some modules failed; per-module errors were logged
            // above.
            sStatus = ModuleStatus.ASYNCINITED;
            LogUtils.d(TAG, "ModulesManager.onAsyncInit finish.");
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    public static Configuration getConfiguration() {
        // Reads the ConfigurationManager singleton directly rather than through the registry, so
        // it works before onCreate.
        return ConfigurationManager.sharedInstance().configuration();
    }

    public static Context getContext() {
        // Before onPreInit or setContext has stored a context, the static application field is
        // returned instead.
        if (sContext != null) {
            return sContext;
        }
        return OperationsSDKApplication.sApplication;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static NotificationCenter notificationCenter() {
        // Each accessor returns the registered instance when there is one. Otherwise it bootstraps
        // a fresh one with firstAidModule without registering it, so every call made while the
        // class is unregistered builds another instance.
        NotificationCenter module = module(NotificationCenter.class);
        if (module == null) {
            module = new NotificationCenter();
            firstAidModule(module);
        }
        return module;
    }

    public static MessageRouterModule messageRouterCenter() {
        // EventBridgeModule reaches the router through this accessor when it posts log messages.
        MessageRouterModule module = module(MessageRouterModule.class);
        if (module == null) {
            module = new MessageRouterModule();
            firstAidModule(module);
        }
        return module;
    }

    public static ContextModule contextModule() {
        ContextModule module = module(ContextModule.class);
        if (module == null) {
            module = new ContextModule();
            firstAidModule(module);
        }
        return module;
    }

    public static PathModule pathModule() {
        PathModule module = module(PathModule.class);
        if (module == null) {
            module = new PathModule();
            firstAidModule(module);
        }
        return module;
    }

    public static LogModule logModule() {
        LogModule module = module(LogModule.class);
        if (module == null) {
            module = new LogModule();
            firstAidModule(module);
        }
        return module;
    }

    public static ServiceFactoryModule serviceFactory() {
        ServiceFactoryModule module = module(ServiceFactoryModule.class);
        if (module == null) {
            module = new ServiceFactoryModule();
            firstAidModule(module);
        }
        return module;
    }

    /**
     * 公共自定义地址组装Module
     */
    public static ServiceURLBuilderManager serviceURLBuilderManager() {
        ServiceURLBuilderManager module = module(ServiceURLBuilderManager.class);
        if (module == null) {
            module = new ServiceURLBuilderManager();
            firstAidModule(module);
        }
        return module;
    }

    public static ResourceStorageModule getResourceStorageModule() {
        ResourceStorageModule module = module(ResourceStorageModule.class);
        if (module == null) {
            module = new ResourceStorageModule();
            firstAidModule(module);
        }
        return module;
    }

    /**
     * Runs only onPreInit and onAsyncInit, never onInitFinish or id-change callbacks, and does not
     * add the module to the registry.
     */
    public static void firstAidModule(Module module) {
        module.onPreInit(getContext(), getConfiguration());
        module.onAsyncInit();
    }

    public static DataCenterModule dataCenterModule() {
        DataCenterModule module = module(DataCenterModule.class);
        if (module == null) {
            module = new DataCenterModule();
            firstAidModule(module);
        }
        return module;
    }

    public static DataBaseModule getDataBaseModule() {
        DataBaseModule module = module(DataBaseModule.class);
        if (module == null) {
            module = new DataBaseModule();
            firstAidModule(module);
        }
        return module;
    }

    public static CacheModule cacheModule() {
        CacheModule module = module(CacheModule.class);
        if (module == null) {
            module = new CacheModule();
            firstAidModule(module);
        }
        return module;
    }

    public static InternalShareModule shareModule() {
        InternalShareModule module = module(InternalShareModule.class);
        if (module == null) {
            module = new InternalShareModule();
            firstAidModule(module);
        }
        return module;
    }

    public static FamilyUrlManager getFamilyUrlManager() {
        FamilyUrlManager module = module(FamilyUrlManager.class);
        if (module == null) {
            module = new FamilyUrlManager();
            firstAidModule(module);
        }
        return module;
    }

    public static PreDebugConfigManager getPreDebugConfigManager() {
        PreDebugConfigManager module = module(PreDebugConfigManager.class);
        if (module == null) {
            module = new PreDebugConfigManager();
            firstAidModule(module);
        }
        return module;
    }

    public static OPSI18N getI18N() {
        OPSI18N module = module(OPSI18N.class);
        if (module == null) {
            module = new OPSI18N();
            firstAidModule(module);
        }
        return module;
    }

    public static RepaymentModule repaymentModule() {
        RepaymentModule module = module(RepaymentModule.class);
        if (module == null) {
            module = new RepaymentModule();
            firstAidModule(module);
        }
        return module;
    }

    public static EventBridgeModule eventBridgeReflection() {
        // Follows the same lookup-or-bootstrap pattern as the other accessors and returns the
        // bridge module.
        EventBridgeModule module = module(EventBridgeModule.class);
        if (module == null) {
            module = new EventBridgeModule();
            firstAidModule(module);
        }
        return module;
    }

    public static boolean isCreated() {
        // True at CREATED or any later stage, and false again after onDestroy resets the status.
        return sStatus.getValue() >= ModuleStatus.CREATED.getValue();
    }

    public static boolean isPreInited() {
        return sStatus.getValue() >= ModuleStatus.PREINITED.getValue();
    }

    public static boolean isInited() {
        return sStatus.getValue() >= ModuleStatus.INITED.getValue();
    }

    public static Set<String> getShadowIgnoreModule() {
        // Returns the live set, so names added through it affect every later addModule call, for
        // example when added before onCreate.
        return sIgnoreModule;
    }

    public static <T extends Module> T module(Class<T> clazz) {
        // The lookup uses the exact class with an unchecked cast. Asking for a superclass or
        // interface returns null even when a subclass instance is registered, and an unregistered
        // class also gives null.
        return (T) classModuleMap.get(clazz);
    }
}
