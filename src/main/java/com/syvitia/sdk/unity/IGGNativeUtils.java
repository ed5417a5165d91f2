/*
 * Static helpers that act on the current Unity activity: a reused toast, Google token fetches
 * passed to the proxy activity, and opening a URL in a viewer.
 */
package com.syvitia.sdk.unity;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class IGGNativeUtils {
    public interface GoogleAccountTokenListener{
        void onComplete(boolean success, String authCode);
    }

    /**
     * Shared across calls, so a new message replaces the text of the existing toast instead of
     * queuing another.
     */
    private static Toast toast = null;
    public static void showToast(final String msg) {
        // Posts to the UI thread, where the toast must be created and shown, since the caller may
        // be on another thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if(toast == null){
                    toast = Toast.makeText(UnityPlayer.currentActivity, msg, Toast.LENGTH_SHORT);
                }else{
                    toast.setText(msg);
                }
                toast.show();
            }
        });
    }

    public static void fetchGoogleTokenLegacy(GoogleAccountTokenListener listener){
        GetGoogleAccountTokenProxyActivity.fetchTokenLegacy(listener);
    }

    public static void fetchGoogleToken(GoogleAccountTokenListener listener){
        GetGoogleAccountTokenProxyActivity.fetchToken(listener);
    }


    public static void openBrowser(String url)
    {
        Uri uri = Uri.parse(url);
        // Hands the parsed URI to whichever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        UnityPlayer.currentActivity.startActivity(intent);
    }
}
