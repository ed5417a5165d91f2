package example.host;

import backend.GameBackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        GameBackendStandIn.start();
        try {
            Steps.print("backend stand-in on loopback, port " + GameBackendStandIn.port());
            Robolectric.buildActivity(ExampleActivity.class).setup().pause().stop().destroy();
        } finally {
            GameBackendStandIn.stop();
            Steps.print("backend stand-in stopped");
        }
    }
}
