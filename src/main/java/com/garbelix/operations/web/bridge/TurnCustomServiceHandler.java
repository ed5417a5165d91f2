/*
 * Handles one page call in three steps: it checks that the bridge has a behaviour, takes the
 * optional "payload" object from the call's parameters and flattens it to a string map, and asks
 * OperationsSDK to open customer service for the bridge's activity. The page is answered later
 * from the SDK's completion listener. It is answered at once when anything throws while the
 * request is being set up or made.
 */
package com.garbelix.operations.web.bridge;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.listener.ContactCustomerServiceListener;
import com.garbelix.operations.utils.JsonUtils;
import com.garbelix.operations.web.core.api.GPCJavaScriptHandler;
import com.garbelix.operations.web.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptCaller;
import com.garbelix.operations.web.core.bean.GPCJavaScriptResponser;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

/**
 * "OPS.TurnCustomService": hands the page's user over to customer service, with the page's
 * "payload" object passed on, and answers once the panel has been opened or has failed.
 */
public class TurnCustomServiceHandler implements GPCJavaScriptHandler {

    private static final String TAG = "TurnCustomServiceHandler";

    private final GPCJavaScriptOperationBridge bridge;

    public TurnCustomServiceHandler(GPCJavaScriptOperationBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void handle(final GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
        final GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
        try {
            // A missing behaviour is raised as an exception, so it takes the same failure path and
            // code 100400 as any other setup error.
            if (bridge.getBehaviour() == null) {
                throw new Exception("behaviour is null");
            }
            // No parameters and no "payload" object both give null. That null is passed on as a
            // null map, not an empty one.
            JSONObject payload = caller.getParameter() == null ? null : caller.getParameter().optJSONObject("payload");
            OperationsSDK.sharedInstance().contactCustomerServiceWithPayload(bridge.getActivity(),
                    payload == null ? null : JsonUtils.jsonToMap(payload),
                    new ContactCustomerServiceListener() {
                        @Override
                        public void onComplete(GPCException exception) {
                            // A null exception and one whose isNone is true both count as success.
                            if (exception == null || exception.isNone()) {
                                responser.setSuccessParameter();
                            } else {
                                // The page receives the SDK error's code together with its
                                // readable unique code.
                                responser.setFailedParameter(exception.getCode(), exception.getReadableUniqueCode());
                            }
                            callback.onResponse(responser);
                        }
                    });
        } catch (Exception e) {
            LogUtils.e(TAG, "handle: ", e);
            // Answers any exception thrown before or by the SDK request with the fixed code 100400
            // and the exception's message.
            responser.setFailedParameter("100400", e.getMessage());
            callback.onResponse(responser);
        }
    }
}
