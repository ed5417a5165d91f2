/*
 * Sends consent submissions and reads consent and policy state through a network service client,
 * then turns the JSON replies into status beans for listeners. The four sign and update methods
 * each build a parameter map and hand it to submitConsent. The pending-signing check stores the
 * raw reply in the shared AgreementSigningDataCacher before parsing it. The two restore methods
 * later read that cached text back for the current session's user, so they only have content after
 * a check has succeeded or a settings fallback exists. Every outcome reaches the caller through a
 * listener, either as a bean or as a GPCException.
 */
package com.garbelix.sdk.misc;

import android.text.TextUtils;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreement;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningFile;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningGuardianVerification;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningInSetting;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningOption;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningStatus;
import com.garbelix.sdk.agreementsigning.bean.GPCCOPPAStatus;
import com.garbelix.sdk.agreementsigning.bean.GPCCacheConsents;
import com.garbelix.sdk.agreementsigning.listener.GPCCheckCOPPAStatusListener;
import com.garbelix.sdk.agreementsigning.listener.GPCRestoreAllAgreementsListener;
import com.garbelix.sdk.agreementsigning.listener.GPCRestoreAssignedAgreementsListener;
import com.garbelix.sdk.agreementsigning.listener.GPCSigningListener;
import com.garbelix.sdk.agreementsigning.listener.GPCStatusRequestListener;
import com.garbelix.sdk.agreementsigning.service.AgreementSigningServiceV2;
import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.service.network.NetworkExcutor;
import com.garbelix.sdk.service.request.client.IServiceClient;
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most work runs on NetworkExcutor tasks. The only exception is checkCOPPAStatus, which issues its
 * request on the caller's thread.
 */
public class AgreementSigningServiceImpl2 implements AgreementSigningServiceV2 {

  public static final String TAG = "AgreementSigningServiceImplV2";
  /**
   * Applied to both the read and connect timeouts of cacheClient before each pending-signing
   * check. It keeps 5000 until setTimeout replaces it.
   */
  public int timeout = 5000;
  /**
   * Resolved once, when the instance is built, and used only by checkAgreementsPendingSigning.
   */
  public IServiceClient cacheClient = ModulesManager.serviceFactory().getApiGatewayCacheClient();
  /**
   * Filled lazily on first use by submitConsent or checkCOPPAStatus and then reused by both. That
   * first fill can happen on the executor thread or on the caller's thread.
   */
  public IServiceClient serviceClient;
  /**
   * Shared store that the check writes raw replies into and that both restore methods read from.
   */
  public AgreementSigningDataCacher consentCache;

  public AgreementSigningServiceImpl2(AgreementSigningDataCacher consentCache) {
    this.consentCache = consentCache;
  }

  /**
   * Puts the token, ad_sdk_list and policies into the map, but leaves policies out when it is null
   * or empty. It then posts through submitConsent.
   */
  @Override
  public void signEU(String sso_token, String policies, String ad_sdk_list,
      GPCSigningListener listener) {

    HashMap<String, String> map = new HashMap<>();
    map.put("sso_token", sso_token);
    if (!TextUtils.isEmpty(policies)) {
      map.put("policies", policies);
    }
    map.put("ad_sdk_list", ad_sdk_list);

    submitConsent(map, listener);
  }

  /**
   * Builds exactly the same parameter set as signEU and posts it to the same submit endpoint.
   */
  @Override
  public void updateCMP(String sso_token, String policies, String ad_sdk_list,
      GPCSigningListener listener) {

    HashMap<String, String> map = new HashMap<>();
    map.put("sso_token", sso_token);
    if (!TextUtils.isEmpty(policies)) {
      map.put("policies", policies);
    }
    map.put("ad_sdk_list", ad_sdk_list);

    submitConsent(map, listener);
  }

  /**
   * The guardian flag travels as its decimal text, so 1 becomes "1". Policies are dropped when
   * empty, as in the other sign methods.
   */
  @Override
  public void signKO(String sso_token, String policies, int guardian, GPCSigningListener listener) {
    HashMap<String, String> map = new HashMap<>();
    map.put("sso_token", sso_token);
    if (!TextUtils.isEmpty(policies)) {
      map.put("policies", policies);
    }
    map.put("guardian_verification", String.valueOf(guardian));

    submitConsent(map, listener);
  }

