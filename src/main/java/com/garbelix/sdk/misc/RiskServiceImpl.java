/*
 * Fetches the client's region by requesting "/locale.json" under the URL from the local config
 * entry "client-region", and hands the listener either the "region" string or an error. The two
 * getCurrentRegion overloads differ only in passing a retry count and interval to the client.
 * Transport failures are mapped through REGION_ERROR_CODES together with 350104, and a body
 * without a readable "region" becomes 350105.
 */
package com.garbelix.sdk.misc;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.risk.service.OnCurrentRegionListener;
import com.garbelix.sdk.risk.service.RiskService;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.factory.Factory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;
import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RiskServiceImpl implements RiskService {

    public static final String LOG_TAG = "RiskServiceImpl";

    /**
     * Keys are transport error codes and values are the region error codes they map to: 3000 and
     * 4000 both give 350102, and 6000 gives 350103.
     */
    public static final Map<String, String> REGION_ERROR_CODES = new HashMap<String, String>();

    static {
        REGION_ERROR_CODES.put("3000", "350102");
        REGION_ERROR_CODES.put("4000", "350102");
        REGION_ERROR_CODES.put("6000", "350103");
    }

    /**
     * The matcher is resolved once per instance, and URL() is called on each request to build the
     * address.
     */
    public final IURLMatcher urlMatcher = ModulesManager.getLocalConfigManager().getGeneralUrl("client-region");
    public ILegacyServiceClient serviceClient = Factory.serviceFactory().createService();

    @Override
    public void getCurrentRegion(final OnCurrentRegionListener listener) {

        String url = urlMatcher.URL() + "/locale.json";
        serviceClient.getRequest(url, null, null, new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(GPCException exception, Integer statusCode, String response) {
                if (exception.isOccurred()) {
                    // The transport exception is passed to createException together with the
                    // lookup table and 350104.
                    GPCException error = GPCException.createException(exception, REGION_ERROR_CODES, "350104");
                    listener.onComplete(error, null);
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        // getString throws JSONException when "region" is missing, and that case
                        // is reported as 350105.
                        String region = json.getString("region");
                        listener.onComplete(GPCException.noneException(), region);
                    } catch (JSONException exp) {
                        LogUtils.e(LOG_TAG, "", exp);
                        GPCException error = GPCException.exception("350105");
                        listener.onComplete(error, null);
                    }
                }
            }
        });
    }

    @Override
    public void getCurrentRegion(int tries, int retryInterval, final OnCurrentRegionListener listener) {

        String url = urlMatcher.URL() + "/locale.json";
        // Retry count and interval are passed to the client unchanged; all response handling is
        // the same as in the single-try overload.
        serviceClient.getRequest(url, null, tries, retryInterval, null, new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(GPCException exception, Integer statusCode, String response) {
                if (exception.isOccurred()) {
                    GPCException error = GPCException.createException(exception, REGION_ERROR_CODES, "350104");
                    listener.onComplete(error, null);
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        String region = json.getString("region");
                        listener.onComplete(GPCException.noneException(), region);
                    } catch (JSONException exp) {
                        LogUtils.e(LOG_TAG, "", exp);
                        GPCException error = GPCException.exception("350105");
                        listener.onComplete(error, null);
                    }
                }
            }
        });
    }

}
