/*
 * Adapts an IGPCRepayment object to the IBridgeRepayment interface by wrapping the bridge
 * listeners in SDK listeners and turning SDK results into plain integer codes and JSON. init
 * registers a listener that passes each purchase event on and installs a proxy that supplies the
 * user id. queryProducts turns the SDK product list into a JSONArray along with a status code.
 * repay, onActivityResult and destroy hand off directly to the wrapped object, and all of them
 * share the repayment field as their only state.
 */
package com.garbelix.tsh.bridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.util.LogUtils;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.GPCRepaymentCompatProxy;
import com.garbelix.sdk.payment.IGPCRepayment;
import com.syvitia.sdk.payment.bean.IGGProduct;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;
import com.garbelix.sdk.payment.listener.IGPCRepaymentListener;
import com.garbelix.sdk.payment.listener.IQueryRepaymentProductsListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepaymentV1 implements IBridgeRepayment {

    private static final String TAG = "RepaymentV1";

    /**
     * Stays null when the constructor argument has the wrong type, and is set back to null by
     * destroy; every method except release checks it before use.
     */
    private IGPCRepayment repayment = null;

    /**
     * Any object that is not an IGPCRepayment leaves repayment null; every method then
     * returns without doing anything.
     */
    public RepaymentV1(Object object) {
        if (object instanceof IGPCRepayment) {
            this.repayment = (IGPCRepayment) object;
        }
    }

    @Override
    public void init(Activity activity, final OnBridgeRepaymentInitListener listener) {
        // Without a listener there is nothing to report to, so the SDK is neither configured nor
        // initialised.
        if (listener == null) {
            LogUtils.e(TAG, "callback is null");
            return;
        }

        // Each SDK callback is passed on to the bridge listener and the repayment item argument is
        // dropped; failures carry only the exception's integer code.
        IGPCRepaymentListener cp = new IGPCRepaymentListener() {
            @Override
            public void onGatewayFailed(GPCException gpcException, IGGRepaymentItem gpcRepaymentItem) {
                listener.onGatewayFailed(gpcException.getCodeInteger());
            }

            @Override
            public void onRepaymentFailed(GPCException gpcException, IGGRepaymentItem gpcRepaymentItem) {
                listener.onRepaymentFailed(gpcException.getCodeInteger());
            }

            @Override
            public void onTransactionPurchaseFailed(GPCException gpcException, IGGRepaymentItem gpcRepaymentItem) {
                int errorCode;
                // Trace: occurred with code "121004" gives 100204; occurred with any other code,
                // or not occurred, gives 100202. TextUtils.equals treats a null code as unequal
                // instead of throwing.
                if (gpcException.isOccurred()) {
                    if (TextUtils.equals(gpcException.getCode(), "121004")) {
                        errorCode = 100204;
                    } else {
                        errorCode = 100202;
                    }
                } else {
                    errorCode = 100202;
                }
                // The raw SDK code travels as the second argument next to the mapped errorCode.
                listener.onTransactionPurchaseFailed(errorCode, gpcException.getCodeInteger());
            }

            @Override
            public void onTransactionPurchaseFinished(GPCException gpcException, IGGRepaymentItem gpcRepaymentItem) {
                listener.onTransactionPurchaseFinished();
            }

            @Override
            public void onTransactionPurchasePurchased(GPCException gpcException, IGGRepaymentItem gpcRepaymentItem) {
                listener.onTransactionPurchasePurchased();
            }

            @Override
            public void onTransactionPurchasePurchasing(GPCException gpcException, IGGRepaymentItem gpcRepaymentItem) {
                listener.onTransactionPurchasePurchasing();
            }
        };

        if (repayment == null) {
            return;
        }

        // The user id is looked up through CompatProxyManager each time getUserId is called, so it
        // reflects the current proxy rather than a value captured at init.
        repayment.setRepaymentCompatProxy(new GPCRepaymentCompatProxy() {
            @Override
            public String getUserId() {
                return CompatProxyManager.sharedInstance().getProxy().getUserId();
            }
        });

        // Like the other methods, init returns early when repayment is null.
        repayment.initialize(activity, cp);
    }

    @Override
    public void queryProducts(final OnQueryProductsResultListener listener) {
        // With no SDK object the listener is never called back.
        if (repayment == null) {
            return;
        }

        IQueryRepaymentProductsListener cp = new IQueryRepaymentProductsListener() {
            @Override
            public void onQueried(GPCException gpcException, boolean suspend, List<IGGProduct> products) {
                // The listener is checked only when the result arrives, so the query itself still
                // runs with a null listener.
                if (listener == null) {
                    return;
                }

                // Precedence: start at 100102, success (isNone) gives 100101, and suspend
                // overrides both. Example: isNone true and suspend true gives 100103.
                int errorCode = 100102;
                if (gpcException.isNone()) {
                    errorCode = 100101;
                }
                if (suspend) {
                    errorCode = 100103;
                }

                JSONArray array = new JSONArray();
                // One try wraps the whole loop, so an exception stops the conversion early and the
                // listener still gets the objects added before it.
                try {
                    for (IGGProduct product : products) {
                        JSONObject object = new JSONObject();
                        object.put("id", product.id);
                        object.put("currencyCode", product.currencyCode);
                        // The price is passed in micro units as the SDK reports it, with no
                        // conversion to a decimal amount.
                        object.put("price", product.priceAmountMicros);
                        object.put("currencySymbol", "");
                        array.put(object);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
                listener.onQueried(errorCode, array, gpcException.getCodeInteger());
            }
        };
        repayment.queryProducts(cp);
    }

    @Override
    public void repay(String itemId) {
        if (repayment == null) {
            return;
        }
        // Only the id is filled in; other item fields keep their defaults.
        IGGRepaymentItem item = new IGGRepaymentItem();
        item.id = itemId;
        repayment.repay(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (repayment == null) {
            return;
        }
        // Forwarded so the SDK can handle results from the activities it started.
        repayment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * No-op; resources are given up only through destroy.
     */
    @Override
    public void release() {

    }

    @Override
    public void destroy() {
        // Clearing the field makes a repeat destroy, and every later call except init, return
        // without effect.
        if (repayment != null) {
            repayment.destroy();
            this.repayment = null;
        }
    }
}