  /**
   * Sends only the token and, when it is not empty, policies.
   */
  @Override
  public void signNormal(String sso_token, String policies, GPCSigningListener listener) {
    HashMap<String, String> map = new HashMap<>();
    map.put("sso_token", sso_token);
    if (!TextUtils.isEmpty(policies)) {
      map.put("policies", policies);
    }

    submitConsent(map, listener);
  }

  /**
   * Logs a copy of the parameters, then posts them on the network executor. It reports exactly one
   * onSigned call for each reply path: a none-exception on success, or a built exception on a
   * business or transport error.
   */
  public final void submitConsent(final HashMap<String, String> map, final GPCSigningListener listener) {
    // The session token is kept out of the log output
    Map<String, String> loggedParams = new HashMap<>();
    // A null map is logged as an empty set instead of failing here.
    if (map != null) {
      loggedParams.putAll(map);
      loggedParams.remove("sso_token");
    }
    LogUtils.i(TAG, "[CMP] signv2 network params:" + loggedParams);

    // The post runs off the calling thread, so submitConsent returns before the listener is
    // called.
    NetworkExcutor.instance().execute(new Runnable() {
      @Override
      public void run() {
        // The client is fetched lazily here because the field is not set by the constructor.
        if (serviceClient == null) {
          serviceClient = ModulesManager.serviceFactory().getServiceClient();
        }
        serviceClient .post("/ums/policy/consent_mode/submit", map, null,
            new ServiceClientResponseListener() {
              @Override
              public void onSuccess(JSONObject response) {
                // The reply body is not examined on success; any success reply counts as signed.
                listener.onSigned(GPCException.noneException());
              }

              @Override
              public void onBusinessError(int code, JSONObject response) {
                // A business error keeps the server's code inside the exception, under its own
                // fixed code.
                GPCException exception = GPCExceptionUtils
                    .instantiatedException("320204",
                        "10",
                        code);
                listener.onSigned(exception);
              }

              @Override
              public void onFail(int code) {
                // The default code covers transport codes not listed below. For example, 3000 or
                // 4000 switch to 320202, 5000, 5001 or 6000 switch to 320203, and something like
                // 1234 keeps 320201.
                GPCException exception = GPCExceptionUtils
                    .instantiatedException("320201",
                        "20",
                        code);
                if (code == 3000 || code == 4000) {
                  exception = GPCExceptionUtils
                      .instantiatedException("320202",
                          "20",
                          code);
                } else if (code == 6000 ||
                    code == 5000 || code == 5001) {
                  exception = GPCExceptionUtils
                      .instantiatedException("320203",
                          "20",
                          code);
                }
                listener.onSigned(exception);
              }
            });
      }
    });

  }

