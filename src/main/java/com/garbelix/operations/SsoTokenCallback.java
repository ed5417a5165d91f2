package com.garbelix.operations;

import android.app.Activity;
import android.text.TextUtils;

import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.listener.ContactCustomerServiceListener;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

import java.util.Map;

/**
 * Second step of contactCustomerService: customer service needs a signed-in user, so the panel
 * opens only when the host returned a web SSO token; otherwise the listener gets the failure.
 */
public class SsoTokenCallback implements OperationsCompatProxy.GetWebSSOTokenListener {

    private static final String TAG = "SsoTokenCallback";

    /**
     * No web SSO token from the host.
     */
    public static final String ERROR_NO_SSO_TOKEN = "710201";

    private final OperationsSDK operationsSDK;
    private final Activity activity;
    private final ContactCustomerServiceListener listener;
    private final OperationsCompatProxy proxy;
    private final Map<String, String> payload;

    public SsoTokenCallback(OperationsSDK operationsSDK, Activity activity, ContactCustomerServiceListener listener,
                            OperationsCompatProxy proxy, Map<String, String> payload) {
        this.operationsSDK = operationsSDK;
        this.activity = activity;
        this.listener = listener;
        this.proxy = proxy;
        this.payload = payload;
    }

    @Override
    public void onComplete(String errorMessage, String ssoToken) {
        if (TextUtils.isEmpty(ssoToken)) {
            LogUtils.e(TAG, "get web sso token error: " + errorMessage + ", gameId:" + proxy.getGameId());
            if (listener != null) {
                listener.onComplete(GPCException.exception(ERROR_NO_SSO_TOKEN));
            }
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (payload == null || payload.isEmpty()) {
                    operationsSDK.ticketService().showPanel(activity);
                } else {
                    operationsSDK.ticketService().showPanelWithPayload(activity, payload);
                }
                if (listener != null) {
                    listener.onComplete(GPCException.noneException());
                }
            }
        });
    }
}
