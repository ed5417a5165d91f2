package com.garbelix.operations.web.bridge;

import android.app.Activity;
import android.os.Handler;

import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.service.upload.UploadFileManager;
import com.garbelix.util.KeyboardUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.operations.web.core.api.GPCJavaScriptBridge;
import com.garbelix.operations.web.core.api.GPCJavaScriptHandler;
import com.garbelix.operations.web.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.operations.web.core.bean.GPCBlockingResponser;
import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptCaller;
import com.garbelix.operations.web.core.bean.GPCJavaScriptResponser;
import com.garbelix.tsh.bridge.OnQueryProductsResultListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * js桥接类，主要提供运营功能交互的方法，包括：
 * - 页面跳转
 * - 打开WebApp
 * - 转人工客服
 * - 未读消息通知
 * - 媒体上传
 * - 补单支付
 */
public class GPCJavaScriptOperationBridge extends GPCJavaScriptBaseBridge implements GPCJavaScriptBridge{

    private static final String TAG="GPCJavaScriptOperationBridge";

    private static final String KEY_HANDLER_BRIDGE_OPS_TURN_TO="OPS.TurnTo";
    private static final String KEY_HANDLER_BRIDGE_OPS_OPEN_WEB_APP ="OPS.OpenWebApp";
    private static final String KEY_HANDLER_BRIDGE_OPS_TURN_CUSTOM_SERVICE="OPS.TurnCustomService";
    private static final String KEY_HANDLER_BRIDGE_OPS_UNREAD_MESSAGE="OPS.UnreadMessage";
    private static final String KEY_HANDLER_BRIDGE_RECEIVED_REMOTE_NOTIFICATION ="OPS.DidReceivedRemoteNotification";
    private static final String KEY_HANDLER_BRIDGE_OPS_UPLOAD_MEDIA_ON_STARTED="OPS.UploadMedia.OnStarted";
    public static final String KEY_HANDLER_BRIDGE_OPS_UPLOAD_MEDIA_ON_PROGRESS="UploadMedia.OnProgress";
    public static final String KEY_HANDLER_BRIDGE_OPS_UPLOAD_MEDIA_ON_SELECTED="UploadMedia.OnSelected";
    public static final String KEY_HANDLER_BRIDGE_OPS_UPLOAD_MEDIA_ON_FINISHED="UploadMedia.OnFinished";
    public static final String KEY_HANDLER_BRIDGE_OPS_UPLOAD_MEDIA_CANCEL_UPLOAD_MEDIA="OPS.UploadMedia.CancelUploadMedia";
    private static final String KEY_HANDLER_BRIDGE_OPS_REPAYMENT_BUY_ITEM="OPS.Repayment.BuyItem";
    private static final String KEY_HANDLER_BRIDGE_OPS_REPAYMENT_LOAD_ITEMS="OPS.Repayment.LoadItems";

    private static HashMap<String,GPCBlockingResponser> blockingResponser=new HashMap<>();


    /**
     * 获取收到远程通知时回传给页面的js
     */
    public static String getDidReceivedRemoteNotificationResponserJS(String data){
        GPCJavaScriptResponser responser=new GPCJavaScriptResponser(KEY_HANDLER_BRIDGE_RECEIVED_REMOTE_NOTIFICATION);
        try{
            JSONObject jsonData=new JSONObject();
            jsonData.put("data",data);
            responser.setParameter(jsonData);
        }
        catch (Exception ex){
            LogUtils.e(TAG,"getConfirmNewReplyResponser: ",ex);
        }
        return responser.toJs();
    }

    protected GPCJavaScriptUIBehaviour behaviour;
    public GPCJavaScriptOperationBridge(Activity activity){
        super(activity);
        initHandlers();

    }

