/*
 * Builds the RuStore billing manager for the payment flow and holds its theme setting. create uses
 * a ManagerCreator installed through setManagerCreator when one is set, otherwise the default
 * RuStoreBillingManagerImpl, and reads the manager's RuStore version before returning it. Any
 * failure, including a missing channel module class, is rethrown as IllegalStateException, so
 * callers get either a manager or an exception, never null.
 */
package com.garbelix.sdk.payment.flow.client.rustore;

import android.app.Activity;

import com.garbelix.sdk.channel.rustore.RuStoreBillingConfig;
import com.garbelix.sdk.channel.rustore.RuStoreBillingManager;
import com.garbelix.sdk.channel.rustore.RuStoreBillingManagerImpl;
import com.garbelix.util.LogUtils;

public class RuStoreBillingManagerFactory {
    public static final String TAG = "RuStoreBillingManagerFactory";
    public static final int RUSTORE_THEME_LIGHT = 0;
    public static final int RUSTORE_THEME_DARK = 1;
    /**
     * Static and public, shared by every caller; assigning it directly skips the logging in
     * setManagerCreator.
     */
    public static ManagerCreator mManagerCreator;

    public static RuStoreBillingManager create(Activity activity, RuStoreBillingManager.BillingUpdatesListener listener) {
        try {
            RuStoreBillingManager billingManager;
            if (mManagerCreator != null) {
                LogUtils.i(TAG, "Create RuStore billing manager with configured creator.");
                billingManager = mManagerCreator.create(activity, listener);
            } else {
                LogUtils.i(TAG, "Create default RuStore billing manager.");
                billingManager = new RuStoreBillingManagerImpl(activity, listener);
            }
            // The version call is inside the try, so its errors are wrapped too; a null manager
            // from a creator fails here with a NullPointerException, which becomes an
            // IllegalStateException.
            LogUtils.i(TAG, "Create RuStore billing manager success, version:" + billingManager.getRuStoreVersion());
            return billingManager;
        } catch (NoClassDefFoundError error) {
            LogUtils.e(TAG, "No RuStore channel SDK module found.", error);
            throw new IllegalStateException("No RuStore channel SDK module found.", error);
        } catch (Throwable throwable) {
            LogUtils.e(TAG, "Create RuStore billing manager failed.", throwable);
            throw new IllegalStateException("Create RuStore billing manager failed.", throwable);
        }
    }

    public static void setManagerCreator(ManagerCreator creator) {
        mManagerCreator = creator;
        LogUtils.i(TAG, "Set RuStore billing manager creator:" + creator);
    }

    public static void clearManagerCreator() {
        mManagerCreator = null;
        LogUtils.i(TAG, "Clear configured RuStore billing manager creator.");
    }

    public static void setTheme(int theme) {
        // Only RUSTORE_THEME_LIGHT and RUSTORE_THEME_DARK are accepted; any other value, such as
        // 2, is logged and stored as light.
        if (theme == 0 || theme == 1) {
            RuStoreBillingConfig.setTheme(theme);
        } else {
            LogUtils.w(TAG, "Unsupported RuStore theme:" + theme + ", use light theme.");
            RuStoreBillingConfig.setTheme(0);
        }
    }

    public static int getTheme() {
        // The theme is stored in RuStoreBillingConfig, not in this class.
        return RuStoreBillingConfig.getTheme();
    }

    /**
     * Plugged in through setManagerCreator, it receives the same arguments as create.
     */
    public interface ManagerCreator {
        RuStoreBillingManager create(Activity activity, RuStoreBillingManager.BillingUpdatesListener listener);
    }
}
