/*
 * Stand-in for IapClient of HMS IAP 4 (com.huawei.hms:iap, served from Huawei's own repository, not Maven Central), with the members this
 * project calls. No HMS Core is reachable here, so it plays the store unpaid: nobody is signed in
 * to a HUAWEI ID (calls fail with 60050), the catalogue is empty and nothing is owned, unless a
 * test's own calls say otherwise through the test hooks (setSignedInForTest,
 * addProductInfoForTest, resetForTest). A purchase happens on HMS's payment screen; its result
 * intent (returnCode, inAppPurchaseData, inAppDataSignature extras) is what
 * parsePurchaseResultInfoFromIntent reads, and a paid one is owned until consumed.
 */
package com.huawei.hms.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class IapClient {

    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
        int IN_APP_NONCONSUMABLE = 1;
        int IN_APP_SUBSCRIPTION = 2;
    }

    private static final String ACTION_PAY = "com.huawei.hms.iap.PAY";
    private static final String HMS_PACKAGE = "com.huawei.hwid";

    // HMS as this stand-in sees it; only the test hooks and paid results change it.
    private static boolean sSignedIn;
    private static final List<ProductInfo> sCatalogue = new ArrayList<>();
    private static final List<PurchaseResultInfo> sOwned = new ArrayList<>();

    /** Test hook: whether a HUAWEI ID is signed in. */
    public static synchronized void setSignedInForTest(boolean signedIn) {
        sSignedIn = signedIn;
    }

    /** Test hook: puts a product into the store's catalogue. */
    public static synchronized void addProductInfoForTest(ProductInfo productInfo) {
        sCatalogue.add(productInfo);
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

    /**
     * Fails here only when signed out, with 60050; the library's call also fails for other
     * reasons, such as an unsupported account area (60054).
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        synchronized (IapClient.class) {
            if (!sSignedIn) {
                return failure(OrderStatusCode.ORDER_HWID_NOT_LOGIN);
            }
            return Tasks.fromResult(new IsEnvReadyResult(OrderStatusCode.ORDER_STATE_SUCCESS));
        }
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        synchronized (IapClient.class) {
            if (!sSignedIn) {
                return failure(OrderStatusCode.ORDER_HWID_NOT_LOGIN);
            }
            List<ProductInfo> found = new ArrayList<>();
            for (ProductInfo info : sCatalogue) {
                if (req.getProductIds().contains(info.getProductId()) && info.getPriceType() == req.getPriceType()) {
                    found.add(info);
                }
            }
            return Tasks.fromResult(new ProductInfoResult(found));
        }
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        synchronized (IapClient.class) {
            if (!sSignedIn) {
                return failure(OrderStatusCode.ORDER_HWID_NOT_LOGIN);
            }
            boolean listed = false;
            for (ProductInfo info : sCatalogue) {
                listed |= info.getProductId().equals(req.getProductId()) && info.getPriceType() == req.getPriceType();
            }
            if (!listed) {
                return failure(OrderStatusCode.ORDER_PRODUCT_NOT_EXIST);
            }
            if (req.getPriceType() != PriceType.IN_APP_SUBSCRIPTION && findOwned(req.getProductId(), "productId") != null) {
                return failure(OrderStatusCode.ORDER_PRODUCT_OWNED);
            }
            Intent pay = new Intent(ACTION_PAY).setPackage(HMS_PACKAGE).putExtra("productId", req.getProductId())
                    .putExtra("developerPayload", req.getDeveloperPayload());
            return Tasks.fromResult(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS,
                    PendingIntent.getActivity(mActivity, 0, pay, PendingIntent.FLAG_IMMUTABLE))));
        }
    }

    /** Reads the payment screen's result; a paid purchase becomes owned. */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        PurchaseResultInfo info = new PurchaseResultInfo(data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_CANCEL),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
        // Ownership starts here only when a result is parsed; with the library, HMS records a paid
        // purchase itself, whether or not this is called.
        if (info.getReturnCode() == OrderStatusCode.ORDER_STATE_SUCCESS && info.getInAppPurchaseData() != null) {
            synchronized (IapClient.class) {
                sOwned.add(info);
            }
        }
        return info;
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        synchronized (IapClient.class) {
            if (!sSignedIn) {
                return failure(OrderStatusCode.ORDER_HWID_NOT_LOGIN);
            }
            List<String> data = new ArrayList<>();
            List<String> signatures = new ArrayList<>();
            for (PurchaseResultInfo info : sOwned) {
                if (json(info).optInt("kind") == req.getPriceType()) {
                    data.add(info.getInAppPurchaseData());
                    signatures.add(info.getInAppDataSignature());
                }
            }
            return Tasks.fromResult(new OwnedPurchasesResult(data, signatures));
        }
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (IapClient.class) {
            if (!sSignedIn) {
                return failure(OrderStatusCode.ORDER_HWID_NOT_LOGIN);
            }
            PurchaseResultInfo owned = findOwned(req.getPurchaseToken(), "purchaseToken");
            if (owned == null) {
                return failure(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED);
            }
            sOwned.remove(owned);
            return Tasks.fromResult(new ConsumeOwnedPurchaseResult(OrderStatusCode.ORDER_STATE_SUCCESS));
        }
    }

    private static <T> Task<T> failure(int statusCode) {
        return Tasks.fromException(new IapApiException(new Status(statusCode, null)));
    }

    private static PurchaseResultInfo findOwned(String value, String key) {
        for (PurchaseResultInfo info : sOwned) {
            if (json(info).optString(key).equals(value)) {
                return info;
            }
        }
        return null;
    }

    private static JSONObject json(PurchaseResultInfo info) {
        try {
            return new JSONObject(info.getInAppPurchaseData());
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
