package example.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import backend.GameBackendStandIn;
import com.syvitia.android.WeGamersService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The start: Robolectric plays the device, the backend stand-in plays the game's backend, and
 * {@link ExampleActivity} plays the game. Run it with {@code mvn -B -Pexample test}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleMain {

    @Test
    public void run() throws Exception {
        // Started before anything else; the finally block stops it even when a step throws.
        GameBackendStandIn.start();
        try {
            Steps.print("backend stand-in on loopback, port " + GameBackendStandIn.port());
            // the game's backend knows the game, its secret, its app config and a translation
            GameBackendStandIn.addGame(ExampleActivity.GAME_ID, ExampleActivity.SECRET);
            // Stored under "main", the same name both SDKs initialize with.
            GameBackendStandIn.setAppConfig(ExampleActivity.GAME_ID, "main", "{\"Misc\":{\"rating\":2}}");
            GameBackendStandIn.TRANSLATIONS.put("en/hola", "hello");
            // the game's account server gave WeGamers' account its session key
            GameBackendStandIn.WG_SESSIONS.put("1001", "example-session");
            // the device binds WeGamers' service when the SDK asks for it
            ServiceController<WeGamersService> weGamers = Robolectric.buildService(WeGamersService.class).create();
            // Robolectric binds no service by itself; this hands the binder of the created
            // WeGamersService to any bindService call for that component.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), WeGamersService.class), weGamers.get().onBind(null));
            // setup() runs create, start and resume, which starts all three SDK chains.
            ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class).setup();
            // Waits at most 60 seconds; the result is printed and the test does not fail on a
            // timeout.
            Steps.print(Steps.await(() -> game.get().finished && game.get().garbelixFinished && game.get().weGamersFinished, 60) ? "all SDKs answered" : "timed out waiting for the SDKs");
            // Destroying the activity shuts WegamersSDK down before its service is destroyed.
            game.pause().stop().destroy();
            weGamers.destroy();
        } finally {
            GameBackendStandIn.stop();
            Steps.print("backend stand-in stopped");
        }
    }
}
