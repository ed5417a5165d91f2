package example.host;

import android.app.Application;

/**
 * The example host game's Application: what a game's own Application does for the SDKs.
 */
public class ExampleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Steps.print("application created: " + getPackageName());
    }
}
