/*
 * Drives login and session recovery. start restores the stored session and either re-checks it
 * through checkLocalSession or, when it is invalid, asks the server whether the device is bound
 * and then logs in as guest or creates a device account. Each server call goes through the account
 * service. Its callback parses the JSON reply and turns a transport failure, a non-zero server
 * code or a parse failure into distinct IGGException codes before calling the listener. Session
 * expiry, found by checkLocalSession or sent as a "session_has_been_expired" notification, reaches
 * the caller only through the login delegate, so start needs that delegate set first.
 */
package com.syvitia.sdk.account;

import android.content.Context;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberAuthentication;
import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.account.service.VerifyAccessKeyListener;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 说明：登录管理类
 * </p>
 * 
 */
public class IGGLogin implements IGGNotificationCenter.Observer {

	private static final String TAG = "IGGLogin";

	/**
	 * Thirty days in seconds: 30 × 86,400 = 2,592,000.
	 */
	public static int ACCESS_KEY_EXPIRED_IN = 2592000;

	/**
	 * 内部具体登录恢复逻辑实现
	 */
	private AccountService accountService;
	/**
	 * Handed to the email helpers, which keep the history email in its preferences.
	 */
	private Context context;

	/**
	 * 登录成功后或者session过期后ssesion的内部回调接口
	 */
	public interface IGGSessionListener {

		/**
		 * If isExpired or isVerifyExpired is set, the caller treats the session as expired.
		 * Otherwise exception and session carry the result, and the session may be the stored one
		 * or a renewed one.
		 */
		void onSessionExpired(IGGException exception, boolean isExpired, boolean isVerifyExpired, IGGSession session);
	}

	/**
	 * 内部回调接口，检查账号是否绑定
	 * 
	 */
	public interface IGGCheckAccountBindStateListener {

		/**
		 * testStr holds the returned id as text on success, including "0" when unbound, and null
		 * on failure; isBound is true only for a non-zero id. Both checks implemented here pass
		 * false for flag.
		 */
		void onComplete(IGGException exception, String testStr, boolean isBound, boolean flag);
	}

	/**
	 * 内部LoginDelegate
	 */
	private IGGLoginDelegate loginDelegate;

	/**
	 * 构造函数
	 */
	public IGGLogin(Context context) {
		this.context = context;
		accountService = MiscFactory.getAccountService();
		// Subscribes this instance to expiry notifications, which onNotification forwards to the
		// delegate.
		ModulesManager.notificationCenter().addObserver("session_has_been_expired", this);
	}

	/**
	 * 接口内部设置观察者
	 * 
	 * @param loginDelegate
	 *            观察者对象
	 */
	public synchronized void setLoginDelegate(IGGLoginDelegate loginDelegate) {
		// Synchronized with notifySessionExpired, so swapping the delegate and notifying through
		// that method do not interleave.
		this.loginDelegate = loginDelegate;
	}

	/**
	 * session过期后通知调用端
	 * 
	 * @param session
	 *            session对象
	 */
	public synchronized void notifySessionExpired(IGGSession session) {
		// With no delegate set, the expiry is dropped without any log.
		if (loginDelegate != null) {
			loginDelegate.onSessionExpired(session);
		}
	}

	/**
	 * 接收IGGNotification的事件通知
	 * 
	 * @param notification
	 *            该参数必须带有IGGSession
	 * 
	 */
	@Override
	public void onNotification(IGGNotification notification) {

		// Notifications that arrive before a delegate is set are ignored; a notification without a
		// session object is only logged.
		if (loginDelegate != null) {
			if (notification.getObject() instanceof IGGSession) {
				loginDelegate.onSessionExpired((IGGSession) notification.getObject());
			}
			else {
				LogUtils.e(TAG, "notification object is not a IGGSession!!");
			}
		}

	}

