/*
 * Static helpers that Unity calls through the current Unity activity: showing a toast, opening a
 * URL, and starting either Google token fetch in the proxy activity. The listener interface
 * declared here is how a fetch reports its result.
 */
package com.garbelix.sdk.unity;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class IGGNativeUtils {

    /**
     * One Toast is reused, so a new message replaces the shown text instead of queuing another
     * toast.
     */
    private static Toast toast;

    public static void showToast(final String message) {
        // Toasts must be built and shown on the UI thread, and Unity may call this from its own
        // thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                        toast = Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT);
                } else {
                        toast.setText(message);
                }
                        toast.show();
            }
        });
    }

    public static void fetchGoogleTokenLegacy(GoogleAccountTokenListener googleAccountTokenListener) {
        GetGoogleAccountTokenProxyActivity.fetchTokenLegacy(googleAccountTokenListener);
    }

    public static void fetchGoogleToken(GoogleAccountTokenListener googleAccountTokenListener) {
        GetGoogleAccountTokenProxyActivity.fetchToken(googleAccountTokenListener);
    }

    public static void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        // ACTION_VIEW lets the system pick a handler, for example a browser for an http URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Called once per fetch: true with a non-empty token, or false with "".
     */
    public interface GoogleAccountTokenListener {
        void onComplete(boolean success, String token);
    }

}
