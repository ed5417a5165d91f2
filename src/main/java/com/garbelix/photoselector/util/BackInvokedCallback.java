/*
 * Hooks a handler into the platform back-gesture dispatcher on API 33 and above, and does nothing
 * on older versions. onCreate builds one callback that forwards each back event to the handler and
 * registers it at default priority. onDestroy unregisters that same instance, so the two calls are
 * meant to be paired in that order.
 */
package com.garbelix.photoselector.util;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public class BackInvokedCallback {
    private final OnBackInvokedDispatcher dispatcher;
    private final BackInvokeHandler handler;
    private OnBackInvokedCallback onBackInvokedCallback;

    public BackInvokedCallback(OnBackInvokedDispatcher dispatcher, BackInvokeHandler handler) {
        this.dispatcher = dispatcher;
        this.handler = handler;
    }

    public void onCreate() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback = () -> {
                if(handler != null)
                    handler.onBackInvoke();
            };
            if(dispatcher != null)
                dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback);
        }
    }

    public void onDestroy() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // If onCreate never ran, the field is still null and nothing is unregistered.
            if (onBackInvokedCallback != null) {
                if(dispatcher != null)
                    dispatcher.unregisterOnBackInvokedCallback(onBackInvokedCallback);
            }
        }
    }

    public interface BackInvokeHandler {
        void onBackInvoke();
    }
}
