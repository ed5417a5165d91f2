package com.garbelix.tsh.bridge;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.payment.IGPCRepayment;
import com.garbelix.util.LogUtils;

import org.json.JSONArray;

/**
 * Shared by the ticket pages and the Operations SDK pages: holds the game's registered repayment,
 * wrapped for the bridge, and the page's init listener.
 */
public class GPCBridgeDispatcher {

    private static final String TAG = "GPCBridgeDispatcher";

    /**
     * Query answer when no repayment is registered.
     */
    public static final int CODE_QUERY_FAILED = 100102;

    /**
     * One per process, created on the first sharedInstance call under the class lock.
     */
    private static GPCBridgeDispatcher sInstance;

    private IBridgeRepayment repayment;
    /**
     * Set once a page's init has initialised the registered repayment; only then can it be queried.
     */
    boolean repaymentInitialized;
    private final GPCFraudRepayment fraudRepayment = new GPCFraudRepayment(this);

    public static synchronized GPCBridgeDispatcher sharedInstance() {
        if (sInstance == null) {
            sInstance = new GPCBridgeDispatcher();
        }
        return sInstance;
    }

    /**
     * repayment is the game's repayment object; a new one replaces (and destroys) the one before.
     */
    public void registerRepayment(Object repayment) {
        LogUtils.i(TAG, "registerRepayment:" + repayment);
        if (this.repayment != null) {
            this.repayment.destroy();
        }
        // An object of neither known type wraps to null, which leaves no repayment registered.
        this.repayment = wrap(repayment);
        // A new repayment starts uninitialised, so GPCFraudRepayment skips queries until init runs
        // on it.
        this.repaymentInitialized = false;
    }

    private IBridgeRepayment wrap(Object repayment) {
        // Checked first, so an object implementing both interfaces is used as is rather than
        // wrapped in RepaymentV1.
        if (repayment instanceof IBridgeRepayment) {
            return (IBridgeRepayment) repayment;
        }
        if (repayment instanceof IGPCRepayment) {
            return new RepaymentV1(repayment);
        }
        return null;
    }

    public boolean isRepaymentEnable() {
        return repayment != null;
    }

    public GPCFraudRepayment getGPCFraudRepayment() {
        return fraudRepayment;
    }

    public void init(Activity activity, OnBridgeRepaymentInitListener listener) {
        // Without a repayment the listener is never called and the flag keeps its value.
        if (repayment == null) {
            LogUtils.w(TAG, "init: no repayment registered");
            return;
        }
        repayment.init(activity, listener);
        // Set as soon as init returns. It does not wait for the listener to report.
        repaymentInitialized = true;
    }

    /**
     * Without a registered repayment the listener gets a failed query with no products.
     */
    public void onQueryProducts(OnQueryProductsResultListener listener) {
        if (repayment == null) {
            LogUtils.w(TAG, "onQueryProducts: no repayment registered");
            if (listener != null) {
                listener.onQueried(CODE_QUERY_FAILED, new JSONArray(), 0);
            }
            return;
        }
        repayment.queryProducts(listener);
    }

    public void onRepay(String productId) {
        if (repayment == null) {
            LogUtils.w(TAG, "onRepay: no repayment registered");
            return;
        }
        repayment.repay(productId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (repayment != null) {
            repayment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void destroy() {
        if (repayment != null) {
            repayment.destroy();
            // After this, isRepaymentEnable is false until registerRepayment is called again.
            repayment = null;
        }
    }
}
