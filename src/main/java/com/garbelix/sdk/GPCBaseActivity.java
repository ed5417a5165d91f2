/*
 * Base activity that applies the SDK's current locale to its context and sends the back action
 * through one overridable hook. Subclasses override handleOnBackPressed to return true when they
 * consume back. Otherwise the older onBackPressed path falls through to the platform. On API 33
 * and later, a registered BackInvokedCallback finishes the activity instead.
 */
package com.garbelix.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.sdk.utils.BackInvokedCallback;
import com.garbelix.sdk.utils.common.LanguageUtils;
import com.garbelix.util.LogUtils;

public class GPCBaseActivity extends Activity {
    private static final String TAG = "GPCBaseActivity";
    protected Context context;
    private BackInvokedCallback backInvokedCallback;

    @Override
    public void attachBaseContext(Context newBase) {
        // If attaching the language fails, the activity falls back to the unwrapped base, and
        // context stays null when attachLanguages itself threw.
        try {
            this.context = LanguageUtils.attachLanguages(newBase, GPCI18NHelper.getLocaleByCurrentI18NItem());
            super.attachBaseContext(this.context);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onBackPressed() {
        if (!handleOnBackPressed()) {
            super.onBackPressed();
        }
    }

    public boolean handleOnBackPressed() {
        return false;
    }

    public boolean isDark() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is registered only on API 33+, and onDestroy uses the same check, so it is
        // released only on versions where onCreate created it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backInvokedCallback = new BackInvokedCallback(getOnBackInvokedDispatcher(), new BackInvokedCallback.BackInvokeHandler() {
                @Override
                public void onBackInvoke() {
                    if (!GPCBaseActivity.this.handleOnBackPressed()) {
                        GPCBaseActivity.this.finish();
                    }
                }
            });
            backInvokedCallback.onCreate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backInvokedCallback.onDestroy();
        }
    }
}
