package example.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * Prints each step's result and waits for the SDKs' callbacks, running the main looper meanwhile.
 */
final class Steps {
    private Steps() {
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }

    /** Waits up to {@code seconds} for {@code done} to hold, idling the main looper. */
    static boolean await(java.util.function.BooleanSupplier done, int seconds) {
        // The long literal keeps seconds * 1000 from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper run only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and gives up as not done.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // Checked once more, so a condition met just at the deadline still counts.
        return done.getAsBoolean();
    }
}