    private void initHandlers() {
        handlers.put(KEY_HANDLER_BRIDGE_OPS_TURN_TO, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {

                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour == null)
                        throw new Exception("behaviour is null");

                    String type = caller.getParameter().optString("type");
                    int mode = caller.getParameter().optInt("mode");

                    behaviour.turnTo(type, mode);
                    responser.setSuccessParameter();

                } catch (Exception ex) {
                    LogUtils.e(TAG, "handle: ", ex);
                    responser.setFailedParameter("100400", ex.getMessage());
                }

                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_BRIDGE_OPS_OPEN_WEB_APP, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {

                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour == null)
                        throw new Exception("behaviour is null");

                    String webAppId = caller.getParameter().optString("webAppId");
                    String path = caller.getParameter().optString("path");
                    int mode = caller.getParameter().optInt("mode");

                    behaviour.openWebApp(webAppId, path, mode);
                    responser.setSuccessParameter();

                } catch (Exception ex) {
                    LogUtils.e(TAG, "handle: ", ex);
                    responser.setFailedParameter("100400", ex.getMessage());
                }

                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_BRIDGE_OPS_UNREAD_MESSAGE, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {

                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour == null)
                        throw new Exception("behaviour is null");

                    int num = caller.getParameter().optInt("num");
                    behaviour.updateUnreadCount(num);
                    responser.setSuccessParameter();

                } catch (Exception ex) {
                    LogUtils.e(TAG, "handle: ", ex);
                    responser.setFailedParameter("100400", ex.getMessage());
                }

                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_BRIDGE_OPS_TURN_CUSTOM_SERVICE, new TurnCustomServiceHandler(this));

        handlers.put(KEY_HANDLER_BRIDGE_OPS_UPLOAD_MEDIA_ON_STARTED, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (behaviour == null)
                                throw new Exception("behaviour is null");

                            GPCBlockingResponser gpcBlockingResponser = new GPCBlockingResponser();
                            gpcBlockingResponser.createResponser(caller, callback);

                            int maximum = caller.getParameter().optInt("maximum");
                            String itemId = caller.getParameter().optString("itemId");
                            boolean allowPickingVideo = false;
                            int temp = caller.getParameter().optInt("allowPickingVideo");
                            if (temp > 0) {
                                allowPickingVideo = true;
                            }
                            String uploadToken = caller.getParameter().optString("uploadToken");
                            long maxSize = caller.getParameter().optLong("maxSize");
                            blockingResponser.put(itemId, gpcBlockingResponser);

                            if (allowPickingVideo) {
                                JSONObject extras = new JSONObject();
                                extras.put("allowPickingVideo", true);
                                KeyboardUtils.hideInput(activity);
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        behaviour.pickupMedia(maximum, itemId, uploadToken, maxSize, extras.toString());
                                    }
                                }, 50);
                            } else {
                                KeyboardUtils.hideInput(activity);
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        behaviour.pickupMedia(maximum, itemId, uploadToken, maxSize, "");
                                    }
                                }, 50);
                            }

                        } catch (Exception ex) {
                            LogUtils.e(TAG, "handle: ", ex);
                            GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                            responser.setFailedParameter("100400", ex.getMessage());
                            callback.onResponse(responser);
                            String itemId = caller.getParameter().optString("identifier");
                            blockingResponser.remove(itemId);
                        }
                    }
                });
            }
        });

        handlers.put(KEY_HANDLER_BRIDGE_OPS_UPLOAD_MEDIA_CANCEL_UPLOAD_MEDIA, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour == null)
                        throw new Exception("behaviour is null");
                    JSONArray taskIds = caller.getParameter().optJSONArray("taskId");
                    if(taskIds == null || taskIds.length() == 0){
                        throw new Exception("taskIds is null or empty");
                    }

                    for(int i = 0; i < taskIds.length(); i++){
                        UploadFileManager.Companion.sharedInstance().cancel(taskIds.getString(i));
                    }
                    responser.setSuccessParameter();

                }
                catch (Exception ex) {
                    LogUtils.e(TAG, "handle: ", ex);
                    responser.setFailedParameter("100400", ex.getMessage());
                }

                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_BRIDGE_OPS_REPAYMENT_BUY_ITEM, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                try{
                    if (behaviour == null)
                        throw new Exception("behaviour is null");
                    GPCBlockingResponser gpcBlockingResponser = new GPCBlockingResponser();
                    gpcBlockingResponser.createResponser(caller, callback);

                    String productId =caller.getParameter().optString("productId");
                    blockingResponser.put(KEY_HANDLER_BRIDGE_OPS_REPAYMENT_BUY_ITEM,gpcBlockingResponser);
                    ModulesManager.repaymentModule().onRepay(productId);
                }catch (Exception ex){
                    LogUtils.e(TAG, "handle: ", ex);
                    GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                    responser.setFailedParameter("100400", ex.getMessage());
                    callback.onResponse(responser);
                    blockingResponser.remove(KEY_HANDLER_BRIDGE_OPS_REPAYMENT_BUY_ITEM);
                }
            }
        });


        handlers.put(KEY_HANDLER_BRIDGE_OPS_REPAYMENT_LOAD_ITEMS, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
                final GPCJavaScriptResponser responser=new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour == null)
                        throw new Exception("behaviour is null");
                    ModulesManager.repaymentModule().onQueryProducts(new OnQueryProductsResultListener() {
                        @Override
                        public void onQueried(int code, JSONArray array_data, int port) {
                            if(code == 100101){
                                responser.setSuccessParameter();
                                responser.putParameter("data",array_data);
                            }else{
                                responser.setFailedParameter(String.valueOf(code), String.valueOf(port));
                            }
                            callback.onResponse(responser);
                        }
                    });
                }catch (Exception ex){
                    LogUtils.e(TAG, "handle: ", ex);
                    responser.setFailedParameter("100400", ex.getMessage());
                    callback.onResponse(responser);
                }
            }
        });
    }

    public static void sendRepayFailedResponser(int code,String extra,int code2){
        GPCBlockingResponser temp = blockingResponser.get(KEY_HANDLER_BRIDGE_OPS_REPAYMENT_BUY_ITEM);

        if (temp == null) {
            //没有等待中的请求，不处理
            LogUtils.e(TAG, "sendRepayResponser: blocking is null");
            return;
        }

        try{
            GPCJavaScriptResponser result = temp.getResponser();
            result.setFailedParameter(String.valueOf(code), String.valueOf(code2));
            temp.getCallback().onResponse(result);
        }catch (Exception ex){
            LogUtils.e(TAG, "sendRepayFailedResponser: ", ex);
        }
    }

    public static void sendRepaySuccessResponser(){
        GPCBlockingResponser temp = blockingResponser.get(KEY_HANDLER_BRIDGE_OPS_REPAYMENT_BUY_ITEM);

        if (temp == null) {
            //没有等待中的请求，不处理
            LogUtils.e(TAG, "sendRepayResponser: blocking is null");
            return;
        }

        try{
            GPCJavaScriptResponser result = temp.getResponser();
            result.setSuccessParameter();
            temp.getCallback().onResponse(result);
        }catch (Exception ex){
            LogUtils.e(TAG, "sendRepaySuccessResponser: ", ex);
        }
    }

    public static void sendUploadMediaOnSelectedResponser(String itemId, JSONObject jsonData) {
        GPCBlockingResponser temp = blockingResponser.get(itemId);

        if (temp == null) {
            //没有等待中的请求，不处理
            LogUtils.e(TAG, "sendUploadMediaOnSelectedResponser: blocking is null");
            return;
        }

        try {
            GPCJavaScriptResponser result = temp.getResponser();
            GPCJavaScriptHandlerCallback cb = temp.getCallback();
            result.setSuccessParameter();

            jsonData.put("orignalParam", temp.getCaller().getParameter());

            result.putDataParameter(jsonData);
            cb.onResponse(result);
        }
        catch (Exception ex){
            LogUtils.e(TAG, "sendUploadMediaOnSelectedResponser: ", ex);
        }
    }

    @Override
    public String getBridgeName() {
        return "gpc_jsbridge_ops";
    }

    @Override
    public String getBridgeVersion() {
        return "2.0.0_2";
    }

    @Override
    public HashMap<String, GPCJavaScriptHandler> getRegister() {
        return handlers;
    }

    public GPCJavaScriptUIBehaviour getBehaviour() {
        return behaviour;
    }

    public void setBehaviour(GPCJavaScriptUIBehaviour behaviour){
        this.behaviour = behaviour;
    }

}
