/*
 * Runs the passport part of login in two steps. IGGPassportLoginManager first obtains a token
 * through an Activity. IGGLogin then checks whether that token's account is bound, and the caller
 * gets an IGGPassportLoginResult holding the bind state and a context built from the same token.
 * Because the manager is a per-instance field, setBehavior, checkCandidate and onActivityResult
 * must all go to the same scene object.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

/**
 * IGG Passport登录操作流程
 *
 */
public class IGGPassportLoginScene {
	private static final String TAG = "IGGPassportLoginScene";
	private IGGLogin login;
	private IGGPassportLoginManager passportLoginManager = new IGGPassportLoginManager();

	public IGGPassportLoginScene(IGGLogin login) {
		this.login = login;
	}

	/**
	 * 设置调用IGG Passport登录时的行为。
	 * @param behavior 要设置的行为
	 * @return 当前实例
	 */
	public IGGPassportLoginScene setBehavior(IGGPassportLoginBehavior behavior){
		passportLoginManager.setBehavior(behavior);
		// Returns this so the call can be chained right after construction.
		return this;
	}

	/**
	 * 检测IGG Passport对应的账号是否已被绑定
	 * @param activity 发起登录的Activity
	 * @param checkListener 回调参数
	 */
	public void checkCandidate(Activity activity, final IGGPassportLoginCheckListener checkListener){
		// The token listener below is driven by this manager, and Activity results reach the
		// manager only through onActivityResult.
		passportLoginManager.login(16641, activity,
				new IGGPassportLoginManagerRequestTokenListener() {
					@Override
					public void onLoginIGGPassportResult(IGGException exception,
														 final IGGPassportTokenResult tokenResult) {
						// On failure, the listener, when one is given, receives the exception and
						// a null result.
						if(exception.isOccurred()){
							if(checkListener != null){
								checkListener.onComplete(exception,null);
							}
						} else {
							// No error but no token is reported as an exception built from code
							// 114101, wrapped around another such exception, with a null result.
							if(tokenResult == null){
								LogUtils.e(TAG, "数据异常！");
								checkListener.onComplete(IGGException.exception("114101")
										.underlyingException(IGGException.exception("114101")), null);
								// Returning here means getToken is never called on a null
								// tokenResult.
								return;
							}
							IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
							profile.setPlatform("iggaccount");
							// The profile has the same shape as the one IGGPassportLoginContext
							// builds for its own calls.
							profile.setToken(tokenResult.getToken());
							// 可查验该Token对应的账号是否已绑定
							login.checkThirdPartyAccountHasBind(profile, new IGGLogin.IGGCheckAccountBindStateListener() {
								@Override
								public void onComplete(IGGException exception, String iggid, boolean isBind,
										boolean isBindOtherGame) {
									IGGPassportLoginResult result = new IGGPassportLoginResult();
									result.setIGGId(iggid);
									result.setHasBound(isBind);
									// The context keeps this token and login, so a later login or
									// createAndLogin on it reuses the same token.
									result.setContext(new IGGPassportLoginContext(tokenResult.getToken(), login));
									// The result is built and sent even when the bind check's
									// exception reports an error, and isBindOtherGame is dropped.
									checkListener.onComplete(exception,result);
								}
							});
						}
					}
				});
	}

	/**
	 * 请自行调用该方法，将Activity的结果转交给登录管理
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 返回的数据
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		passportLoginManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 检测IGG Passport对应的账号是否已被绑定相关回调
	 */
	public interface IGGPassportLoginCheckListener{
		/**
		 * 检测后的回调
		 * @param exception 操作结果
		 * @param result 数据结果
		 */
		void onComplete(IGGException exception, IGGPassportLoginResult result);
	}
}
