/*
 * Activity that shows a web app panel, started by showPanel with the wrapper stored under the
 * "data_wrapper" extra. BaseWebActivity calls its hooks. beforeInit checks the wrapper and may
 * send a notification launch back to the app's launch screen. afterInit routes repayment module
 * events to jsHandler. load fetches an SSO token asynchronously, and only once it arrives rewrites
 * the original URL with query parameters and runs the base load. Product queries and repay
 * requests from the page go to the repayment module, and their results come back through
 * jsHandler.
 */
package com.garbelix.webapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.operations.base.BaseWebActivity;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.IntentHelper;
import com.garbelix.operations.utils.JsonUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.tsh.bridge.OnBridgeRepaymentInitListener;
import com.garbelix.tsh.bridge.OnQueryProductsResultListener;
import com.garbelix.webapp.bean.CommonWebDataWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;

public class CommonWebAppController extends BaseWebActivity {
    private static final String TAG = "CommonWebViewController";

    @Override
    public void beforeInit() {
        // With no wrapper there is nothing to show, so the screen closes.
        if (getWrapper() == null) {
            LogUtils.e(TAG, "WebViewDataWrapper is null");
            finish();
        } else {
            if (CommonWebDataWrapper.SOURCE_NOTIFICATION.equals(getWrapper().getOpenSource())) {
                LogUtils.d(TAG, "WebViewDataWrapper source is notification");
                // For a notification launch, if the SDK is not initialized or no game id is
                // available, the screen starts the app's launch intent and closes itself. The game
                // id is what getFinalOriginalURL appends under flag bit 1.
                if (!OperationsSDK.sharedInstance().isInit() || TextUtils.isEmpty(CompatProxyManager.sharedInstance().getProxy().getGameId())) {
                    LogUtils.d(TAG, "WebViewDataWrapper source is notification, but gameId is empty");
                    startActivity(IntentHelper.getAppLaunchIntent(this));
                    finish();
                }
            }
        }
    }

    @Override
    public void afterInit() {
        // Each repayment callback is forwarded unchanged to jsHandler, so the page sees gateway,
        // repayment and purchase state changes.
        ModulesManager.repaymentModule().init(this, new OnBridgeRepaymentInitListener() {
            @Override
            public void onGatewayFailed(int code) {
                jsHandler.onGatewayFailed(code);
            }

            @Override
            public void onRepaymentFailed(int stateCode) {
                jsHandler.onRepaymentFailed(stateCode);
            }

            @Override
            public void onTransactionPurchaseFailed(int stateCode, int reason) {
                jsHandler.onTransactionPurchaseFailed(stateCode, reason);
            }

            @Override
            public void onTransactionPurchaseFinished() {
                jsHandler.onTransactionPurchaseFinished();
            }

            @Override
            public void onTransactionPurchasePurchased() {
                jsHandler.onTransactionPurchasePurchased();
            }

            @Override
            public void onTransactionPurchasePurchasing() {
                jsHandler.onTransactionPurchasePurchasing();
            }
        });
    }

