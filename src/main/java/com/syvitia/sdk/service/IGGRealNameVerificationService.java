/*
 * Asks the real-name verification endpoint for a user's verification state with a GET built by
 * IGGURLHelper. It parses the JSON reply into an IGGRealNameVerificationResult and hands it to the
 * listener. Transport failures are mapped by mapRequestStateError, server-side error codes become
 * 290101, and unparsable bodies become 290104.
 */
package com.syvitia.sdk.service;

import android.util.Log;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGRealNameVerificationService {
	private final static String TAG = "RealNameVerificationService";

	/**
	 * When stateListener is null the response is received but nothing is parsed or reported.
	 */
	public void requestState(String userName, String userIdentification, String appVersion, final IGGVerificationStateListener stateListener) {
		IGGService service = new IGGService();
		String urlString = IGGURLHelper.getRealNameVerificationURL(userName, userIdentification, appVersion);
		service.getRequest(urlString, null, 10000, new IGGDefaultRequestHeaders(), new IGGService.HeadersRequestListener() {
			
			@Override
			public void onHeadersRequestFinished(IGGException error, Map<String, List<String>> responseHeaders, String responseBody) {

				IGGRealNameVerificationResult result;
				if (stateListener != null) {
					if (error.isOccurred()) {
						IGGException iggException = error;
						iggException = mapRequestStateError(error);
						stateListener.onResult(iggException, null);
					} else {
						try {
							JSONObject responseJSON = new JSONObject(responseBody);
							result = new IGGRealNameVerificationResult();

							JSONObject errJSON = responseJSON.getJSONObject("error");

							int code = errJSON.getInt("code");
							// A zero error.code means the data block is valid; any other code is
							// passed as the detail of 290101/"10".
							if (code == 0) {
                                JSONObject dataJSON = responseJSON.getJSONObject("data");

                                int state = dataJSON.getInt("state");
                                // Maps the numeric state: -1 gives Unauthorized, 0 Submitted, 1
                                // Authorized and 2 Denied. Any other value, for example 3, gives
                                // Unknow.
                                result.setState(state == -1? IGGRealNameVerificationState.IGGRealNameVerificationUnauthorized:
                                            state == 0? IGGRealNameVerificationState.IGGRealNameVerificationSumbitted:
                                                    state ==1? IGGRealNameVerificationState.IGGRealNameVerificationAuthorized:
                                                            state == 2? IGGRealNameVerificationState.IGGRealNameVerificationDenied :
                                                                IGGRealNameVerificationState.IGGRealNameVerificationUnknow
                                        );

                                //0:未成年， 1：成年
                                if (dataJSON.has("is_adult")) {
                                    // Only 0 marks the user as a minor; 1 or any other number sets
                                    // minor to false. If is_adult is absent, setMinor is not
                                    // called.
                                    int minorStr = dataJSON.getInt("is_adult");
                                    if (minorStr == 0) {
                                        result.setMinor(true);
                                    } else {
                                        result.setMinor(false);
                                    }
                                }
                                //未成年等级
                                if (!dataJSON.isNull("juveniles_level")) {
                                    // isNull is also true for an absent key, so juveniles_level is
                                    // set only when the field exists and is not JSON null.
                                    result.setJuvenilesLevel(dataJSON.getInt("juveniles_level"));
                                }

								if (!dataJSON.isNull("extra")) {
									JSONObject extraObj = dataJSON.getJSONObject("extra");

									// A holiday flag of 0 clears the holiday; any nonzero value,
									// not just 1, sets it.
									if (!extraObj.isNull("today_is_legal_holiday")) {
										int today_is_legal_holiday = extraObj.getInt("today_is_legal_holiday");//0 1
										if (today_is_legal_holiday == 0) {
											result.setHoliday(false);
										}else {
											result.setHoliday(true);
										}
									}
								}

                                //未成年等级
                                if (!dataJSON.isNull("juveniles_level")) {
                                    // Re-reads the same keys as the block above and writes
                                    // identical values, so the result ends up the same as after
                                    // the first pass.
                                    result.setJuvenilesLevel(dataJSON.getInt("juveniles_level"));
                                }

								if (!dataJSON.isNull("extra")) {
									JSONObject extraObj = dataJSON.getJSONObject("extra");

									if (!extraObj.isNull("today_is_legal_holiday")) {
										int today_is_legal_holiday = extraObj.getInt("today_is_legal_holiday");//0 1
										if (today_is_legal_holiday == 0) {
											result.setHoliday(false);
										}else {
											result.setHoliday(true);
										}
									}
								}

                                //未成年等级
                                if (!dataJSON.isNull("juveniles_level")) {
                                    result.setJuvenilesLevel(dataJSON.getInt("juveniles_level"));
                                }

								if (!dataJSON.isNull("extra")) {
									JSONObject extraObj = dataJSON.getJSONObject("extra");

									if (!extraObj.isNull("today_is_legal_holiday")) {
										int today_is_legal_holiday = extraObj.getInt("today_is_legal_holiday");//0 1

										if (today_is_legal_holiday == 0) {
											result.setHoliday(false);
										}else {
											result.setHoliday(true);
										}
									}
								}
                                // The listener gets the result only after all optional fields are
                                // read; a JSONException in any of them skips this call.
                                stateListener.onResult(IGGException.noneException(), result);
                            } else {
                                IGGException iggException = IGGExceptionUtils.instantiatedIGGException("290101", "10", code);
                                stateListener.onResult(iggException, null);
                            }
                        } catch (JSONException e) {
                            // A malformed body or a missing error, code, data or state key is
                            // reported as 290104/"20" wrapping a "301" error. This is the same
                            // top-level code used for transport codes 5000 and 5001.
                            Log.e(TAG, "", e);
                            IGGException serviceError = IGGException.exception("301");
                            IGGException exception = IGGException.exception("290104", "20")
                                    .underlyingException(serviceError);
                            stateListener.onResult(exception, null);
                        }
                    }
                }
			}
		});
	}
	
	/**
	 * Maps transport codes to 2901xx errors that wrap the original code. 4000/6000 gives
	 * 290103/"32", 5000/5001 gives 290104/"20", and everything else gives 290102/"10". An
	 * unparsable code stays 0 and takes the last branch.
	 */
	private IGGException mapRequestStateError(IGGException error) {
		IGGException exception = IGGException.exception(error.getCode());
		
		int code = 0;
		try {
			code = Integer.parseInt(error.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (code == 4000 || code == 6000) {
			exception = IGGException.exception("290103", "32").underlyingException(exception);
		}
		else if (code == 5000) {
			exception = IGGException.exception("290104", "20").underlyingException(exception);
		}
		else if (code == 5001) {
			exception = IGGException.exception("290104", "20").underlyingException(exception);
		}
		else {
			exception = IGGException.exception("290102", "10").underlyingException(exception);
		}
		
		return exception;
	}
}
