/*
 * Groups optional modules together. During onPreInit it tries to load the payment module by class
 * name through reflection and keeps it when found. It then forwards onPreInit and every later
 * lifecycle and id-change call to each kept module in list order. When the class cannot be loaded,
 * the list stays empty and all forwarding does nothing. Callers find a loaded module by its exact
 * class through module().
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.util.LogUtils;
import com.syvitia.sdk.utils.modules.annotation.ModuleTarget;

import java.util.ArrayList;
import java.util.List;

public class DynamicModule implements Module {

    private static final String TAG = "DynamicModule";

    private List<Module> modules = new ArrayList<>();

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        // The name is resolved only at run time, so a missing class gives null and a warning
        // instead of an exception.
        String paymentModuleClassName = "com.garbelix.sdk.utils.modules.PaymentModule";
        Module paymentModule = loadDynamicModule(paymentModuleClassName);
        if (paymentModule != null) {
            modules.add(paymentModule);
        } else {
            LogUtils.w(TAG, "PaymentModule is null.");
        }

        // Forwarding runs after loading, so the loaded module receives the same context and
        // configuration as this one.
        for (Module module : modules) {
            module.onPreInit(context, configuration);
        }
    }

    /**
     * The loaded module of exactly this class, or null when it was not found.
     */
    @SuppressWarnings("unchecked")
    public <T extends Module> T module(Class<T> moduleClass) {
        for (Module module : modules) {
            // This is an exact class match, so asking for a superclass or an interface returns
            // null even when a subclass is loaded.
            if (module.getClass().equals(moduleClass)) {
                return (T) module;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Module loadDynamicModule(String classFullName) {
        try {
            Class<Module> cls = (Class<Module>) Class.forName(classFullName);
            // newInstance needs an accessible no-argument constructor; a failure here is logged at
            // error level and gives null, as any other exception does.
            Module module = cls.newInstance();

            // The annotation value is only logged and has no effect on loading.
            ModuleTarget annotation = cls.getAnnotation(ModuleTarget.class);
            if (annotation != null) {
                LogUtils.d(TAG, "value:" + annotation.value());
            }

            return module;
        } catch (ClassNotFoundException e) {
            LogUtils.d(TAG, "ClassNotFoundException:" + e.toString());
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    @Override
    public void onAsyncInit() {
        for (Module module : modules) {
            module.onAsyncInit();
        }
    }

    @Override
    public void onDelayedInit() {
        for (Module module : modules) {
            module.onDelayedInit();
        }
    }

    @Override
    public void onInitFinish() {
        for (Module module : modules) {
            module.onInitFinish();
        }
    }

    @Override
    public void onDestroy() {
        for (Module module : modules) {
            module.onDestroy();
        }
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {
        for (Module module : modules) {
            module.onGameIdChange(oldValue, newValue);
        }
    }

    @Override
    public void onUserIdChange(String oldValue, String newValue) {
        for (Module module : modules) {
            module.onUserIdChange(oldValue, newValue);
        }
    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {
        for (Module module : modules) {
            module.onSessionIdChange(oldValue, newValue);
        }
    }
}
