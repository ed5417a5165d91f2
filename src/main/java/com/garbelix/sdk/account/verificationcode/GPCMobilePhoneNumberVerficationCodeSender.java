/*
 * Sends a signed POST asking the server to text a verification code to a phone number, for a bind
 * or a login scene. Access key, secret key, game id and the HTTPS flag are read from a compat
 * proxy by the scene constructor, init or the proxy setter. The phone number and scene are set
 * only by the scene constructor or init, so one of them must run before send. doSend builds the
 * parameters and their MD5 signature, then hands the listener a GPCException and a result, using
 * mapException to turn request-level codes into this sender's codes.
 */
package com.garbelix.sdk.account.verificationcode;

import com.garbelix.sdk.account.verificationcode.compat.GPCMobilePhoneNumberVerficationCodeSenderCompatDefaultProxy;
import com.garbelix.sdk.account.verificationcode.compat.GPCMobilePhoneNumberVerficationCodeSenderCompatProxy;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.cgi.builder.GPCServiceRequestUMSBuilder;
import com.garbelix.sdk.service.request.prefixe.GPCSDKServiceCall;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;
import com.syvitia.sdk.account.verificationcode.bean.IGGMobilePhoneNumberVerficationCodeResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCMobilePhoneNumberVerficationCodeSender {
  private static final String TAG = "VerficationCodeSender";

  private String secretKey;

  private String accessKey;

  private String gameId;

  private String phoneNumber;

  private String sceneName;

  /**
   * Sent as "1" or "0" in the resend parameter.
   */
  private boolean resend = false;

  private boolean useHttps;

  /**
   * The default proxy is in place from construction, so the constructor and init can read
   * credentials without the setter ever being called.
   */
  private GPCMobilePhoneNumberVerficationCodeSenderCompatProxy proxy =
      new GPCMobilePhoneNumberVerficationCodeSenderCompatDefaultProxy();

  /**
   * Leaves every credential, phone number and scene null until init or the proxy setter runs.
   */
  public GPCMobilePhoneNumberVerficationCodeSender() {}

  /**
   * 手机号与场景初始化Sender
   *
   */
  public GPCMobilePhoneNumberVerficationCodeSender(
      String phoneNumber,
      GPCMobilePhoneNumberVerficationCodeSceneType type) {

    this.secretKey = proxy.getSecretKey();
    this.accessKey = proxy.getAccesskey();
    this.gameId = proxy.getGameId();
    this.useHttps = proxy.isCGIApiUseHttps();
    this.phoneNumber = phoneNumber;
    // Only BIND keeps its scene, and any other value, null included, falls back to LOGIN, whose
    // type name is "start".
    this.sceneName =
        (type == GPCMobilePhoneNumberVerficationCodeSceneType.BIND ?
            GPCMobilePhoneNumberVerficationCodeSceneType.BIND :
            GPCMobilePhoneNumberVerficationCodeSceneType.LOGIN).getTypeName();
  }

  /**
   * 发送验证码
   *
   */
  public void send(
      final GPCMobilePhoneNumberVerficationCodeSendListener listener) {

    doSend(listener);
  }

  /**
   *
   * 手机号及场景初始化，可替代构造方法初始化
   */
  public void init(
      String phoneNumber,
      GPCMobilePhoneNumberVerficationCodeSceneType type) {

    // Rereads credentials from whichever proxy is current, so calling init after
    // setIGG...CompatProxy picks up the replacement proxy's values.
    this.secretKey = proxy.getSecretKey();
    this.accessKey = proxy.getAccesskey();
    this.gameId = proxy.getGameId();
    this.useHttps = proxy.isCGIApiUseHttps();
    this.phoneNumber = phoneNumber;
    this.sceneName =
        (type == GPCMobilePhoneNumberVerficationCodeSceneType.BIND ?
            GPCMobilePhoneNumberVerficationCodeSceneType.BIND :
            GPCMobilePhoneNumberVerficationCodeSceneType.LOGIN).getTypeName();
  }

  public enum GPCMobilePhoneNumberVerficationCodeSceneType {

    BIND("bind"),

    /**
     * The LOGIN scene reaches the server under the name "start", not "login".
     */
    LOGIN("start");

    private String typeName;

    GPCMobilePhoneNumberVerficationCodeSceneType(String typeName) {
      this.typeName = typeName;
    }

    public String getTypeName() {
      return typeName;
    }
  }

  /**
   * 发送验证码请求
   *
   */
  private void doSend(final GPCMobilePhoneNumberVerficationCodeSendListener listener) {

    Map<String, String> params = new HashMap<>();
    params.put("signed_key", accessKey);
    params.put("phone_no", phoneNumber);
    params.put("m_game_id", gameId);
    params.put("scenario", sceneName);
    params.put("resend", resend ? "1" : "0");

    // The same millisecond string goes out as m_key and is the last part of the signed string, so
    // both must use this one variable.
    String nonce = System.currentTimeMillis() + "";

    params.put("m_key", nonce);

    LogUtils.i("IGGService", "MD5 RawStr:" + phoneNumber + sceneName + accessKey + gameId + nonce);

    // The digest input is phone + scene + accessKey + gameId + secretKey + nonce, joined with no
    // separators in that order; the secret key goes only into the hash and never into the
    // parameters.
    params.put("m_data", new MD5().getMD5ofStr(phoneNumber + sceneName + accessKey + gameId + secretKey + nonce));
    LogUtils.i("IGGService", "md5:" + new MD5().getMD5ofStr(phoneNumber + sceneName + accessKey + gameId + secretKey + nonce));

    final GPCServiceRequest.Builder requestBuilder =
            new GPCServiceRequestUMSBuilder("/public/sendVerificationCodeMsg?short_code=1").heads(
            null).parameters(params).method(
            GPCServiceRequest.RequestMethod.POST).requestFinishListener(
            new GPCServiceRequest.GPCServiceRequestFinishListener() {

              @Override
              public void onFinished(GPCException exception, String data, GPCServiceRequest.ResponseExtraData extraData) {
                // A failed request yields no JSON to read, so the result is null and the error
                // goes through mapException.
                if (exception.isOccurred()) {
                  listener.onSendFinish(mapException(exception), null);
                  return;
                }
                // A 200 answer carries its own code: "0" with the resend countdown in result, any
                // other shortErrCode is the server's refusal and becomes the code of a 111110.
                try {
                  JSONObject json = new JSONObject(data);
                  String shortErrCode = json.getString("shortErrCode");
                  if ("0".equals(shortErrCode)) {
                    JSONObject result = json.getJSONObject("result");
                    // A missing countdown is reported as 0.
                    int countdown = result.has("countdown") ? result.getInt("countdown") : 0;
                    listener.onSendFinish(GPCException.noneException(), new IGGMobilePhoneNumberVerficationCodeResult(countdown, null, 0));
                  } else {
                    listener.onSendFinish(GPCExceptionUtils.instantiatedException(
                        "111110",
                        "20", com.garbelix.util.safelang.Integer.parseIntSafety(shortErrCode)), null);
                  }
                } catch (JSONException e) {
                  // Unparseable data or a missing shortErrCode or result object lands here as
                  // 5001, which mapException maps to 111109 with "20".
                  LogUtils.e(TAG, "", e);
                  listener.onSendFinish(mapException(GPCException.exception("5001")), null);
                }
              }
            });

    GPCSDKServiceCall servicecall = new GPCSDKServiceCall();
    servicecall.call(requestBuilder.build());
  }

  /**
   * 设置兼容性代理
   *
   */
  public void setIGGMobilePhoneNumberVerficationCodeSenderCompatProxy(
      GPCMobilePhoneNumberVerficationCodeSenderCompatProxy proxy) {

    // Replaces the proxy and reloads its credentials but keeps the phone number and scene already
    // set.
    this.proxy = proxy;

    this.secretKey = this.proxy.getSecretKey();
    this.accessKey = this.proxy.getAccesskey();
    this.useHttps = proxy.isCGIApiUseHttps();
    this.gameId = this.proxy.getGameId();
  }

  /**
   * 获取手机号
   *
   */
  public String getPhoneNumber() {
    return phoneNumber;
  }

  /**
   * 错误码映射
   *
   */
  private GPCException mapException(GPCException exception) {

    // Keeps the incoming code as the underlying cause for the mapped cases; the default case does
    // not attach it.
    GPCException stackException = GPCException.exception(exception.getCode() + "");

    // For example 4000 and 6000 both become 111108 with "32", 5000 and 5001 become 111109 with
    // "20", and any other code such as 7000 becomes 111110 with "10" carrying 7000.
    switch (exception.getCodeInteger()) {

      case 4000:
        return GPCException.exception(
            "111108",
            "32").underlyingException(stackException);

      case 6000:
        return GPCException.exception(
            "111108",
            "32").underlyingException(stackException);

      case 5000:
        return GPCException.exception(
            "111109",
            "20").underlyingException(stackException);

      case 5001:
        return GPCException.exception(
            "111109",
            "20").underlyingException(stackException);

      default:
        return GPCExceptionUtils.instantiatedException(
            "111110",
            "10", exception.getCodeInteger());

    }
  }
}
