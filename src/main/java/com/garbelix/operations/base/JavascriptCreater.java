package com.garbelix.operations.base;

import com.garbelix.operations.web.bridge.GPCJavaScriptCommonBridge;
import com.garbelix.operations.web.bridge.GPCJavaScriptOperationBridge;
import com.garbelix.operations.web.core.bean.GPCJavaScriptResponser;
import com.garbelix.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/********** NATIVE to JAVASCRIPT *********/

/**
 * Builds the scripts the handler sends to the page. A method that answers a waiting bridge call
 * instead returns "", which the handler drops.
 */
public class JavascriptCreater {

    private static final String TAG = "JavascriptCreater";

    private static final String KEY_REPAYMENT_LOAD_ITEMS = "OPS.Repayment.LoadItems";

    private String[] metaBridge;

    public String[] getMetaBridge() {
        return metaBridge;
    }

    public void setMetaBridge(String[] metaBridge) {
        this.metaBridge = metaBridge;
    }

    /**
     * True when the page declares the meta tag gpc_jsbridge_v1, so it handles back navigation.
     */
    public boolean isExistGPCBridgeV1() {
        if (metaBridge == null || metaBridge.length != 2) {
            return false;
        }
        return "gpc_jsbridge_v1".equals(metaBridge[0]);
    }

    public String disappear() {
        return GPCJavaScriptCommonBridge.getDidDisappearResponserJS();
    }

    public String localHistoryGoBack() {
        return GPCJavaScriptCommonBridge.getGoBackResponserJS();
    }

    public String webViewScrollToTop() {
        return GPCJavaScriptCommonBridge.getScrollToTopResponserJS();
    }

    public String didReceivedRemoteNotification(String payload) {
        return GPCJavaScriptOperationBridge.getDidReceivedRemoteNotificationResponserJS(payload);
    }

    public Keyboard Keyboard() {
        return new Keyboard();
    }

    public Repayment Repayment() {
        return new Repayment();
    }

    public UploadJavascript UploadImg() {
        return new UploadJavascript("image");
    }

    public UploadJavascript UploadMedia() {
        return new UploadJavascript("media");
    }

    public static class Keyboard {
        public String displayHeight(int height) {
            return GPCJavaScriptCommonBridge.getKeyboardDisplayHeightResponserJS(height);
        }
    }

    /**
     * Purchase outcomes answer the page's waiting "OPS.Repayment.BuyItem" call; loaded items are
     * pushed to the page.
     */
    public static class Repayment {
        public String payFailedCallback(int code, String message, int underlyingCode) {
            LogUtils.d(TAG, "payFailedCallback " + code + " " + message);
            GPCJavaScriptOperationBridge.sendRepayFailedResponser(code, message, underlyingCode);
            return "";
        }

        public String paySuccessCallback() {
            GPCJavaScriptOperationBridge.sendRepaySuccessResponser();
            return "";
        }

        public String payItemsLoadCallback(int code, JSONArray items, int underlyingCode) {
            GPCJavaScriptResponser responser = new GPCJavaScriptResponser(KEY_REPAYMENT_LOAD_ITEMS);
            if (code == JavaScriptHandlerImpl.QUERY_PRODUCTS_SUCCESS) {
                responser.setSuccessParameter();
                responser.putParameter("data", items);
            } else {
                responser.setFailedParameter(String.valueOf(code), String.valueOf(underlyingCode));
            }
            return responser.toJs();
        }
    }

    /**
     * Upload steps of one pick, told to the page under the "UploadMedia.*" handlers: the selection
     * answers the waiting "OPS.UploadMedia.OnStarted" call, then the page gets the task ids, the
     * progress of each task and its result.
     */
    public static class UploadJavascript {

        private final String type;

        public UploadJavascript(String type) {
            this.type = type;
        }

        public String checkLimitNum(String itemId, int count, String upids) {
            try {
                JSONObject data = new JSONObject();
                data.put("type", type);
                data.put("count", count);
                data.put("taskIds", toArray(upids));
                GPCJavaScriptOperationBridge.sendUploadMediaOnSelectedResponser(itemId, data);
            } catch (Exception e) {
                LogUtils.e(TAG, "checkLimitNum", e);
            }
            return "";
        }

        public String prepare(String itemId, String upids) {
            GPCJavaScriptResponser responser = new GPCJavaScriptResponser(GPCJavaScriptOperationBridge.KEY_HANDLER_BRIDGE_OPS_UPLOAD_MEDIA_ON_SELECTED);
            responser.putParameter("type", type);
            responser.putParameter("itemId", itemId);
            responser.putParameter("taskIds", toArray(upids));
            return responser.toJs();
        }

        public String showLoading(String itemId, String taskId, float progress) {
            GPCJavaScriptResponser responser = new GPCJavaScriptResponser(GPCJavaScriptOperationBridge.KEY_HANDLER_BRIDGE_OPS_UPLOAD_MEDIA_ON_PROGRESS);
            responser.putParameter("itemId", itemId);
            responser.putParameter("taskId", taskId);
            responser.putParameter("progress", progress);
            return responser.toJs();
        }

        /**
         * result is the upload's JSON answer, {"error":{...},"data":{...}}; text that is not JSON
         * is passed on as a string.
         */
        public String showResult(String result, String itemId, String taskId) {
            GPCJavaScriptResponser responser = new GPCJavaScriptResponser(GPCJavaScriptOperationBridge.KEY_HANDLER_BRIDGE_OPS_UPLOAD_MEDIA_ON_FINISHED);
            responser.putParameter("itemId", itemId);
            responser.putParameter("taskId", taskId);
            try {
                responser.putParameter("result", new JSONObject(result));
            } catch (Exception e) {
                responser.putParameter("result", result);
            }
            return responser.toJs();
        }

        private static JSONArray toArray(String upids) {
            JSONArray array = new JSONArray();
            if (upids != null) {
                for (String id : upids.split(",")) {
                    array.put(id);
                }
            }
            return array;
        }
    }
}
