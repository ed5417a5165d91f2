/*
 * Loads optional modules by class name at pre-init and forwards every later lifecycle and
 * id-change callback to them in load order. A class that is not on the classpath is logged and
 * skipped, so the rest keeps working without it. Each loaded module receives onPreInit with the
 * same context right after loading.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.utils.modules.annotation.ModuleTarget;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicModule implements Module {
    
    private static final String TAG = "DynamicModule";
    
    /**
     * Filled only in onPreInit; callbacks made before that reach no module.
     */
    private List<Module> modules = new ArrayList<>();

    @Override
    public void onPreInit(Context context) {
        String miscModuleClassName = "com.syvitia.sdk.utils.modules.MiscModule";
        // MiscModule is loaded before PaymentModule, so it receives each forwarded callback first.
        Module miscModule = loadDynamicModule(miscModuleClassName);
        if (miscModule != null) {
            modules.add(miscModule);
        } else {
            LogUtils.w(TAG, "MiscModule is null.");
        }
        String paymentModuleClassName = "com.syvitia.sdk.utils.modules.PaymentModule";
        Module paymentModule = loadDynamicModule(paymentModuleClassName);
        if (paymentModule != null) {
            modules.add(paymentModule);
        } else {
            LogUtils.w(TAG, "PaymentModule is null.");
        }

        for (Module module : modules) {
            module.onPreInit(context);
        }
    }

    @SuppressWarnings("unchecked")
    private Module loadDynamicModule(String classFullName) {
        try {

            // The class must implement Module and have an accessible no-argument constructor for
            // newInstance to succeed. Any other failure is logged with its stack trace and gives
            // null.
            Class<Module> cls = (Class<Module>) Class.forName(classFullName);
            Module module = cls.newInstance();

            // The ModuleTarget value is only logged and does not affect loading.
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
    public void onGameIdChange(String oldGameID, String newGameID) {
        for (Module module : modules) {
            module.onGameIdChange(oldGameID, newGameID);
        }
    }

    @Override
    public void onIGGIdChange(String oldIGGID, String newIGGID) {
        for (Module module : modules) {
            module.onIGGIdChange(oldIGGID, newIGGID);
        }
    }
}
