package com.garbelix.noticehub.extended;

import com.garbelix.noticehub.GPCUserNoticeRefreshListener;
import com.garbelix.noticehub.bean.GPCUserNoticeResult;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.helper.GeneralResponse;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.JsonUtils;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.api.HTTPServiceCallback;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

/**
 * One refresh of the user's unread counts through the API gateway. A fresh result is cached (disk
 * and data center) before the listener hears it; any failure falls back to the cached result
 * through the hub's handleErrorResponse.
 */
public class NoticeRefreshTask implements Runnable {

    private static final String TAG = "NoticeRefreshTask";

    public static final String PATH_REFRESH = "/noticehub/game/c/refresh";

    /**
     * The gateway could not be reached; the transport code is the underlying error.
     */
    public static final String ERROR_NETWORK = "710101";
    /**
     * The gateway answered with an HTTP error; the status is the underlying error.
     */
    public static final String ERROR_REMOTE_SERVICE = "710102";
    /**
     * The backend refused; its code is the underlying error.
     */
    public static final String ERROR_BUSINESS = "710103";
    /**
     * The answer could not be read.
     */
    public static final String ERROR_REMOTE_DATA = "710104";

    private final GPCNoticeHubImpl impl;
    private final GPCUserNoticeRefreshListener listener;

    public NoticeRefreshTask(GPCNoticeHubImpl impl, GPCUserNoticeRefreshListener listener) {
        this.impl = impl;
        this.listener = listener;
    }

    @Override
    public void run() {
        final OperationsCompatProxy proxy = CompatProxyManager.sharedInstance().getProxy();
        proxy.getSSOTokenForWeb(new OperationsCompatProxy.GetWebSSOTokenListener() {
            @Override
            public void onComplete(String errorMessage, String ssoToken) {
                HashMap<String, String> params = new HashMap<>();
                params.put("game_id", proxy.getGameId());
                params.put("user_id", proxy.getUserId());
                params.put("sso_token", ssoToken);
                params.put("payload", JsonUtils.map2JsonString(impl.payload));
                request(params);
            }
        });
    }

    private void request(HashMap<String, String> params) {
        ModulesManager.serviceFactory().getHTTPService().post(PATH_REFRESH, null, params, new HTTPServiceCallback() {
            @Override
            public void onConnectionError(HTTPRequest request, HTTPException exception) {
                LogUtils.e(TAG, "refresh connection error");
                impl.handleErrorResponse(GPCException.exception(ERROR_NETWORK)
                        .underlyingException(GPCException.exception("" + exception.getError().getCode())), listener);
            }

            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                if (!response.isSuccess()) {
                    impl.handleErrorResponse(GPCException.exception(ERROR_REMOTE_SERVICE)
                            .underlyingException(GPCException.exception("" + response.getCode())), listener);
                    return;
                }
                GeneralResponse generalResponse = GeneralResponse.generator(response.getBody().getString());
                if (!generalResponse.isSuccess()) {
                    impl.handleErrorResponse(GPCException.exception(ERROR_BUSINESS)
                            .underlyingException(generalResponse.createException()), listener);
                    return;
                }
                GPCUserNoticeResult result = GPCUserNoticeResult.parseJson(generalResponse.getData());
                if (result == null) {
                    impl.handleErrorResponse(GPCException.exception(ERROR_REMOTE_DATA), listener);
                    return;
                }
                impl.writeCache(generalResponse.getData());
                ModulesManager.dataCenterModule().put(GPCNoticeHubImpl.DATA_CENTER_NOTICE_RESULT_KEY, result);
                listener.onResult(GPCException.noneException(), true, result);
            }
        });
    }
}
