package com.garbelix.operations;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * Application class a game using the Operations SDK declares (or extends) in its manifest; it
 * makes the application reachable before OperationsSDK.init, which takes no context.
 */
public class OperationsSDKApplication extends Application {

    public static Application sApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }

    /**
     * True for a debuggable build of the game; the web panels then ask their pages for debug
     * output (debug=1).
     */
    public static boolean isDebug() {
        return sApplication != null
                && (sApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