  /**
   * Runs a GET on the executor through cacheClient and parses the reply into a
   * GPCAgreementSigningStatus. It calls onResponse once, with either the status or null plus an
   * exception.
   */
  @Override
  public void checkAgreementsPendingSigning(final String sso_token, final String ad_sdk_list,
      final String payload, final GPCStatusRequestListener listener) {

    NetworkExcutor.instance().execute(new Runnable() {
      @Override
      public void run() {
        // Unlike the sign methods, ad_sdk_list is always put in, even when empty. Only payload is
        // optional.
        HashMap<String, String> map = new HashMap<>();
        map.put("sso_token", sso_token);
        map.put("ad_sdk_list", ad_sdk_list);
        if (!TextUtils.isEmpty(payload)) {
          map.put("payload", payload);
        }

        // Setting the timeouts before each request means a setTimeout call affects the next check
        // without a new client.
        cacheClient.updateReadTimeout(timeout);
        cacheClient.updateConnectTimeout(timeout);

        cacheClient
            .get("/ums/policy/consent_mode/check", map, null, new ServiceClientResponseListener() {
              @Override
              public void onSuccess(JSONObject response) {
                LogUtils.i(TAG, "checkAgreementsPendingSigning:" + response.toString());

                // Status value 2 by default, 1 when no popup is required
                GPCAgreementSigningStatus status = new GPCAgreementSigningStatus();
                status.setAgreementSigningStatusValue(2);

                try {
                  // The raw reply is cached before any parsing, so a reply that later fails to
                  // parse is still stored for the restore methods.
                  consentCache.cacheSigningData(response.toString());
                  if (response.has("data")) {
                    JSONObject obj = response.getJSONObject("data");

                    // optInt gives 0 when popUp is missing, so a data object without popUp also
                    // yields status value 1.
                    int popupValue = obj.optInt("popUp");
                    status.setPopUp(popupValue);
                    if (0 == popupValue) {
                      status.setAgreementSigningStatusValue(1);
                    }
                    int type = obj.optInt("popUpType");
                    status.setType(type);

                    String userRegion = obj.optString("userRegion");
                    status.setUserRegion(userRegion);

                    // Index of parsed policies by id, used to resolve the policyIds and checkboxes
                    // below. If two policies share an id, the later one replaces the earlier.
                    Map<Integer, GPCAgreement> agreementMap = new HashMap<>();
                    if (obj.has("policies")) {
                      JSONArray array = obj.getJSONArray("policies");
                      for (int i = 0; i < array.length(); i++) {
                        GPCAgreement agreement = GPCAgreement
                            .createFromJson(array.getJSONObject(i));
                        if (null != agreement) {
                          agreementMap.put(agreement.getId(), agreement);
                        }
                      }
                    }

                    // Each consentedData entry with value 0 counts as a disagree and any other
                    // value as an agree. For example, {"a":1,"b":0} gives agrees [a] and disagrees
                    // [b]. A non-numeric value reads as 0, so it lands in disagrees.
                    if (obj.has("consentedData")) {
                      GPCCacheConsents consentsAgreement = new GPCCacheConsents();
                      JSONObject object = obj.getJSONObject("consentedData");
                      Iterator<String> iterator = object.keys();
                      while (iterator.hasNext()) {
                        String key = iterator.next();
                        int value = object.optInt(key);
                        if (value == 0) {
                          consentsAgreement.getDisagrees().add(key);
                        } else {
                          consentsAgreement.getAgrees().add(key);
                        }
                      }
                      status.setConsents(consentsAgreement);
                    }

                    // The popup details are filled only when popUpData is present. Without it, the
                    // status keeps just popUp, type, region and consents.
                    if (obj.has("popUpData")) {
                      JSONObject dataObj = obj.getJSONObject("popUpData");
                      List<GPCAgreement> popupPolicies = new ArrayList<>();
                      if (dataObj.has("policyIds")) {
                        JSONArray idsArray = dataObj.getJSONArray("policyIds");
                        for (int j = 0; j < idsArray.length(); j++) {
                          // Ids with no matching entry in the policies array are skipped silently.
                          // The list keeps the order given in policyIds.
                          GPCAgreement agreement = agreementMap.get(idsArray.optInt(j));
                          if (null != agreement) {
                            popupPolicies.add(agreement);
                          }
                        }
                      }

                      // An empty signing file is used when displayLabels is missing or its parse
                      // returns null, so the status always has a file once popUpData exists.
                      GPCAgreementSigningFile signingFile = new GPCAgreementSigningFile();
                      if (dataObj.has("displayLabels")) {
                        JSONObject labelsObj = dataObj.getJSONObject("displayLabels");
                        GPCAgreementSigningFile file = GPCAgreementSigningFile
                            .createFromJson(labelsObj);
                        if (null != file) {
                          signingFile = file;
                        }
                      }
                      // The agreements are set after the file is chosen, so they are attached
                      // whether the file came from labels or is the empty default.
                      signingFile.setAgreements(popupPolicies);
                      status.setAgreementSigningFile(signingFile);

                      // Guardian verification is stored as returned by createFromJsonObject,
                      // without a null check.
                      if (dataObj.has("guardianVerification")) {
                        JSONObject guardianObj = dataObj.getJSONObject("guardianVerification");
                        GPCAgreementSigningGuardianVerification guardianVerification =
                            GPCAgreementSigningGuardianVerification
                                .createFromJsonObject(guardianObj);

                        status.setGuardianVerification(guardianVerification);
                      }

                      if (dataObj.has("checkboxes")) {
                        List<GPCAgreementSigningOption> gpcAgreementSigningOptions =
                            new ArrayList<>();
                        JSONArray checkboxesArray = dataObj.getJSONArray("checkboxes");
                        for (int m = 0; m < checkboxesArray.length(); m++) {
                          JSONObject checkboxesObj = checkboxesArray.getJSONObject(m);
                          // Checkbox options receive the id map, so they can resolve the policies
                          // they refer to. Options that parse to null are left out.
                          GPCAgreementSigningOption option =
                              GPCAgreementSigningOption.createFromJsonObject(checkboxesObj,
                                  agreementMap);
                          if (null != option) {
                            gpcAgreementSigningOptions.add(option);
                          }
                        }
                        status.setAgreementOptions(gpcAgreementSigningOptions);
                      }
                    }
                  }
                  // A successful response without "data" still reaches the listener, with the
                  // default status value 2.
                  listener.onResponse(GPCException.noneException(), status);
                } catch (JSONException e) {
                  LogUtils.e(TAG, "", e);
                  // A parse failure is reported with the same code as transport codes 5000, 5001
                  // and 6000, with 5001 passed in as the code.
                  GPCException exception = GPCExceptionUtils
                      .instantiatedException("320103",
                          "20",
                          5001);
                  listener.onResponse(exception, null);
                }

              }

              @Override
              public void onBusinessError(int code, JSONObject response) {
                // When the body carries an error object, its message is attached as the
                // exception's suggestion. A failure reading it is only logged, and the listener
                // still receives the exception.
                GPCException exception = GPCExceptionUtils
                    .instantiatedException("320104",
                        "10",
                        code);
                if (null != response && response.has("error")) {
                  try {
                    JSONObject error = response.getJSONObject("error");
                    exception.suggestion(error.optString("message"));
                  } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                  }
                }
                listener.onResponse(exception, null);
              }

              @Override
              public void onFail(int code) {
                // Maps transport codes the same way as submitConsent, using this method's codes:
                // 3000 or 4000 give 320102, 5000, 5001 or 6000 give 320103, and anything else
                // gives 320101.
                GPCException exception = GPCExceptionUtils
                    .instantiatedException("320101",
                        "20",
                        code);
                if (code == 3000 || code == 4000) {
                  exception = GPCExceptionUtils
                      .instantiatedException("320102",
                          "20",
                          code);
                } else if (code == 6000 ||
                    code == 5000 || code == 5001) {
                  exception = GPCExceptionUtils
                      .instantiatedException("320103",
                          "20",
                          code);
                }
                listener.onResponse(exception, null);
              }
            });
      }
    });
  }

  /**
   * Issues the GET directly on the calling thread and reports through onSuccess or onFailure. The
   * bean carries the token it was asked with.
   */
  @Override
  public void checkCOPPAStatus(final String ssoToken,
      final GPCCheckCOPPAStatusListener listener) {
    if (null == serviceClient) {
      serviceClient = ModulesManager.serviceFactory().getServiceClient();
    }

    HashMap<String, String> params = new HashMap<>();
    params.put("sso_token", ssoToken);

    serviceClient.get("/ums/policy/coppa/check", params, null, new
        ServiceClientResponseListener() {
          @Override
          public void onSuccess(JSONObject response) {
            LogUtils.d(TAG, "checkCOPPAStatus onSuccess");
            try {
              GPCCOPPAStatus coppaStatus = new GPCCOPPAStatus();
              coppaStatus.setSSOToken(ssoToken);
              // The body is run through GPCGeneralResponse, so a success callback whose envelope
              // says it failed becomes a 321104 failure carrying the envelope's own exception.
              GPCGeneralResponse generalResponse = GPCGeneralResponse
                  .generator(response.toString());
              if (generalResponse.isSuccess()) {
                JSONObject dataObj = new JSONObject(generalResponse.getData());
                // isNull is true for both a missing key and a JSON null, so either case leaves
                // popUp and popUpUrl at their bean defaults.
                if (!dataObj.isNull("popUp")) {
                  coppaStatus.setPopUp(dataObj.getInt("popUp"));
                  LogUtils.d(TAG, "checkCOPPAStatus popUp" + coppaStatus.getPopUp());
                }
                if (!dataObj.isNull("popUpUrl")) {
                  coppaStatus.setPopUpUrl(dataObj.getString("popUpUrl"));
                  LogUtils.d(TAG, "checkCOPPAStatus popUpUrl" + coppaStatus.getPopUpUrl());
                }
                listener.onSuccess(coppaStatus);
              } else {
                LogUtils.d(TAG, "checkCOPPAStatus onSuccess business error");
                GPCException exception = GPCException
                    .exception("321104", "", "",
                        generalResponse.createException());
                listener.onFailure(exception);
              }
            } catch (Exception je) {
              LogUtils.e(TAG, "checkCOPPAStatus json Exception:", je);
              // Any exception in the success handler, including a parse error of the data text,
              // ends as 321103.
              GPCException exception = GPCExceptionUtils
                  .instantiatedException("321103",
                      "20");
              listener.onFailure(exception);
            }
          }

          @Override
          public void onBusinessError(int code, JSONObject response) {
            LogUtils.d(TAG, "checkCOPPAStatus onBusinessError:" + code);
            GPCException exception = GPCExceptionUtils
                .instantiatedException("321104",
                    "10",
                    code);
            listener.onFailure(exception);
          }

          @Override
          public void onFail(int code) {
            LogUtils.d(TAG, "checkCOPPAStatus onFail:" + code);
            // Transport codes follow the same three-way split as the other requests: 321102 for
            // 3000 or 4000, 321103 for 5000, 5001 or 6000, and 321101 otherwise.
            GPCException exception = GPCExceptionUtils
                .instantiatedException("321101",
                    "20",
                    code);
            if (code == 3000 || code == 4000) {
              exception = GPCExceptionUtils
                  .instantiatedException("321102",
                      "20",
                      code);
            } else if (code == 6000 ||
                code == 5000 || code == 5001) {
              exception = GPCExceptionUtils
                  .instantiatedException("321103",
                      "20",
                      code);
            }
            listener.onFailure(exception);
          }
        });
  }

  /**
   * On the executor, reads the cached check reply for the current session's user and returns every
   * parsed policy in array order. An empty list is a valid success result.
   */
  @Override
  public void restoreAllAgreements(final GPCRestoreAllAgreementsListener listener) {

    NetworkExcutor.instance().execute(new Runnable() {
      @Override
      public void run() {
        try {
          List<GPCAgreement> agreements = new ArrayList<>();
          // An unusable session stops the work before the cache is read and reports 320802.
          GPCSession session = GPCSessionManager.sharedInstance().restoreAsCurrent();
          if (null == session || !session.isValid()) {
            GPCException exception = GPCException
                .exception("320802");
            listener.onFailure(exception);
            return;
          }
          // The user's cached reply is preferred. Settings fallback data is used only when that
          // reply is null or empty.
          String data = consentCache.readUserCachedData(session.getUserId());
          if (TextUtils.isEmpty(data)) {
            data = consentCache.readSettingsFallbackData();
          }

          // If neither source holds parseable JSON, the constructor throws and the catch below
          // reports 320801.
          JSONObject response = new JSONObject(data);
          if (response.has("data")) {
            JSONObject obj = response.getJSONObject("data");

            if (obj.has("policies")) {
              JSONArray array = obj.getJSONArray("policies");
              for (int i = 0; i < array.length(); i++) {
                GPCAgreement agreement = GPCAgreement.createFromJson(array.getJSONObject(i));
                if (null != agreement) {
                  agreements.add(agreement);
                }
              }
            }
          }
          // A reply without data or policies still succeeds, with an empty list.
          listener.onSuccess(agreements);
        } catch (Exception e) {
          LogUtils.e(TAG, "", e);
          GPCException exception = GPCException
              .exception("320801");
          listener.onFailure(exception);
        }
      }
    });
  }

  /**
   * Rebuilds the settings-page signing view from the same cached reply, using the setting-page
   * keys instead of the popup keys. It passes the result to onSuccess with two null extra
   * arguments.
   */
  @Override
  public void restoreAssignedAgreements(final GPCRestoreAssignedAgreementsListener listener) {

    NetworkExcutor.instance().execute(new Runnable() {
      @Override
      public void run() {
        try {
          GPCSession
              session = GPCSessionManager.sharedInstance().restoreAsCurrent();
          if (null == session || !session.isValid()) {
            GPCException exception = GPCException
                .exception("320702");
            listener.onFailure(exception);
            return;
          }
          String data = consentCache.readUserCachedData(session.getUserId());
          if (TextUtils.isEmpty(data)) {
            data = consentCache.readSettingsFallbackData();
          }

          // The bean is created before parsing, so a reply without data still succeeds with an
          // empty setting object.
          GPCAgreementSigningInSetting signingInSetting = new GPCAgreementSigningInSetting();
          JSONObject response = new JSONObject(data);
          if (response.has("data")) {
            JSONObject obj = response.getJSONObject("data");

            // The type defaults to 1 when the key is missing here, while the check defaults
            // popUpType to 0.
            int type = obj.optInt("popUpTypeForSettingPage", 1);
            signingInSetting.setType(type);
            String userRegion = obj.optString("userRegion");

            signingInSetting.setUserRegion(userRegion);

            // Same id index as in the check: later duplicates win, and unresolved policyIds are
            // dropped.
            Map<Integer, GPCAgreement> agreementMap = new HashMap<>();
            if (obj.has("policies")) {
              JSONArray array = obj.getJSONArray("policies");
              for (int i = 0; i < array.length(); i++) {
                GPCAgreement agreement = GPCAgreement.createFromJson(array.getJSONObject(i));
                if (null != agreement) {
                  agreementMap.put(agreement.getId(), agreement);
                }
              }
            }

            if (obj.has("popUpDataForSettingPage")) {
              JSONObject dataObj = obj.getJSONObject("popUpDataForSettingPage");
              List<GPCAgreement> popupPolicies = new ArrayList<>();
              if (dataObj.has("policyIds")) {
                JSONArray idsArray = dataObj.getJSONArray("policyIds");
                for (int j = 0; j < idsArray.length(); j++) {
                  GPCAgreement agreement = agreementMap.get(idsArray.optInt(j));
                  if (null != agreement) {
                    popupPolicies.add(agreement);
                  }
                }
              }

              GPCAgreementSigningFile signingFile = new GPCAgreementSigningFile();
              if (dataObj.has("displayLabels")) {
                JSONObject labelsObj = dataObj.getJSONObject("displayLabels");
                GPCAgreementSigningFile file = GPCAgreementSigningFile.createFromJson(labelsObj);
                if (null != file) {
                  signingFile = file;
                }
                // The entry button label comes from the raw labels object, so it is set even when
                // the file parse returns null.
                signingInSetting.setLocalizedForEntryBtn(labelsObj.optString("labelForEntryBtn"));
              }
              signingFile.setAgreements(popupPolicies);
              signingInSetting.setAgreementSigningFile(signingFile);

              // Checkboxes are read only for type 2. With type 1 or any other value, the options
              // stay unset even if the array is present.
              if (type == 2 && dataObj.has("checkboxes")) {
                List<GPCAgreementSigningOption> agreementOptions = new ArrayList<>();
                JSONArray checkboxesArray = dataObj.getJSONArray("checkboxes");
                for (int m = 0; m < checkboxesArray.length(); m++) {
                  JSONObject checkboxesObj = checkboxesArray.getJSONObject(m);
                  GPCAgreementSigningOption option = GPCAgreementSigningOption
                      .createFromJsonObject(checkboxesObj, agreementMap);
                  if (null != option) {
                    agreementOptions.add(option);
                  }
                }
                signingInSetting.setAgreementOptions(agreementOptions);
              }
            }
          }
          listener.onSuccess(signingInSetting, null, null);
        } catch (Exception e) {
          // Any error here, including a bad cached JSON text, is reported as 320701.
          LogUtils.e(TAG, "", e);
          GPCException exception = GPCException
              .exception("320701");
          listener.onFailure(exception);
        }
      }
    });
  }

  // Caps the given value at 10 seconds and uses half of it for the check request timeouts
  public void setTimeout(final long millis) {
    // The cast applies before the division. For example, 8000 gives 4000, and 20000 is capped to
    // 10000, which gives 5000.
    this.timeout = (int) (millis >= 10000 ? 10000 : millis) / 2;
  }
}
