/*
 * Looks up and submits a user's real-name verification for one game over the legacy HTTP service
 * client, then reports either a parsed result or a mapped error to the caller's listener.
 * requestState sends a GET with the SSO token, user id and game id, and submit sends a POST that
 * also carries the name and id card. Both read the response's "data" object through parseResult,
 * which turns the numeric state into an enum and copies the optional fields. Only a successful
 * submit also writes the result to a backup cache keyed by user, game and the current session's
 * access key. Transport failures pass through mapStateException or mapSubmitException, which turn
 * numeric codes into service-level codes and keep the original code as the underlying exception.
 */
package com.garbelix.sdk.misc;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationState;
import com.garbelix.sdk.realname.service.RealNameVerificationService;
import com.garbelix.sdk.realname.service.VerificationStateListener;
import com.garbelix.sdk.realname.service.VerificationSubmitListener;
import com.garbelix.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameVerificationServiceImpl implements RealNameVerificationService {

    public static final String LOG_TAG = "RealNameVerificationServiceAGImpl";

    /**
     * Client is fetched once, when the instance is created, and both requests use it; the field is
     * public and non-final, so it can be replaced.
     */
    public ILegacyServiceClient serviceClient = ModulesManager.serviceFactory().getService();

    /**
     * Used only in submit's log lines, so that the id card and the response appear as lengths and
     * not as content.
     */
    public static int lengthOf(String value) {
        return safeLength(value);
    }

    public static int safeLength(String value) {
        // Null counts as empty, so null gives 0 and "abc" gives 3.
        return value == null ? 0 : value.length();
    }

    @Override
    public void requestState(String ssoToken, String userId, String gameId, final VerificationStateListener callback) {
        HashMap<String, String> query = new HashMap<String, String>();
        query.put("sso_token", ssoToken);
        query.put("user_id", userId);
        query.put("game_id", gameId);
        // The timeout argument is 10000; the listener does all response handling on the client's
        // callback.
        serviceClient.getRequest("/ums/verify/client/get_state", query, 10000, new GPCDefaultRequestHeaders(), new ILegacyServiceClient.HeadersRequestListener() {
            @Override
            public void onHeadersRequestFinished(GPCException exception, HTTPResponseLowerCaseHeaders headers, String response) {
                // With a null callback the response is dropped without any log, unlike in submit.
                if (callback != null) {
                    if (exception.isOccurred()) {
                        GPCException error = mapStateException(exception);
                        callback.onResult(error, null);
                    } else {
                        try {
                            JSONObject json = new JSONObject(response);
                            // The body must hold an "error" object with an integer "code"; if
                            // either is missing, JSONException is thrown and handled below.
                            JSONObject errorJson = json.getJSONObject("error");
                            int errorCode = errorJson.getInt("code");
                            // Server code 0 means success; only in that case is "data" read.
                            if (errorCode == 0) {
                                JSONObject dataJson = json.getJSONObject("data");
                                GPCRealNameVerificationResult result = parseResult(dataJson);
                                callback.onResult(GPCException.noneException(), result);
                            } else {
                                // A nonzero server code becomes error 290101 with second argument
                                // "10", and the server's code is carried along.
                                GPCException error = GPCExceptionUtils.instantiatedException("290101", "10", errorCode);
                                callback.onResult(error, null);
                            }

                        } catch (JSONException exp) {
                            // A malformed body becomes 290104 / "20" wrapping "301";
                            // mapStateException gives the same pair for transport codes 5000 and
                            // 5001.
                            LogUtils.e(LOG_TAG, "", exp);
                            GPCException errorJSON = GPCException.exception("301");
                            GPCException error = GPCException.exception("290104", "20").underlyingException(errorJSON);
                            callback.onResult(error, null);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void submit(String ssoToken, String userId, String gameId, String name, String idCard, final VerificationSubmitListener callback) {
        // The token and name are logged only as present or absent, and the id card only by its
        // length.
        LogUtils.d(LOG_TAG, "submit request start, url:/ums/verify/client/submit_verify"
                + ", userId:" + userId
                + ", gameId:" + gameId
                + ", hasToken:" + !isEmpty(ssoToken)
                + ", hasName:" + !isEmpty(name)
                + ", idCardLength:" + lengthOf(idCard));

        HashMap<String, String> query = new HashMap<String, String>();
        query.put("user_id", userId);
        query.put("game_id", gameId);
        query.put("sso_token", ssoToken);
        query.put("name", name);
        query.put("idcard", idCard);
        serviceClient.postRequest("/ums/verify/client/submit_verify", null, query, 10000, 10000, new GPCDefaultRequestHeaders(), new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(GPCException exception, Integer statusCode, String response) {
                // A null listener is logged and ignored, so no parsing or caching happens.
                if (callback == null) {
                    LogUtils.d(LOG_TAG, "submit callback ignored because listener is null.");
                    return;
                }
                LogUtils.d(LOG_TAG, "submit response statusCode:" + statusCode + ", responseLength:" + lengthOf(response));
                // A null exception counts as no transport failure, so handling goes on to parse
                // the body.
                if (exception != null && exception.isOccurred()) {
                    GPCException error = mapSubmitException(exception);
                    LogUtils.e(LOG_TAG, "submit request failed, errorCode:" + error.getReadableUniqueCode());
                    callback.onResult(error, null);
                    return;
                }
                try {
                    // GPCGeneralResponse decides business success; on failure its error code is
                    // wrapped as 290204 / "10".
                    GPCGeneralResponse generalResponse = GPCGeneralResponse.generator(response);
                    if (!generalResponse.isSuccess()) {
                        GPCException error = GPCExceptionUtils.instantiatedException("290204", "10", generalResponse.getError().getCode());
                        LogUtils.e(LOG_TAG, "submit business failed, errorCode:" + error.getReadableUniqueCode());
                        callback.onResult(error, null);
                        return;
                    }

                    // The body is parsed a second time as a plain JSONObject to reach "data".
                    JSONObject json = new JSONObject(response);
                    JSONObject dataJson = json.getJSONObject("data");
                    GPCRealNameVerificationResult result = parseResult(dataJson);
                    // The cache is written only after a successful parse and before the listener
                    // is told, so a parse failure leaves the cache unchanged.
                    saveResultFor(RealNameVerificationServiceImpl.this, result, userId, gameId);
                    LogUtils.d(LOG_TAG, "submit success, state:" + result.getState() + ", isMinor:" + result.isMinor());
                    callback.onResult(GPCException.noneException(), result);
                } catch (Exception exp) {
                    GPCException errorJSON = GPCException.exception("301");
                    GPCException error = GPCException.exception("290203", "20").underlyingException(errorJSON);
                    LogUtils.e(LOG_TAG, "submit parse response failed, errorCode:" + error.getReadableUniqueCode(), exp);
                    callback.onResult(error, null);
                }
            }
        });
    }

    /**
     * Static bridge that the anonymous listener uses to reach the outer instance's saveToSession.
     */
    public static void saveResultFor(RealNameVerificationServiceImpl service, GPCRealNameVerificationResult result, String userId, String gameId) {
        service.saveToSession(result, userId, gameId);
    }

    /**
     * "state" is required, and getInt throws JSONException if it is missing; every other field is
     * optional and is left at the result's default when skipped.
     */
    public GPCRealNameVerificationResult parseResult(JSONObject dataJson) throws JSONException {
        GPCRealNameVerificationResult result = new GPCRealNameVerificationResult();
        int state = dataJson.getInt("state");
        GPCRealNameVerificationState r_state;
        // Server states map as -2 exempted, -1 unauthorized, 0 submitted, 1 authorized and 2
        // denied; any other value, such as 3, becomes Unknown.
        switch (state) {
            case -2:
                r_state = GPCRealNameVerificationState.GPCRealNameVerificationExempted;
                break;
            case -1:
                r_state = GPCRealNameVerificationState.GPCRealNameVerificationUnauthorized;
                break;
            case 0:
                r_state = GPCRealNameVerificationState.GPCRealNameVerificationSumbitted;
                break;
            case 1:
                r_state = GPCRealNameVerificationState.GPCRealNameVerificationAuthorized;
                break;
            case 2:
                r_state = GPCRealNameVerificationState.GPCRealNameVerificationDenied;
                break;
            default:
                r_state = GPCRealNameVerificationState.GPCRealNameVerificationUnknown;
                break;
        }
        result.setState(r_state);

        // is_adult 0 marks the user as a minor; any other integer, such as 1, marks them as not a
        // minor.
        if (dataJson.has("is_adult")) {
            boolean is_minor = dataJson.getInt("is_adult") == 0;
            result.setMinor(is_minor);
        }
        // isNull is true both when a key is absent and when it holds JSON null, so either case
        // skips the field.
        if (!dataJson.isNull("juveniles_level")) {
            result.setJuvenilesLevel(dataJson.getInt("juveniles_level"));
        }
        if (!dataJson.isNull("pi")) {
            result.setPi(dataJson.getString("pi"));
        }
        if (!dataJson.isNull("name")) {
            result.setName(dataJson.getString("name"));
        }
        if (!dataJson.isNull("idcard")) {
            result.setIdcard(dataJson.getString("idcard"));
        }
        if (!dataJson.isNull("extra")) {
            JSONObject extra = dataJson.getJSONObject("extra");
            if (!extra.isNull("today_is_legal_holiday")) {
                // 0 means not a holiday; any other integer, such as 1 or 2, means a holiday.
                result.setHoliday(extra.getInt("today_is_legal_holiday") == 0 ? false : true);
            }
        }
        // Cache timing fields are read as longs and stored unchanged; no unit conversion is done
        // here.
        if (!dataJson.isNull("cache")) {
            JSONObject cache = dataJson.getJSONObject("cache");
            if (!cache.isNull("duration")) {
                result.setDuration(cache.getLong("duration"));
            }
            if (!cache.isNull("expires_at")) {
                result.setExpiresAt(cache.getLong("expires_at"));
            }
        }
        return result;
    }

    public static boolean isEmpty(String value) {
        // True for null and for "", false for any string with at least one character.
        return value == null || value.length() == 0;
    }

    public final void saveToSession(GPCRealNameVerificationResult result, String userId, String gameId) {
        GPCSession currentSession = GPCSessionManager.sharedInstance().currentSession();
        // With no current session, the access key passed to the cache is null.
        RealNameCacheService.writeBackupCache(result, userId, gameId, currentSession == null ? null : currentSession.getAccesskey());
    }

    /**
     * The original code is kept as the underlying exception; if it cannot be read as an integer,
     * errorCode stays 0 and the default branch applies. For example, 4000 or 6000 gives 290103 /
     * "32", 5000 or 5001 gives 290104 / "20", and 404 gives 290102 / "10".
     */
    public GPCException mapStateException(GPCException exception) {
        GPCException error = GPCException.exception(exception.getCode());
        int errorCode = 0;
        try {
            errorCode = exception.getCodeInteger();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "submit transform error code failed, errorCode:" + exception.getReadableUniqueCode(), e);
        }
        switch (errorCode) {
            case 4000:
            case 6000:
                return GPCException.exception("290103", "32").underlyingException(error);
            case 5000:
                return GPCException.exception("290104", "20").underlyingException(error);
            case 5001:
                return GPCException.exception("290104", "20").underlyingException(error);

            default:
                return GPCException.exception("290102", "10").underlyingException(error);
        }
    }

    /**
     * Same structure as mapStateException, using the submit codes: 4000 or 6000 gives 290202 /
     * "32", 5000 or 5001 gives 290203 / "20", and anything else, including an unreadable code,
     * gives 290201 / "10".
     */
    public GPCException mapSubmitException(GPCException exception) {
        GPCException error = GPCException.exception(exception.getCode());
        int errorCode = 0;
        try {
            errorCode = exception.getCodeInteger();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "", e);
        }

        switch (errorCode) {
            case 4000:
            case 6000:
                return GPCException.exception("290202", "32").underlyingException(error);
            case 5000:
            case 5001:
                return GPCException.exception("290203", "20").underlyingException(error);

            default:
                return GPCException.exception("290201", "10").underlyingException(error);
        }
    }

}
