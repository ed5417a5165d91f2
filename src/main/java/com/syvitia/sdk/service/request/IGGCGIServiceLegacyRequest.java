/*
 * Carries out the legacy request calls. It prefixes a relative URL with IGGURLHelper.getCGIURL and
 * sends it through one IGGCGIRequestRetryService, choosing the call by HTTP verb and request type.
 * Whether that service retries on error follows the SDK's UMS transport security setting, read
 * once when this object is built. The caller's finish listener receives the error and the raw
 * response text; the parsed JSONObject is not passed on.
 */
package com.syvitia.sdk.service.request;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;

import java.util.HashMap;

import org.json.JSONObject;

public class IGGCGIServiceLegacyRequest implements IGGServiceCall.IGGServiceLegacyRequest {

    /**
     * Shared by every call on this object, so its single retry setting applies to all of them.
     */
    private IGGCGIRequestRetryService retryService;

    public IGGCGIServiceLegacyRequest() {
        retryService = new IGGCGIRequestRetryService();
        // Read only here, so later changes to the SDK setting do not reach this instance's retry
        // service.
        boolean useTransportSecurity= IGGSDK.sharedInstance().isUMSTransportSecurityEnabled();
        retryService.setUseRetry(useTransportSecurity);
    }

    /**
     * Maps the request type to a retry-service POST chain. getCGIURL(url) builds only the first
     * attempt's URL; retries rebuild theirs by index. A type outside the three cases sends nothing
     * and never calls the listener. A null type makes the switch throw a NullPointerException.
     */
    @Override
    public void legacyPost(String url, final HashMap<String, String> params, HashMap<String, String> header, IGGServiceRequest.RequestType type, IGGServiceRequest.IGGServiceRequestFinishListener call) {
        switch (type) {
            case UNFLAT_STRUCT:
                postUnflatStruct(IGGURLHelper.getCGIURL(url), params, header, call);
                break;
            case FLAT_STRUCT:
                postFlatStruct(IGGURLHelper.getCGIURL(url), params, header, call);
                break;
            case GENERAL:
                postGeneral(IGGURLHelper.getCGIURL(url), params, header, call);
                break;
        }
    }

    /**
     * Forwards only the error and the response text. With a null finishListener the request is
     * still sent, but its result is discarded.
     */
    private void postUnflatStruct(final String url, final HashMap<String, String> param, HashMap<String, String> header, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        retryService.postCGIRequestForUnflatStruct(url, param, header, new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException error, JSONObject response, String responseText) {
                if(finishListener!=null){
                    finishListener.onFinished(error,responseText);
                }
            }
        });
    }

    /**
     * Same adapter as postUnflatStruct, over the flat-struct POST chain.
     */
    private void postFlatStruct(final String url, final HashMap<String, String> param, HashMap<String, String> header, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        retryService.postCGIRequestForFlatStruct(url, param,header,new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException error, JSONObject response, String responseText) {
                if(finishListener!=null){
                    finishListener.onFinished(error,responseText);
                }
            }
        });
    }

    /**
     * Same adapter, over the general POST chain.
     */
    private void postGeneral(final String url, final HashMap<String, String> param, HashMap<String, String> header, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        retryService.postCGIGeneralRequest(url, param, header, new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException error, JSONObject response, String responseText) {
                if (finishListener != null) {
                    finishListener.onFinished(error, responseText);
                }
            }
        });
    }

    /**
     * GET form of legacyPost. It uses the same type mapping, and an unmatched type likewise sends
     * nothing.
     */
    @Override
    public void legacyGet(String url, final HashMap<String, String> param,HashMap<String, String> header, IGGServiceRequest.RequestType type, IGGServiceRequest.IGGServiceRequestFinishListener call) {
        switch (type) {
            case UNFLAT_STRUCT:
                getUnflatStruct(IGGURLHelper.getCGIURL(url), param,header, call);
                break;
            case FLAT_STRUCT:
                getFlatStruct(IGGURLHelper.getCGIURL(url), param,header, call);
                break;
            case GENERAL:
                getGeneral(IGGURLHelper.getCGIURL(url), param,header, call);
                break;
        }
    }

    /**
     * Forwards error and text from the unflat GET chain; a null finishListener discards the
     * result.
     */
    private void getUnflatStruct(final String url, final HashMap<String, String> param, HashMap<String, String> header, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        retryService.getCGIRequestForUnflatStruct(url, param, header, new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException error, JSONObject response, String responseText) {
                if (finishListener != null) {
                    finishListener.onFinished(error, responseText);
                }
            }
        });
    }

    /**
     * Goes through getCGIRequestForFlatStruct of the retry service and forwards only error and
     * text.
     */
    private void getFlatStruct(final String url, final HashMap<String, String> param, HashMap<String, String> header, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        retryService.getCGIRequestForFlatStruct(url, param, header, new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException error, JSONObject response, String responseText) {
                if (finishListener != null) {
                    finishListener.onFinished(error, responseText);
                }
            }
        });
    }

    /**
     * Same adapter, over the general GET chain.
     */
    private void getGeneral(final String url, final HashMap<String, String> param, HashMap<String, String> header, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        retryService.getCGIGeneralRequest(url, param, header, new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException error, JSONObject response, String responseText) {
                if (finishListener != null) {
                    finishListener.onFinished(error, responseText);
                }
            }
        });
    }
}
