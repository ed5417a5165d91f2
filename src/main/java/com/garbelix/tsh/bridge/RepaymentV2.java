/*
 * Adapts the v2 repayment SDK interface IGPCRepaymentV2 to IBridgeRepayment, in the same way as
 * the v1 bridge but for an SDK whose exceptions report codes as strings. Each callback in init
 * parses the string code with Integer.parseInt before passing it to the bridge listener. When
 * parsing fails, the exception is logged and that callback is dropped. queryProducts turns
 * GPCProductV2 getters into the same JSON shape as v1. repay sends an anonymous item object that
 * carries only the requested id. destroy releases the SDK object and clears the field the other
 * methods check.
 */
package com.garbelix.tsh.bridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.util.LogUtils;
import com.garbelix.sdk.payment.GPCRepaymentCompatProxy;
import com.garbelix.sdk.payment.v2.bridge.GPCExceptionV2;
import com.garbelix.sdk.payment.v2.bridge.GPCProductV2;
import com.garbelix.sdk.payment.v2.bridge.GPCRepaymentItemV2;
import com.garbelix.sdk.payment.v2.bridge.IGPCRepaymentListenerV2;
import com.garbelix.sdk.payment.v2.bridge.IGPCRepaymentV2;
import com.garbelix.sdk.payment.v2.bridge.IQueryRepaymentProductsListenerV2;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepaymentV2 implements IBridgeRepayment {

    private static final String TAG = "RepaymentV2";

    /**
     * Null when the constructor argument is not an IGPCRepaymentV2, and after destroy.
     */
    private IGPCRepaymentV2 repayment = null;

    public RepaymentV2(Object object) {
        if (object instanceof IGPCRepaymentV2) {
            this.repayment = (IGPCRepaymentV2) object;
        }
    }

    @Override
    public void init(Activity activity, final OnBridgeRepaymentInitListener listener) {
        // A null listener ends init before any SDK listener or proxy is set up.
        if (listener == null) {
            LogUtils.e(TAG, "callback is null");
            return;
        }

        // Each failure callback turns the string code into an int; the purchase state callbacks
        // pass on with no arguments.
        IGPCRepaymentListenerV2 cp = new IGPCRepaymentListenerV2() {
            @Override
            public void onGatewayFailed(GPCExceptionV2 e, GPCRepaymentItemV2 gpcRepaymentItem) {
                // A non-numeric or null code makes parseInt throw, and the catch logs it and skips
                // the listener call. The same catch also absorbs anything the listener itself
                // throws.
                try {
                    int commCode = Integer.parseInt(e.getCode());
                    listener.onGatewayFailed(commCode);
                } catch (Exception ex) {
                    LogUtils.e(TAG, "", ex);
                }
            }

            @Override
            public void onRepaymentFailed(GPCExceptionV2 e, GPCRepaymentItemV2 gpcRepaymentItem) {
                try {
                    int commCode = Integer.parseInt(e.getCode());
                    listener.onRepaymentFailed(commCode);
                } catch (Exception ex) {
                    LogUtils.e(TAG, "", ex);
                }
            }

            @Override
            public void onTransactionPurchaseFailed(GPCExceptionV2 e, GPCRepaymentItemV2 gpcRepaymentItem) {
                int errorCode;
                // Same mapping as v1: "121004" on an occurred exception gives 100204, and every
                // other case gives 100202.
                if (e.isOccurred()) {
                    if (TextUtils.equals(e.getCode(), "121004")) {
                        errorCode = 100204;
                    } else {
                        errorCode = 100202;
                    }
                } else {
                    errorCode = 100202;
                }
                // errorCode is computed before parsing, so an unparsable code drops the whole
                // callback, mapped value included.
                try {
                    int commCode = Integer.parseInt(e.getCode());
                    listener.onTransactionPurchaseFailed(errorCode, commCode);
                } catch (Exception ex) {
                    LogUtils.e(TAG, "", ex);
                }
            }

            @Override
            public void onTransactionPurchaseFinished(GPCExceptionV2 gpcException, GPCRepaymentItemV2 gpcRepaymentItem) {
                listener.onTransactionPurchaseFinished();
            }

            @Override
            public void onTransactionPurchasePurchased(GPCExceptionV2 gpcException, GPCRepaymentItemV2 gpcRepaymentItem) {
                listener.onTransactionPurchasePurchased();
            }

            @Override
            public void onTransactionPurchasePurchasing(GPCExceptionV2 gpcException, GPCRepaymentItemV2 gpcRepaymentItem) {
                listener.onTransactionPurchasePurchasing();
            }
        };

        // getUserId is looked up through CompatProxyManager on every call, not fixed at init time.
        repayment.setRepaymentCompatProxy(new GPCRepaymentCompatProxy() {
            @Override
            public String getUserId() {
                return CompatProxyManager.sharedInstance().getProxy().getUserId();
            }
        });

        repayment.initialize(activity, cp);
    }

    @Override
    public void queryProducts(final OnQueryProductsResultListener listener) {
        // No SDK object means no query and no callback.
        if (repayment == null) {
            return;
        }

        IQueryRepaymentProductsListenerV2 cp = new IQueryRepaymentProductsListenerV2() {
            @Override
            public void onQueried(GPCExceptionV2 e, boolean suspend, List<GPCProductV2> products) {
                // The query runs even without a listener; the result is simply discarded.
                if (listener == null) {
                    return;
                }

                // 100102 by default, 100101 when isNone reports success, and 100103 whenever
                // suspend is true, whatever the exception says.
                int errorCode = 100102;
                if (e.isNone()) {
                    errorCode = 100101;
                }
                if (suspend) {
                    errorCode = 100103;
                }

                JSONArray array = new JSONArray();
                // Because the try covers the whole loop, a failure part way leaves the array
                // holding only the products already converted, and the listener is still called.
                try {
                    for (GPCProductV2 product : products) {
                        JSONObject object = new JSONObject();
                        object.put("id", product.getId());
                        object.put("currencyCode", product.getCurrencyCode());
                        // getPriceAmountMicros is stored unchanged, so consumers receive micro
                        // units.
                        object.put("price", product.getPriceAmountMicros());
                        object.put("currencySymbol", "");
                        array.put(object);
                    }
                } catch (Exception ex) {
                    LogUtils.e(TAG, "", ex);
                }
                // Unlike in init, the code is parsed here outside any try block.
                listener.onQueried(errorCode, array, Integer.parseInt(e.getCode()));
            }
        };
        repayment.queryProducts(cp);
    }

    @Override
    public void repay(final String itemId) {
        if (repayment == null) {
            return;
        }
        // The v2 repay call takes an interface, so an anonymous item is built. getId returns the
        // captured itemId, extras returns null and getQuantity returns 0.
        repayment.repay(new GPCRepaymentItemV2() {
            @Override
            public String getId() {
                return itemId;
            }

            @Override
            public Map<String, String> extras() {
                return null;
            }

            @Override
            public int getQuantity() {
                return 0;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (repayment == null) {
            return;
        }
        // Passes activity results on to the SDK unchanged.
        repayment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Intentionally empty; cleanup happens only in destroy.
     */
    @Override
    public void release() {

    }

    @Override
    public void destroy() {
        // After this, the null checks turn repay, queryProducts, onActivityResult and a second
        // destroy into no-ops.
        if (repayment != null) {
            repayment.destroy();
            this.repayment = null;
        }
    }
}
