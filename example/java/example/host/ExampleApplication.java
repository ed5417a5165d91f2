package example.host;

import com.garbelix.operations.OperationsSDKApplication;

/**
 * The example host game's Application: it extends the Operations SDK's Application, as a game
 * using that SDK does.
 */
public class ExampleApplication extends OperationsSDKApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after the Operations SDK's Application setup in super.onCreate.
        Steps.print("application created: " + getPackageName());
    }
}
