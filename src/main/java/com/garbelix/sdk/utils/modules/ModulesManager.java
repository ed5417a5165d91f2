/*
 * Keeps a process-wide registry of SDK modules and drives their shared lifecycle. onCreate
 * registers a fixed list of modules in order. onPreInit, onAsyncInit, onDelayedInit and
 * onInitSDKFinish then walk that list in the same order, and each sets sStatus once its walk ends.
 * onDestroy tears everything down and resets the status so the sequence can run again, and the
 * id-change broadcasts reuse the same walk. The typed accessors look a module up by its exact
 * class; when none is registered they build and initialise a separate instance instead of
 * returning null.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.eventcollection.internal.client.EventHub;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.push.GPCNotificationMessageCenter;
import com.garbelix.sdk.service.helper.prefixengine.ServiceURLBuilderManager;
import com.garbelix.sdk.utils.common.GPCThrowException;
import com.garbelix.sdk.utils.cryptoconfig.CryptoConfigManager;
import com.garbelix.sdk.utils.modules.cache.CacheModule;
import com.garbelix.sdk.utils.modules.familyurl.LocalConfigManager;
import com.garbelix.sdk.utils.modules.log.LogModule;
import com.garbelix.sdk.utils.modules.preenv.PreDebugConfigManager;
import com.garbelix.sdk.utils.modules.router.GlobalMessageModule;
import com.garbelix.sdk.utils.modules.share.InternalShareModule;
import com.garbelix.sdk.utils.modules.urlsph.URLGeneratorModule;
import com.garbelix.util.LogUtils;
import com.garbelix.util.backgroundcheck.GPCBaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModulesManager {
    private static final String TAG = "ModulesManager";
    /**
     * Holds fully qualified class names that addModule skips. getShadowIgnoreModule exposes it
     * live, so names must be added before onCreate to take effect, and onDestroy leaves it
     * untouched.
     */
    protected static Set<String> sIgnoreModule = new HashSet<>();
    /**
     * Lookup index keyed by the module's exact runtime class, so a subclass instance is not found
     * under its parent class.
     */
    private static Map<Class, Module> classModuleMap = new HashMap<>();
    /**
     * Keeps registration order. Every lifecycle broadcast iterates this list, so the order in
     * onCreate is the order in which modules are initialised, notified and destroyed.
     */
    private static List<Module> modules = new ArrayList<>();

    /**
     * Records the furthest lifecycle stage reached. The is* checks compare its getValue against
     * each stage, so they rely on ModuleStatus values growing from stage to stage.
     */
    private static ModuleStatus sStatus = ModuleStatus.UNKNOWN;

    private static ModulesManager sInstance;

    //global value
    private static Context sContext;

    /**
     * Creates the shared instance lazily under the class lock; onDestroy clears it, so the next
     * call builds a new one.
     */
    private static synchronized ModulesManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new ModulesManager();
        }

        return sInstance;
    }

    public static InternalShareModule shareModule() {
        // Every getter below follows this pattern: return the registered module, otherwise build a
        // new one and run firstAidModule on it. The new instance is not added to the registry, so
        // each call made while the class is unregistered builds and initialises another separate
        // instance, and state set on one is not seen through the next.
        InternalShareModule module = module(InternalShareModule.class);

        if (module == null) {
            module = new InternalShareModule();
            firstAidModule(module);
        }

        return module;
    }

    public static GlobalMessageModule getGlobalMessage() {
        GlobalMessageModule module = module(GlobalMessageModule.class);

        if (module == null) {
            module = new GlobalMessageModule();
            firstAidModule(module);
        }

        return module;
    }

    public static EventBridgeModule getEventBridge() {
            EventBridgeModule module = module(EventBridgeModule.class);

            if (module == null) {
                    module = new EventBridgeModule();
                    firstAidModule(module);
            }

            return module;
    }

    public static URLGeneratorModule getURLGeneratorModule() {
        URLGeneratorModule module = module(URLGeneratorModule.class);

        if (module == null) {
            module = new URLGeneratorModule();
            firstAidModule(module);
        }

        return module;
    }

    public static PreDebugConfigManager getPreConfigManager() {
        PreDebugConfigManager manager = module(PreDebugConfigManager.class);

        if (manager == null) {
            manager = new PreDebugConfigManager();
            firstAidModule(manager);
        }

        return manager;
    }

    public static LocalConfigManager getLocalConfigManager() {
        LocalConfigManager manager = module(LocalConfigManager.class);

        if (manager == null) {
            manager = new LocalConfigManager();
            firstAidModule(manager);
        }

        return manager;
    }

    public static ServiceFactoryModule serviceFactory() {
        ServiceFactoryModule module = module(ServiceFactoryModule.class);

        if (module == null) {
            module = new ServiceFactoryModule();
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

    public static LogModule logModule() {
        LogModule module = module(LogModule.class);

        if (module == null) {
            module = new LogModule();
            firstAidModule(module);
        }

        return module;
    }

    public static I18NModule I18NModule() {
        I18NModule module = module(I18NModule.class);

        if (module == null) {
            module = new I18NModule();
            firstAidModule(module);
        }

        return module;
    }

    public static TimeConsumingCollectorModule timeConsumingCollectorModule() {
        TimeConsumingCollectorModule module = module(TimeConsumingCollectorModule.class);

        if (module == null) {
            module = new TimeConsumingCollectorModule();
            firstAidModule(module);
        }

        return module;
    }

    public static DataCenterModule dataCenterModule() {
        DataCenterModule module = module(DataCenterModule.class);

        if (module == null) {
            module = new DataCenterModule();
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

    public static GPCNotificationCenter notificationCenter() {
        GPCNotificationCenter center = module(GPCNotificationCenter.class);

        if (center == null) {
            center = new GPCNotificationCenter();
            firstAidModule(center);
        }

        return center;
    }

    public static EventHub eventHub() {
        EventHub hub = module(EventHub.class);

        if (hub == null) {
            hub = new EventHub();
            firstAidModule(hub);
        }

        return hub;
    }

    public static ContextModule contextModule() {
        ContextModule module = module(ContextModule.class);

        if (module == null) {
            module = new ContextModule();
            firstAidModule(module);
        }

        return module;
    }

    public static ServiceURLBuilderManager serviceURLBuilderManager() {
        ServiceURLBuilderManager manager = module(ServiceURLBuilderManager.class);

        if (manager == null) {
            manager = new ServiceURLBuilderManager();
            firstAidModule(manager);
        }

        return manager;
    }

    public static DeviceIdModule deviceIdModule() {
        DeviceIdModule module = module(DeviceIdModule.class);
        if (module == null) {
            module = new DeviceIdModule();
            firstAidModule(module);
        }
        return module;
    }

    public static GPCConfiguration getConfiguration() {
        // Reads the configuration from GPCConfigurationManager on every call rather than from the
        // registry, so it does not depend on onCreate having run.
        return GPCConfigurationManager.sharedInstance().configuration();
    }

    public static boolean isCreated() {
        // Uses >= so the check stays true at every later stage with a higher value, not only at
        // CREATED.
        return sStatus.getValue() >= ModuleStatus.CREATED.getValue();
    }

    public static boolean isPreInited() {
        return sStatus.getValue() >= ModuleStatus.PREINITED.getValue();
    }

    public static boolean isDelayedInited() {
        return sStatus.getValue() >= ModuleStatus.DELAYED_INITED.getValue();
    }

    public static boolean isInited() {
        return sStatus.getValue() >= ModuleStatus.INITED.getValue();
    }

    public static Context getContext() {
        // Prefers the context passed to onPreInit or setContext. Before either is called, it falls
        // back to the base application object.
        if (sContext != null) {
            return sContext;
        } else {
            return GPCBaseApplication.getBaseApplication();
        }
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static void addModule(Module module) {
        // A skipped module is neither indexed nor listed, so module() returns null for it and its
        // getter builds unregistered instances.
        if (sIgnoreModule.contains(module.getClass().getName())) {
            return;
        }

        // Duplicates are not rejected. A second module of the same class replaces the map entry
        // but is also appended to the list, so both receive lifecycle callbacks while module()
        // returns only the newer one.
        classModuleMap.put(module.getClass(), module);
        modules.add(module);
    }

    public static void replaceModule(Module module) {
        // The map is updated only when the class is already registered, and the loop below
        // replaces just the first list entry of that class. An unregistered class leaves both
        // collections untouched instead of being added.
        if(classModuleMap.containsKey(module.getClass())){
                classModuleMap.put(module.getClass(), module);
        }
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).getClass().equals(module.getClass())) {
                modules.set(i, module);
                break;
            }
        }
    }

    public static void removeModule(Module module) {
        if(classModuleMap.containsKey(module.getClass())){
            // Drops the map entry by class, even when it holds a different instance of that class
            // than the one passed in.
            classModuleMap.remove(module.getClass());
        }
        // List removal uses equals and removes only the first matching element; another instance
        // of the same class stays in the list.
        modules.remove(module);
    }

    public static <T extends Module> T module(Class<T> module) {
        // Unchecked cast from the raw map; returns null when nothing is registered under exactly
        // this class.
        return (T)classModuleMap.get(module);
    }

    public static void onCreate() {
        // Makes onCreate a no-op on repeat calls until onDestroy resets the status to UNKNOWN.
        if (isCreated()) {
            LogUtils.d(TAG, "already created.");
            return;
        }

        LogUtils.d(TAG, "onCreate");

        //global module
        addModule(new ContextModule());
        // Together with the ContextModule added just above, the order of these calls fixes the
        // initialisation order. Context, path and log modules come first, and DynamicModule comes
        // last.
        addModule(new PathModule());
        addModule(new LogModule());
        addModule(new DataCenterModule());
        addModule(new TimeConsumingCollectorModule());
        // Shared instances are registered here and below, including the session and id managers,
        // ServerTimeModule, the notification message center and CryptoConfigManager. As a result,
        // module() and their own shared accessors return the same object.
        addModule(GPCConfigurationManager.sharedInstance());
        addModule(new I18NModule());

        //private config module
        addModule(new LocalConfigManager());
        addModule(new PreDebugConfigManager());

        addModule(new GPCNotificationCenter());

        //id module
        addModule(new ServiceURLBuilderManager());
        addModule(GPCSessionManager.sharedInstance());
        addModule(GPCIdsManager.sharedInstance());
        addModule(new DeviceIdModule());
        addModule(ServerTimeModule.sharedInstance());

        //biz module
        addModule(new ServiceFactoryModule());
        addModule(new LegacyTaskModule());

        addModule(new ConfigurationSyncModule());

        //general module
        addModule(new CacheModule());

        addModule(new InternalShareModule());
        addModule(new EventBridgeModule());
        addModule(new GlobalMessageModule());

        addModule(GPCNotificationMessageCenter.sharedInstance());

        addModule(new EventHub());

        addModule(new URLGeneratorModule());
        addModule(new InitializationStatusModule());
        addModule(CryptoConfigManager.shareInstance());

        //dynamic module
        addModule(new DynamicModule());

        // The status is set only after every module is registered; no lifecycle callback has run
        // yet.
        sStatus = ModuleStatus.CREATED;
    }

    public static void firstAidModule(Module module) {
        // Initialises a module outside the normal walk, using the current context and
        // configuration, then runs its async stage at once on the calling thread. onDelayedInit
        // and onInitFinish are not called for it.
        module.onPreInit(getContext(), getConfiguration());

        module.onAsyncInit();
    }

    public static void onPreInit(Context context, GPCConfiguration config) {
        LogUtils.i(TAG, "onPreInit");

        // The context is stored before the walk so that any module calling getContext during its
        // onPreInit sees this context.
        setContext(context);

        for (Module module : modules) {
            try {
                LogUtils.d(TAG, "onPreInit :" + module.getClass().getName());
                module.onPreInit(context, config);
            } catch (GPCThrowException gpcE) {
                throw gpcE;
            } catch (Exception e) {
                LogUtils.e(TAG, "fatal error!!!", e);
            }
        }

        sStatus = ModuleStatus.PREINITED;

        LogUtils.i(TAG, "onPreInit end");
    }

    public static void onAsyncInit() {
        LogUtils.i(TAG, "onAsyncInit");

        // Runs on the calling thread; a failure in one module is logged and does not stop the
        // rest.
        for (Module module : modules) {
            try {
                LogUtils.d(TAG, "onAsyncInit :" + module.getClass().getName());
                module.onAsyncInit();
            } catch (Exception e) {
                LogUtils.e(TAG, "fatal error!!!", e);
            }
        }

        // Set even if some modules threw, so the status records that the walk ran, not that every
        // module succeeded.
        sStatus = ModuleStatus.ASYNCINITED;

        LogUtils.i(TAG, "onAsyncInit end");
    }

    public static void onDelayedInit() {
        LogUtils.i(TAG, "onDelayedInit");

        for (Module module : modules) {
            try {
                LogUtils.d(TAG, "onDelayedInit :" + module.getClass().getName());
                module.onDelayedInit();
            } catch (Exception e) {
                LogUtils.e(TAG, "fatal error!!!", e);
            }
        }

        sStatus = ModuleStatus.DELAYED_INITED;

        LogUtils.i(TAG, "onDelayedInit end");
    }

    public static void onInitSDKFinish() {
        LogUtils.i(TAG, "onInitSDKFinish");

        for (Module module : modules) {
            try {
                LogUtils.d(TAG, "onInitFinish :" + module.getClass().getName());
                module.onInitFinish();
            } catch (Exception e) {
                LogUtils.e(TAG, "fatal error!!!", e);
            }
        }

        // Only this stage sets INITED, which isInited checks.
        sStatus = ModuleStatus.INITED;

        LogUtils.d(TAG, "onInitSDKFinish end");
    }

    public static void onGameIdChange(String oldValue, String newValue) {
        LogUtils.i(TAG, "onGameIdChange");

        for (Module module : modules) {
            try {
                LogUtils.d(TAG, "onGameIdChange :" + module.getClass().getName());
                module.onGameIdChange(oldValue, newValue);
            } catch (Exception e) {
                LogUtils.e(TAG, "fatal error!!!", e);
            }
        }

        LogUtils.d(TAG, "onGameIdChange end");
    }

    public static void onSessionIdChange(String oldValue, String newValue) {
        LogUtils.i(TAG, "onSessionIdChange");

        for (Module module : modules) {
            try {
                LogUtils.d(TAG, "onSessionIdChange :" + module.getClass().getName());
                module.onSessionIdChange(oldValue, newValue);
            } catch (Exception e) {
                LogUtils.e(TAG, "fatal error!!!", e);
            }
        }

        LogUtils.d(TAG, "onGameIdChange end");
    }

    public static void onIGXIdChange(String oldValue, String newValue) {
        LogUtils.i(TAG, "onIGXIdChange");

        for (Module module : modules) {
            try {
                LogUtils.d(TAG, "onIGXIdChange :" + module.getClass().getName());
                // The change is delivered to each module through its onUserIdChange callback.
                module.onUserIdChange(oldValue, newValue);
            } catch (Exception e) {
                LogUtils.e(TAG, "fatal error!!!", e);
            }
        }

        LogUtils.d(TAG, "onIGXIdChange end");
    }

    public static void onDestroy() {
        LogUtils.i(TAG, "onDestroy");

        // Modules are destroyed in registration order, not in reverse.
        for (Module module : modules) {
            try {
                LogUtils.d(TAG, "onDestroy :" + module.getClass().getName());
                module.onDestroy();
            } catch (Exception e) {
                LogUtils.e(TAG, "fatal error!!!", e);
            }
        }

        try {
            // New empty collections replace the old ones, and the status returns to UNKNOWN so
            // onCreate can register modules again. sContext and sIgnoreModule are kept.
            modules = new ArrayList<>();
            classModuleMap = new HashMap<>();
            sInstance = null;
            sStatus = ModuleStatus.UNKNOWN;
        } catch (Exception e) {
            LogUtils.e(TAG, "fatal error!!!", e);
        }

        LogUtils.i(TAG, "onDestroy end");
    }

    public static Set<String> getShadowIgnoreModule() {
        // Returns the live set rather than a copy, so callers edit the same ignore list that
        // addModule consults.
        return sIgnoreModule;
    }
}
