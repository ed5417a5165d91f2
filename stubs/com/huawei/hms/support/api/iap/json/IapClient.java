/*
 * Stand-in for HMS IAP's IapClient (com.huawei.hms.support.api.iap.json; Huawei's own
 * repository), with the members this project calls. No HMS Core is reachable here, so it plays
 * the store unpaid: nobody is signed in to a HUAWEI ID (calls fail with 60050), the catalogue is
 * empty and nothing is owned, unless a test's own calls say otherwise through the test hooks
 * (setSignedInForTest, addSkuDetailForTest, resetForTest). A purchase happens on HMS's payment
 * screen; its result intent (returnCode, inAppPurchaseData, inAppDataSignature extras) is what
 * getBuyResultInfoFromIntent reads, and a paid one is owned until consumed.
 */
package com.huawei.hms.support.api.iap.json;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.iap.ConsumePurchaseReq;
import com.huawei.hms.support.api.entity.iap.GetBuyIntentReq;
import com.huawei.hms.support.api.entity.iap.GetBuyIntentWithPriceReq;
import com.huawei.hms.support.api.entity.iap.GetPurchaseReq;
import com.huawei.hms.support.api.entity.iap.SkuDetail;
import com.huawei.hms.support.api.entity.iap.SkuDetailReq;
import com.huawei.hms.support.api.iap.BuyResultInfo;
import com.huawei.hms.support.api.iap.ConsumePurchaseResult;
import com.huawei.hms.support.api.iap.GetBuyIntentResult;
import com.huawei.hms.support.api.iap.GetPurchasesResult;
import com.huawei.hms.support.api.iap.IsBillingSupportedResult;
import com.huawei.hms.support.api.iap.SkuDetailResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class IapClient {

    private static final int ORDER_STATE_SUCCESS = 0;
    private static final int ORDER_STATE_CANCEL = 60000;
    private static final int ORDER_HWID_NOT_LOGIN = 60050;
    private static final int ORDER_PRODUCT_OWNED = 60051;
    private static final int ORDER_PRODUCT_NOT_OWNED = 60052;
    private static final int ORDER_PRODUCT_NOT_EXIST = 60003;

    private static final String ACTION_PAY = "com.huawei.hms.iap.PAY";
    private static final String HMS_PACKAGE = "com.huawei.hwid";

    // HMS as this stand-in sees it; only the test hooks and paid results change it.
    private static boolean sSignedIn;
    /**
     * Static, so every IapClient and every test in the process share one store, and products or
     * purchases left by one test carry into the next unless resetForTest runs between them; the
     * real client gets this state from HMS Core instead.
     */
    private static final List<SkuDetail> sCatalogue = new ArrayList<>();
    private static final List<BuyResultInfo> sOwned = new ArrayList<>();

    /** Test hook: whether a HUAWEI ID is signed in. */
    public static synchronized void setSignedInForTest(boolean signedIn) {
        sSignedIn = signedIn;
    }

    /** Test hook: puts a product into the store's catalogue. */
    public static synchronized void addSkuDetailForTest(SkuDetail skuDetail) {
        sCatalogue.add(skuDetail);
    }

    /** Test hook: signed out, empty catalogue, nothing owned. */
    public static synchronized void resetForTest() {
        sSignedIn = false;
        sCatalogue.clear();
        sOwned.clear();
    }

    private final Activity mActivity;

    IapClient(Activity activity) {
        mActivity = activity;
    }

    public Task<IsBillingSupportedResult> isBillingSupported() {
        synchronized (IapClient.class) {
            if (!sSignedIn) {
                return failure(ORDER_HWID_NOT_LOGIN);
            }
            return Tasks.fromResult(new IsBillingSupportedResult(new Status(ORDER_STATE_SUCCESS, null)));
        }
    }

    public Task<SkuDetailResult> getSkuDetail(SkuDetailReq req) {
        synchronized (IapClient.class) {
            if (!sSignedIn) {
                return failure(ORDER_HWID_NOT_LOGIN);
            }
            List<SkuDetail> found = new ArrayList<>();
            for (SkuDetail detail : sCatalogue) {
                if (req.skuIds != null && req.skuIds.contains(detail.productId) && detail.priceType == req.priceType) {
                    found.add(detail);
                }
            }
            return Tasks.fromResult(new SkuDetailResult(found));
        }
    }

    public Task<GetBuyIntentResult> getBuyIntent(GetBuyIntentReq req) {
        synchronized (IapClient.class) {
            if (!sSignedIn) {
                return failure(ORDER_HWID_NOT_LOGIN);
            }
            boolean listed = false;
            for (SkuDetail detail : sCatalogue) {
                listed |= detail.productId.equals(req.productId) && detail.priceType == req.priceType;
            }
            if (!listed) {
                return failure(ORDER_PRODUCT_NOT_EXIST);
            }
            if (req.priceType != 2 && findOwned(req.productId, "productId") != null) {
                return failure(ORDER_PRODUCT_OWNED);
            }
            return Tasks.fromResult(new GetBuyIntentResult(payScreen(req.productId), null, null));
        }
    }

    public Task<GetBuyIntentResult> getBuyIntentWithPrice(GetBuyIntentWithPriceReq req) {
        synchronized (IapClient.class) {
            if (!sSignedIn) {
                return failure(ORDER_HWID_NOT_LOGIN);
            }
            // Only productId is used here; the amount, currency, country and other request fields
            // are ignored, and no catalogue or ownership check is made, whereas the real call
            // places an order for the given amount.
            return Tasks.fromResult(new GetBuyIntentResult(payScreen(req.productId), null, null));
        }
    }

    /** Reads the payment screen's result; a paid purchase becomes owned. */
    public BuyResultInfo getBuyResultInfoFromIntent(Intent data) {
        BuyResultInfo info = new BuyResultInfo();
        info.setReturnCode(data.getIntExtra("returnCode", ORDER_STATE_CANCEL));
        info.setInAppPurchaseData(data.getStringExtra("inAppPurchaseData"));
        info.setInAppDataSignature(data.getStringExtra("inAppDataSignature"));
        // Ownership starts only when the app passes the result intent to this method, whereas with
        // HMS a paid purchase is owned by the account whether or not the app reads the result.
        if (info.getReturnCode() == ORDER_STATE_SUCCESS && info.getInAppPurchaseData() != null) {
            synchronized (IapClient.class) {
                sOwned.add(info);
            }
        }
        return info;
    }

    public Task<GetPurchasesResult> getPurchases(GetPurchaseReq req) {
        synchronized (IapClient.class) {
            if (!sSignedIn) {
                return failure(ORDER_HWID_NOT_LOGIN);
            }
            List<String> items = new ArrayList<>();
            List<String> data = new ArrayList<>();
            List<String> signatures = new ArrayList<>();
            for (BuyResultInfo info : sOwned) {
                JSONObject json = json(info);
                if (json.optInt("kind") == req.priceType) {
                    items.add(json.optString("productId"));
                    data.add(info.getInAppPurchaseData());
                    signatures.add(info.getInAppDataSignature());
                }
            }
            return Tasks.fromResult(new GetPurchasesResult(items, data, signatures));
        }
    }

    public Task<ConsumePurchaseResult> consumePurchase(ConsumePurchaseReq req) {
        synchronized (IapClient.class) {
            if (!sSignedIn) {
                return failure(ORDER_HWID_NOT_LOGIN);
            }
            BuyResultInfo owned = findOwned(req.purchaseToken, "purchaseToken");
            if (owned == null) {
                return failure(ORDER_PRODUCT_NOT_OWNED);
            }
            sOwned.remove(owned);
            return Tasks.fromResult(new ConsumePurchaseResult(owned.getInAppPurchaseData()));
        }
    }

    private Status payScreen(String productId) {
        Intent pay = new Intent(ACTION_PAY).setPackage(HMS_PACKAGE).putExtra("productId", productId);
        return new Status(ORDER_STATE_SUCCESS,
                PendingIntent.getActivity(mActivity, 0, pay, PendingIntent.FLAG_IMMUTABLE));
    }

    private static <T> Task<T> failure(int statusCode) {
        return Tasks.fromException(new IapApiException(new Status(statusCode, null)));
    }

    private static BuyResultInfo findOwned(String value, String key) {
        for (BuyResultInfo info : sOwned) {
            if (json(info).optString(key).equals(value)) {
                return info;
            }
        }
        return null;
    }

    private static JSONObject json(BuyResultInfo info) {
        try {
            return new JSONObject(info.getInAppPurchaseData());
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
