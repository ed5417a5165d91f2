/*
 * Fetches the caller's region from the client-region endpoint and hands it to a listener
 * asynchronously. A transport failure is turned into a risk error code through the code table. A
 * reply that is not a JSON object with a string "region" field is reported as a remote-data error.
 * On success the listener gets a none-exception and the region string.
 */
package com.syvitia.sdk.risk.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.risk.error.IGGRiskErrorCode;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the client-region service which region the request comes from ("region" of locale.json).
 */
public class RiskServiceImpl implements RiskService {

    private static final String TAG = "RiskServiceImpl";

    /**
     * Maps request error codes to risk error codes: "3000" and "4000" both become the network
     * code, and "6000" becomes the remote-service code.
     */
    private static final Map<String, String> REGION_ERROR_CODES = new HashMap<String, String>();

    static {
        REGION_ERROR_CODES.put("3000", IGGRiskErrorCode.RISK_REGION_ERROR_FOR_SYSTEM_NETWORK);
        REGION_ERROR_CODES.put("4000", IGGRiskErrorCode.RISK_REGION_ERROR_FOR_SYSTEM_NETWORK);
        REGION_ERROR_CODES.put("6000", IGGRiskErrorCode.RISK_REGION_ERROR_FOR_REMOTE_SERVICE);
    }

    private ILegacyServiceClient serviceClient = Factory.serviceFactory().createService();

    @Override
    public void getCurrentRegion(final OnCurrentRegionListener listener) {
        String url = IGGURLHelper.getClientRegionAPI() + "/locale.json";
        serviceClient.getRequest(url, null, null, new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String response) {
                // Each branch ends in exactly one onComplete call, and the region is null whenever
                // the reported exception is set.
                if (exception.isOccurred()) {
                    // Codes not in the table are reported as business errors.
                    listener.onComplete(IGGException.createException(exception, REGION_ERROR_CODES,
                            IGGRiskErrorCode.RISK_REGION_ERROR_FOR_BUSINESS), null);
                    return;
                }
                try {
                    // getString throws JSONException both for a body that is not a JSON object and
                    // for a missing "region" key, so both cases land in the remote-data branch.
                    String region = new JSONObject(response).getString("region");
                    listener.onComplete(IGGException.noneException(), region);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    listener.onComplete(IGGException.exception(IGGRiskErrorCode.RISK_REGION_ERROR_FOR_REMOTE_DATA), null);
                }
            }
        });
    }
}
