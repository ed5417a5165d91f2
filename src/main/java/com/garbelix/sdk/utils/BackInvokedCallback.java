/*
 * Registers a back-gesture callback with the window's dispatcher on Android 13 (API 33) and later,
 * forwarding each back event to the handler. onCreate registers it and onDestroy unregisters it,
 * so the two must be called in pairs; below API 33 both do nothing.
 */
package com.garbelix.sdk.utils;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public class BackInvokedCallback {

    private final OnBackInvokedDispatcher dispatcher;
    private final BackInvokeHandler handler;
    /**
     * Assigned only by onCreate on API 33 and later; null otherwise, which onDestroy checks.
     */
    private OnBackInvokedCallback onBackInvokedCallback;

    public BackInvokedCallback(final OnBackInvokedDispatcher dispatcher, final BackInvokeHandler handler) {
        this.dispatcher = dispatcher;
        this.handler = handler;
    }

    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback = () -> {
                if (handler != null) {
                    handler.onBackInvoke();
                }
            };
            if (dispatcher != null) {
                // PRIORITY_DEFAULT puts this callback in the ordinary priority band for the back
                // event.
                dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback);
            }
        }
    }

    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Skips unregistering when onCreate never built a callback or no dispatcher was given.
            if (onBackInvokedCallback != null && dispatcher != null) {
                dispatcher.unregisterOnBackInvokedCallback(onBackInvokedCallback);
            }
        }
    }

    public interface BackInvokeHandler {
        void onBackInvoke();
    }

}
