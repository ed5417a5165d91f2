package com.garbelix.util.backgroundcheck;

import android.app.Application;

/**
 * Application base a game may extend; it keeps the process's Application so the SDK has a
 * context before initialize supplies one.
 */
public class GPCBaseApplication extends Application {

    private static Application sBaseApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        sBaseApplication = this;
    }

    public static Application getBaseApplication() {
        // Null until onCreate runs, and always null if the app's Application does not extend this
        // class.
        return sBaseApplication;
    }
}