	/**
	 * 接口内部实现，调用恢复方法
	 * 
	 * @throws Exception
	 */
	public void start(final IGGLoginListener loginListener) throws Exception {

		// The delegate must be set first, because expired sessions are reported only through it
		// and never through loginListener.
		if (null == loginDelegate) {
			throw new Exception("loginDelegate is null");
		}

		LogUtils.i(TAG, "Attempt to restore session from local storage");
		// The restored session's validity picks the path: a valid one is re-checked, an invalid
		// one leads to a server bind check and a guest login.
		final IGGSession sessionFetched = IGGSessionManager.sharedInstance().restoreAsCurrent();

		if (sessionFetched.isValid()) {
			LogUtils.i(TAG, "Session fetched from local storage is valid:");
			sessionFetched.dumpToLogCat();

			checkLocalSession(sessionFetched, new IGGSessionListener() {

				@Override
				public void onSessionExpired(IGGException exception, boolean isExpired, boolean isVerifyExpired, IGGSession session) {
					// Either expiry flag sends the session to the delegate, and loginListener is
					// not called in that case. Any other outcome, including a failed verification,
					// goes to loginListener with the session that checkLocalSession chose.
					if (isExpired || isVerifyExpired) {
						notifySessionExpired(session);
					}
					else {
						loginListener.onLoginFinished(exception, session);
					}
				}
			});
		}
		else {
			LogUtils.i(TAG, "Session fetched from local storage is valid. Trying to start as guest with device identifier");

			try {
				// The bind check decides between logging in to the account already linked to this
				// device and creating a new one.
				checkDeviceHasBind(new IGGCheckAccountBindStateListener() {

					@Override
					public void onComplete(IGGException exception, String testStr, boolean isBound, boolean flag) {

						// A failed bind check is reported to loginListener instead of creating a
						// device account.
						if (exception.isOccurred()) {
							loginListener.onLoginFinished(exception, null);
						}
						else if (isBound) {
							loginAsGuest(loginListener);
						}
						else {
							createAndLoginWithDevice(loginListener);
						}

					}
				});
			}
			catch (Exception e) {
				LogUtils.e(TAG, "", e);
				// Exceptions thrown while starting the check are reported to loginListener as a
				// fixed error with no session.
				loginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("110101", "10", 1001), null);
			}

		}
	}

	/**
	 * 以游客身份登录
	 */
	public void loginAsGuest(final IGGLoginListener loginListener) {
		// Guest login request. The callback follows the reply handling shared by every login call
		// here: a transport failure is mapped through GUEST_LOGIN_CODE_MAP with "110201" as
		// fallback, a non-zero server code is wrapped in "110204", and unparsable JSON is wrapped
		// in "110205" over "5001".
		accountService.loginAsGuest(new IGGServiceRequest.IGGServiceRequestFinishListener() {

			@Override
			public void onFinished(IGGException exception, String rawResponse) {
				LogUtils.i(TAG, "(access_token/guest)rawResponse received");

				// With a null listener the reply is dropped before parsing, so no session is
				// created and no login notification is posted.
				if (null == loginListener) {
					LogUtils.w(TAG, "unset IGGLoginListener!");
					return;
				}

				if (exception.isOccurred()) {

					loginListener.onLoginFinished(IGGException.createException(exception,
					        IGGErrorCodeMaps.GUEST_LOGIN_CODE_MAP, "110201"), null);

					return;
				}

				try {
					JSONObject jsonObj = new JSONObject(rawResponse);
					// getJSONObject and getInt throw JSONException when "error" or "code" is
					// missing, so a malformed reply ends in the catch below and is not read as
					// success.
					int errorCode = jsonObj.getJSONObject("error").getInt("code");
					if (errorCode == 0) {
						// parseSession also throws JSONException when fields are missing, and the
						// same catch reports it.
						IGGSession session = parseSession(jsonObj);
						loginListener.onLoginFinished(IGGException.noneException(), session);
					}
					else {
						// The server's code is kept as the underlying exception: server code 3
						// becomes "110204" wrapping "3".
						loginListener.onLoginFinished(
						        IGGException.exception("110204", "20").underlyingException(
						                IGGException.exception("" + errorCode)), null);
					}
				}
				catch (JSONException e) {
					LogUtils.e(TAG, "", e);
					loginListener.onLoginFinished(IGGException.exception("110205", "10")
					        .underlyingException(
					                IGGException.exception("5001")), null);
					return;
				}
			}
		});
	}

	/**
	 * 以第三方平台帐号登陆
	 * 
	 * @param thirdPartyAuthorizationProfile
	 */
	public void loginWithThirdPartyAccount(IGGThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile,
	        final IGGLoginListener loginListener) {
		// Handled like loginAsGuest, but with the third-party code map and the "1104xx" codes.
		accountService.loginWithThirdPartyAccount(thirdPartyAuthorizationProfile, new IGGServiceRequest.IGGServiceRequestFinishListener() {

			@Override
			public void onFinished(IGGException exception, String rawResponse) {
				LogUtils.i(TAG, "(access_token/platform)rawResponse received");

				if (null == loginListener) {
					LogUtils.w(TAG, "unset IGGLoginListener!");
					return;
				}
				if (exception.isOccurred()) {
					loginListener
					        .onLoginFinished(
					                IGGException.createException(exception, IGGErrorCodeMaps.THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP,
					                        "110401"), null);
					return;
				}

				try {
					JSONObject jsonObj = new JSONObject(rawResponse);
					int errorCode = jsonObj.getJSONObject("error").getInt("code");
					if (errorCode == 0) {
						IGGSession session = parseSession(jsonObj);
						loginListener.onLoginFinished(IGGException.noneException(), session);
					}
					else {
						loginListener.onLoginFinished(
						        IGGException.exception("110404", "20").underlyingException(
						                IGGException.exception("" + errorCode)), null);

					}
				}
				catch (JSONException e) {
					LogUtils.e(TAG, "", e);
					loginListener.onLoginFinished(IGGException.exception("110405", "10")
					        .underlyingException(
					                IGGException.exception("5001")), null);
					return;
				}
			}
		});

	}

	/**
	 * 使用手机号码登录
	 * 
	 * @param accountIdentifier
	 *            帐号凭证
	 * @param password
	 *            帐号密码
	 */
	private void loginWithMobilePhoneNumber(String accountIdentifier, String password, final IGGLoginListener loginListener) {

		// Delegates to a new phone authentication helper, which reports straight to loginListener.
		new IGGMobilePhoneNumberAuthentication().loginWithMobilePhoneNumber(accountIdentifier, password, loginListener);
	}

	/**
	 * 使用手机号码创建并登录
	 * 
	 * @param accountIdentifier
	 *            帐号凭证
	 * @param password
	 *            帐号密码
	 */
	private void createAndLoginWithMobilePhoneNumber(String accountIdentifier, String password, final IGGLoginListener loginListener) {

		// Same delegation as the phone login, for creating the account.
		new IGGMobilePhoneNumberAuthentication().createAndLoginWithMobilePhoneNumber(accountIdentifier, password, loginListener);
	}

	/**
	 * 使用用户邮箱登录
	 * 
	 * @param accountIdentifier
	 *            帐号凭证
	 * @param password
	 *            帐号密码
	 */
	public void loginWithEmail(String accountIdentifier, String password, final IGGLoginListener loginListener) {

		// A new email helper is built for each call from the stored context.
		new IGGAccountEmailAuthentication(context).loginWithEmail(accountIdentifier, password, loginListener);
	}

	/**
	 * 以设备创建并登录
	 */
	public void createAndLoginWithDevice(final IGGLoginListener loginListener) {
		// Creates an account for this device and logs into it; the reply is handled as in
		// loginAsGuest, with the "1109xx" codes.
		accountService.createAndLoginWithDevice(new IGGServiceRequest.IGGServiceRequestFinishListener() {

			@Override
			public void onFinished(IGGException exception, String rawResponse) {
				LogUtils.i(TAG, "(member/guest)rawResponse received");

				if (null == loginListener) {
					LogUtils.w(TAG, "unset IGGLoginListener!");
					return;
				}
				if (exception.isOccurred()) {
					loginListener.onLoginFinished(
					        IGGException.createException(
					                exception,
					                IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP,
					                "110901"), null);
					return;
				}

				try {
					JSONObject jsonObj = new JSONObject(rawResponse);
					int errorCode = jsonObj.getJSONObject("error").getInt("code");
					if (errorCode == 0) {
						IGGSession session = parseSession(jsonObj);
						loginListener.onLoginFinished(IGGException.noneException(), session);
					}
					else {
						loginListener
						        .onLoginFinished(
						                IGGException
						                        .exception("110904", "20")
						                        .underlyingException(IGGException.exception("" + errorCode)), null);
					}
				}
				catch (JSONException e) {
					LogUtils.e(TAG, "", e);
					loginListener
					        .onLoginFinished(
					                IGGException
					                        .exception("110905", "10")
					                        .underlyingException(
					                                IGGException.exception("5001")), null);
					return;
				}
			}
		});
	}

	/**
	 * 以第三方平台账号创建并登录
	 * 
	 * @param thirdPartyAuthorizationProfile
	 *            第三方平台账号验证信息对象
	 */
	public void createAndLoginWithThirdPartyAuthorization(IGGThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile,
	        final IGGLoginListener loginListener) {
		// Creates and logs into an account for the third-party profile, handled as in loginAsGuest
		// with the "1112xx" codes.
		accountService.createAndLoginWithThirdPartyAuthorization(thirdPartyAuthorizationProfile, new IGGServiceRequest.IGGServiceRequestFinishListener() {

			@Override
			public void onFinished(IGGException exception, String rawResponse) {
				LogUtils.i(TAG, "(member/platform)rawResponse received");

				if (null == loginListener) {
					LogUtils.w(TAG, "unset IGGLoginListener!");
					return;
				}
				if (exception.isOccurred()) {

					loginListener.onLoginFinished(IGGException.createException(exception,
					        IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP,
					        "111201"), null);
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(rawResponse);
					int errorCode = jsonObj.getJSONObject("error").getInt("code");
					if (errorCode == 0) {
						IGGSession session = parseSession(jsonObj);
						loginListener.onLoginFinished(IGGException.noneException(), session);
					}
					else {
						loginListener
						        .onLoginFinished(
						                IGGException
						                        .exception("111204", "20")
						                        .underlyingException(IGGException.exception("" + errorCode)), null);
					}
				}
				catch (JSONException e) {
					LogUtils.e(TAG, "", e);
					loginListener.onLoginFinished(IGGException.exception(
							"111205", "10").underlyingException(
					                IGGException.exception("5001")), null);
					return;
				}
			}
		});
	}

	/**
	 * 使用邮箱用户创建并登录
	 * 
	 * @param accountIdentifier
	 *            帐号凭证
	 * @param password
	 *            帐号密码
	 */
	public void createAndLoginWithEmail(String accountIdentifier, String password, final IGGLoginListener loginListener) {

		// Both email creation paths build a new helper from the stored context, and results reach
		// loginListener from there.
		new IGGAccountEmailAuthentication(context).createAndLoginWithEmail(accountIdentifier, password, loginListener);
	}

	/**
	 * 创建新邮箱用户并通知登录
	 * 
	 * @param newEmail
	 *            新email
	 * @param captcha
	 *            新email接收的验证码
	 * @param password
	 *            新用户密码
	 */
	public void createAndLoginWithNewEmail(String newEmail, String captcha, String password, final IGGLoginListener loginListener) {

		new IGGAccountEmailAuthentication(context).createAndLoginWithNewEmail(newEmail, captcha, password, loginListener);

	}

	/**
	 * 分析json
	 * 
	 * @param jsonObj
	 * @return 返回IGGSession
	 * @throws JSONException
	 */
	private IGGSession parseSession(JSONObject jsonObj) throws JSONException {
		// Expects data.iggid, data.access_token and data.token_info with type, lifecycle in
		// seconds and key. A missing field throws JSONException before the notification is posted
		// or any session is created.
		JSONObject dataCapsule = jsonObj.getJSONObject("data");
		String iggid = dataCapsule.getString("iggid");
		String accessToken = dataCapsule.getString("access_token");
		JSONObject tokenInfo = dataCapsule.getJSONObject("token_info");
		String tokenType = tokenInfo.getString("type");
		long tokenLifetime = tokenInfo.getLong("lifecycle");
		// Absolute expiry in epoch milliseconds: lifecycle 3600 at now = 1,000,000 ms gives
		// 1,000,000 + 3,600,000 = 4,600,000.
		long expiresAt = System.currentTimeMillis() + tokenLifetime * 1000;
		String accesskey = tokenInfo.getString("key");

		// Announces the login only after every field above has parsed.
		IGGNotification sCIGNotification = new IGGNotification("new_user_login");
		ModulesManager.notificationCenter().postNotification(sCIGNotification);

		// The token type string selects the login type. The fourth argument, which
		// checkLocalSession fills from isHasBind, is true here. The expiry is passed as decimal
		// text and the access key goes last.
		return IGGSessionManager.sharedInstance().quickCreate(IGGSDKConstant.IGGLoginType.getInstanceFromTypeName(tokenType), iggid, accessToken, true,
		        expiresAt + "", null, accesskey);
	}

	/**
	 * 检查游客账号是否绑定
	 */
	public void checkDeviceHasBind(final IGGCheckAccountBindStateListener listener) {
		// Asks the server whether this device's guest identity is linked to an account and reports
		// the answer to listener, with "1106xx" codes on failure.
		accountService.checkDeviceHasBind(new IGGServiceRequest.IGGServiceRequestFinishListener() {

			@Override
			public void onFinished(IGGException exception, String rawResponse) {
				LogUtils.i(TAG, "(binding/guest)rawResponse:" + rawResponse);
				if (null == listener) {
					LogUtils.w(TAG, "unset IGGCheckAccountBindStateListener!");
					return;
				}

				if (exception.isOccurred()) {
					// Every failure reports null text and unbound, so callers must test the
					// exception before they trust isBound.
					listener.onComplete(IGGException.createException(exception,
					        IGGErrorCodeMaps.CHECK_DEVICE_BIND_STATE_CODE_MAP, "110601"),
					        null, false, false);
					return;
				}

				try {
					JSONObject jsonObj = new JSONObject(rawResponse);
					int errorCode = jsonObj.getJSONObject("error").getInt("code");
					if (errorCode == 0) {
						JSONObject dataObj = jsonObj.getJSONObject("data");
						long iggid = dataObj.getLong("iggid");
						// An iggid of 0 means unbound: 0 gives ("0", false), and 12345 gives
						// ("12345", true).
						listener.onComplete(IGGException.noneException(), "" + iggid, iggid == 0 ? false : true, false);
					}
					else {
						listener.onComplete(
						        IGGException.exception("110604", "20").underlyingException(
						                IGGException.exception("" + errorCode)), null, false, false);
					}
				}
				catch (JSONException e) {
					LogUtils.e(TAG, "", e);
					listener.onComplete(
					        IGGException.exception("110605", "10").underlyingException(
					                IGGException.exception("5001")), null, false, false);
					return;
				}

			}
		});
	}

	/**
	 * 检查第三方账号是否绑定
	 * 
	 * @param thirdPartyAuthorizationProfile
	 *            第三方账号信息
	 */
	public void checkThirdPartyAccountHasBind(IGGThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile,
	        final IGGCheckAccountBindStateListener listener) {
		// Same as checkDeviceHasBind, but for a third-party profile, with the "1105xx" codes.
		accountService.checkThirdPartyAccountHasBind(thirdPartyAuthorizationProfile, new IGGServiceRequest.IGGServiceRequestFinishListener() {

			@Override
			public void onFinished(IGGException exception, String rawResponse) {
				LogUtils.i(TAG, "(binding/platform)rawResponse:" + rawResponse);
				if (null == listener) {
					LogUtils.w(TAG, "unset IGGCheckAccountBindStateListener!");
					return;
				}

				if (exception.isOccurred()) {
					listener.onComplete(IGGException.createException(exception,
					        IGGErrorCodeMaps.CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP,
					        "110501"), null, false, false);
					return;
				}

				try {
					JSONObject jsonObj = new JSONObject(rawResponse);
					int errorCode = jsonObj.getJSONObject("error").getInt("code");
					if (errorCode == 0) {
						JSONObject dataObj = jsonObj.getJSONObject("data");
						long iggid = dataObj.getLong("iggid");
						listener.onComplete(IGGException.noneException(), "" + iggid, iggid == 0 ? false : true, false);
					}
					else {
						listener.onComplete(
						        IGGException.exception("110504", "20").underlyingException(
						                IGGException.exception("" + errorCode)), null, false, false);
					}
				}
				catch (JSONException e) {
					LogUtils.e(TAG, "", e);
					listener.onComplete(IGGException.exception("110505", "10")
					        .underlyingException(
					                IGGException.exception("5001")), null, false, false);
					return;
				}
			}
		});

	}

	/**
	 * 检查邮箱账号是否绑定
	 * 
	 * @param email
	 *            邮箱账号
	 */
	public void checkEmailHasBind(String email, IGGCheckAccountBindStateListener listener) {
		// Delegates to a new email helper, which calls listener with its own result.
		new IGGAccountEmailAuthentication(context).checkEmailHasBind(email, listener);
	}

	/**
	 * 检查手机账号是否绑定
	 * 
	 * @param mobilePhoneNumber
	 *            手机号码
	 */
	private void checkMobilePhoneNumberHasBind(String mobilePhoneNumber, IGGCheckAccountBindStateListener listener) {
		// Delegates the phone bind check to a new phone authentication helper.
		new IGGMobilePhoneNumberAuthentication().checkMobilePhoneNumberHasBind(mobilePhoneNumber, listener);
	}

	/**
	 * 用于检查手机号码是否能进行修改绑定操作
	 */
	public interface IGGCheckAllowChangeMobilePhoneNumberListener {

		/**
		 * 检查完成回调
		 * 
		 * @param exception
		 *            异常对象
		 */
		void onComplete(IGGException exception, long testInt, boolean yetCanTme, long flag);
	}

	/**
	 * 检查账号是否绑定手机（此手机可用于换绑）
	 * 
	 * @param listener
	 *            检查是否能修改绑定的回调对象
	 */
	private void checkAllowChangeMobilePhoneNumberBind(IGGCheckAllowChangeMobilePhoneNumberListener listener) {
		// Delegates to a new phone helper; listener receives that helper's result.
		new IGGMobilePhoneNumberAuthentication().checkAllowChangeMobilePhoneNumberBind(listener);
	}

	/**
	 * IGG检查session是否能继续使用（游客或有账号）
	 * 
	 * @param session
	 *            session对象
	 * @param listener
	 *            回调对象
	 */
	private void checkLocalSession(IGGSession session, final IGGSessionListener listener) {
		// Decides whether a restored session can be used without a new login. It reports one
		// outcome to listener: expired locally, usable as it is, or renewed after the server
		// verifies its access key.
		if (session.isValid()) {
			LogUtils.i(TAG, "Session fetched from local storage is valid:");
			session.dumpToLogCat();

			final IGGSession finalExpiredSession = session;
			final String localEffectiveTime = session.getTimeToVerify();
			final String localAccessKey = session.getAccesskey();

			try {
				boolean needRefreshATIfExpired = false;
				if (!localEffectiveTime.equals("")) {
					Date nowTime = new Date();
					// The text is read in the default time zone. Text that is not in yyyy-MM-dd
					// HH:mm:ss form throws ParseException, which is reported below as "111906"
					// over "5001" without marking the session expired.
					SimpleDateFormat effectiveSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
					Date endDate = effectiveSdf.parse(localEffectiveTime);

					LogUtils.i(TAG, nowTime.getTime() + "=>" + endDate.getTime());

					SimpleDateFormat nowSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
					LogUtils.i(TAG, nowSdf.format(nowTime) + "=>" + localEffectiveTime);

					// Equal times count as expired. This path sets isExpired and returns before
					// any verification.
					if (nowTime.getTime() >= endDate.getTime()) {
						// 如果现在时间大于有效期时间，则触发session过期回调
						LogUtils.i(TAG, "The current time is greater than the period of time");
						listener.onSessionExpired(
						        IGGException.exception("111906", "10").underlyingException(
						                IGGException.exception("7000")), true, false, finalExpiredSession);

						return;
					}

					// Before the deadline, the session manager decides whether it is time to
					// renew; if not, the session is accepted with no network call.
					if (IGGSessionManager.sharedInstance().shouldRefreshSession(nowTime)) {
						needRefreshATIfExpired = true;
					}
					else {
						LogUtils.i(TAG, "Local seesion normal, not expired");
						listener.onSessionExpired(IGGException.noneException(), false, false, finalExpiredSession);
					}
				}
				else if (!localAccessKey.equals("")) {
					// 本地有accessKey，不做判断
					needRefreshATIfExpired = true;
					LogUtils.i(TAG, "Local effective time is empty, Session accessKey is not empty");
				}
				else {
					// With no expiry time and no access key there is nothing to verify, so the
					// session goes back unchanged with no error.
					needRefreshATIfExpired = false;
					LogUtils.i(TAG, "No Local seesion");
					listener.onSessionExpired(IGGException.noneException(), false, false, finalExpiredSession);
				}

				if (needRefreshATIfExpired) {
					LogUtils.d(TAG, "续期");
					// 请求accesskey验证.
					accountService.requestVerifyAccessKey(session.getAccesskey(), new VerifyAccessKeyListener() {

						@Override
						public void onComplete(IGGException exception, boolean isSuccess, String jsonContent) {
							// A failed or rejected verification is not treated as expiry: the
							// stored session goes back with the exception, so start passes both to
							// loginListener.
							if (exception.isOccurred() || !isSuccess) {
								LogUtils.e(TAG, " Because the network can not connect, accesskey could not be verified");
								listener.onSessionExpired(exception, false, false, finalExpiredSession);
							}
							else {
								try {
									JSONObject jsonObject = new JSONObject(jsonContent);
									String iggid = jsonObject.getString("iggid");
									long lifecycle = jsonObject.getLong("lifecycle");
									// lifecycle is in seconds: 2592000 becomes 2,592,000,000 ms,
									// thirty days from now.
									long expirationTime = System.currentTimeMillis() + lifecycle * 1000;

									// The renewed session keeps the stored login type, bind flag
									// and access key and takes iggid and expiry from the reply;
									// this renewed session is what listener receives.
									IGGSession sessionUpdated = IGGSessionManager.sharedInstance().quickCreate(
									        finalExpiredSession.getLoginType(), iggid, localAccessKey, finalExpiredSession.isHasBind(),
									        expirationTime + "", finalExpiredSession.getThirdPlatformAccessKey(),
									        finalExpiredSession.getThirdPlatformId());

									LogUtils.i(TAG, "after  accesskey expirtion time have updated," + "Session fetched from local storage is valid:");
									finalExpiredSession.dumpToLogCat();
									listener.onSessionExpired(IGGException.noneException(), false, false, sessionUpdated);

								}
								catch (JSONException e) {
									LogUtils.e(TAG, "", e);
									// A malformed verification reply falls back to the stored
									// session with code "5001".
									listener.onSessionExpired(IGGException.exception("5001"), false, false, finalExpiredSession);
								}

							}
						}
					});

				}

			}
			catch (ParseException e) {
				LogUtils.e(TAG, "", e);
				listener.onSessionExpired(IGGException.exception("111906", "10").underlyingException(
				        IGGException.exception("5001")), false, false, finalExpiredSession);
			}

		}
		else {
			// An invalid session is handed back with no error and no expiry flags.
			listener.onSessionExpired(IGGException.noneException(), false, false, session);
		}
	}

}
