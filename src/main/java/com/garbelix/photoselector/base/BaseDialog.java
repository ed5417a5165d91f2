package com.garbelix.photoselector.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.app.Dialog;

import com.garbelix.photoselector.util.BackInvokedCallback;

/**
 * Dialog twin of BaseActivity: back presses reach handleOnBackPressed on every API level.
 */
public class BaseDialog extends Dialog {
    private BackInvokedCallback backInvokedCallback;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Registered while shown (API 33 and up), since a dismissed dialog may be shown again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // From API 33 the dispatcher callback receives back; onBackPressed below covers lower
        // levels.
        if (Build.VERSION.SDK_INT >= 33) {
            backInvokedCallback = new BackInvokedCallback(getOnBackInvokedDispatcher(), new BackInvokedCallback.BackInvokeHandler() {
                @Override
                public void onBackInvoke() {
                    if (!handleOnBackPressed()) {
                        // Calls Dialog's own onBackPressed, not the override, so
                        // handleOnBackPressed is not asked twice.
                        BaseDialog.super.onBackPressed();
                    }
                }
            });
            backInvokedCallback.onCreate();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (backInvokedCallback != null) {
            // Dropped on stop so a hidden dialog holds no callback; onStart makes a fresh one when
            // it shows again.
            backInvokedCallback.onDestroy();
            backInvokedCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (!handleOnBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Return true when the subclass consumed the back event; false lets the dialog close.
     */
    protected boolean handleOnBackPressed() {
        return false;
    }
}