    @Override
    public void load() {
        // The base load is held back until the token callback fires. It still runs when the token
        // is empty: the error is logged and the URL is built anyway.
        CompatProxyManager.sharedInstance().getProxy().getSSOTokenForWeb(new OperationsCompatProxy.GetWebSSOTokenListener() {
            @Override
            public void onComplete(String errorMessage, String ssoToken) {
                if(TextUtils.isEmpty(ssoToken)) {
                    LogUtils.e(TAG, "get web sso token error." + errorMessage);
                }
                setOriginalURL(getFinalOriginalURL(ssoToken));
                // The qualified super is needed because this runs inside an anonymous listener
                // class.
                CommonWebAppController.super.load();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to both the base class and the repayment module, so each can handle its
        // own request codes.
        super.onActivityResult(requestCode, resultCode, data);
        ModulesManager.repaymentModule().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onQueryProducts() {
        LogUtils.d(TAG, "onQueryProducts");
        ModulesManager.repaymentModule().onQueryProducts(new OnQueryProductsResultListener() {
            @Override
            public void onQueried(int code, JSONArray products, int recommendSubscriptionIndex) {
                // A null product list becomes an empty JSONArray, so jsHandler always receives an
                // array.
                if (products == null) {
                    products = new JSONArray();
                }
                jsHandler.onQueried(code, products, recommendSubscriptionIndex);
            }
        });
    }

    @Override
    public void onRepay(String productId) {
        LogUtils.d(TAG, "onRepay");
        ModulesManager.repaymentModule().onRepay(productId);
    }

    public static void showPanel(Activity context, CommonWebDataWrapper wrapper) {
        // The cast selects the Context overload. Without it, this method would call itself
        // endlessly.
        showPanel((Context) context, wrapper);
    }

    public static void showPanel(Context context, CommonWebDataWrapper wrapper) {
        Intent intent = new Intent(context, CommonWebAppController.class);
        // putExtra accepts the wrapper here only because CommonWebDataWrapper is Serializable or
        // Parcelable.
        intent.putExtra("data_wrapper", wrapper);
        context.startActivity(intent);
    }

    /**
     * Appends query parameters to the original URL. For example, "u" with repayment enabled,
     * payload {k:v}, no debug and flags 3 becomes "u?is_payable=1&payload=<encoded
     * JSON>&sso_token=T&game_id=G".
     */
    private String getFinalOriginalURL(String ssoToken) {
        String originalURL = getOriginalURL();

        // With no wrapper, the URL is returned untouched.
        if (getWrapper() == null) {
            return originalURL;
        }

        String gameId = CompatProxyManager.sharedInstance().getProxy().getGameId();

        StringBuilder builder = new StringBuilder(originalURL);
        // This check only picks the separator for is_payable. Because is_payable is always added,
        // every later parameter can safely start with "&".
        boolean hasQuerys = originalURL.contains("?");

        boolean isRepaymentEnable = ModulesManager.repaymentModule().isRepaymentEnable();
        if (isRepaymentEnable) {
            builder.append(hasQuerys ? "&" : "?");
            builder.append("is_payable=").append(1);
        } else {
            builder.append(hasQuerys ? "&" : "?");
            builder.append("is_payable=").append(0);
        }

        Map<String, String> payload = getWrapper().getPayload();
        if (payload != null && !payload.isEmpty()) {
            try {
                // The payload is serialized to JSON and URL-encoded so its characters cannot break
                // the query string. If encoding fails, the error is logged and the payload
                // parameter is omitted.
                String payloadStr = URLEncoder.encode(JsonUtils.map2JsonString(getWrapper().getPayload()), "UTF-8");
                builder.append("&").append("payload=").append(payloadStr);
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "URLEncoder.encode error: " + e.getMessage());
            }
        }

        if (OperationsSDKApplication.isDebug()) {
            builder.append("&debug=").append(1);
        }

        int flags = getWrapper().getFlags();
        // -1 returns before the bit checks, so neither sso_token nor game_id is appended, even
        // though -1 has every bit set.
        if (flags == -1) {
            LogUtils.d(TAG, "getFinalOriginalURL flags is -1");
            return builder.toString();
        }

        // bit 2: append the sso token
        if ((flags & 2) != 0) {
            builder.append("&sso_token=").append(ssoToken);
        }

        // bit 1: append the game id
        if ((flags & 1) != 0) {
            builder.append("&game_id=").append(gameId);
        }

        // 3 masks both bits. For example, flags 4 gives 0 here, so only the log line runs and no
        // parameter is added.
        if ((flags & 3) == 0) {
            LogUtils.d(TAG, "getFinalOriginalURL flags is not sso_token or game_id");
        }

        return builder.toString();
    }
}
