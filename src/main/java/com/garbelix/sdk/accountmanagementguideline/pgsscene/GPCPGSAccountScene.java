/*
 * Facade over a GPCPGSCoordinator for Google Play Games account flows. Setters hand configuration
 * straight to the coordinator: web client id, account proxy, pop-up permissions and limits, login
 * delegate, and an injected Google PGS instance. The flow methods (quick login, auto-bind, resume,
 * bind, candidate check, create and login) call the coordinator or a PGS object it creates. Most
 * caller listeners are first wrapped so the outcome is logged, then forwarded with the same
 * arguments. A weak Activity reference feeds getActivity, which falls back to the configured main
 * activity.
 */
package com.garbelix.sdk.accountmanagementguideline.pgsscene;

import android.app.Activity;
import android.content.Context;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCLoginDelegate;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.account.GPCPGSCoordinator;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.pgs.GPCAutoBindAndResumeIfNeedResultExtensional;
import com.garbelix.sdk.account.pgs.GPCAutoBindAndResumeIfNeedResultListener;
import com.garbelix.sdk.account.pgs.GPCCheckCandidateResultListener;
import com.garbelix.sdk.account.pgs.GPCPGSAccountProxy;
import com.garbelix.sdk.account.pgs.IGPCGooglePGS;
import com.garbelix.sdk.account.pgs.helper.GPCGetGooglePGSAuthenticationProfileResultListener;
import com.garbelix.sdk.account.pgs.helper.GPCHasBoundPGSForCurrentUserIdResultListener;
import com.garbelix.sdk.account.pgs.helper.GPCLoginGooglePGSResultListener;
import com.garbelix.sdk.account.pgs.helper.bean.GPCGetGooglePGSAuthenticationProfileResult;
import com.garbelix.sdk.account.pgs.helper.bean.GPCPGSLoginResult;
import com.garbelix.sdk.account.pgs.process.IGPCPGSProcess;
import com.garbelix.sdk.accountmanagementguideline.bindscene.GPCThirdPartyAccountBindingScene;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

import java.lang.ref.WeakReference;

public class GPCPGSAccountScene {

	public static final String LOG_TAG = "GPCPGSAccountScene";

	public final GPCPGSCoordinator coordinator;
	/**
	 * Weak, so the scene does not keep an Activity alive. It stays null when only non-Activity
	 * contexts have been given.
	 */
	public WeakReference<Activity> activityRef;

	/**
	 * Null when the scene is built with the two-argument constructor.
	 */
	public final GPCThirdPartyAccountBindingScene thirdPartyBindingScene;

	public GPCPGSAccountScene(Context context,final GPCPGSCoordinator coordinator){
		this(context,coordinator,null);
	}

	public GPCPGSAccountScene(Context context,final GPCPGSCoordinator coordinator, GPCThirdPartyAccountBindingScene thirdPartyBindingScene) {
		super();
		this.coordinator = coordinator;
		this.thirdPartyBindingScene = thirdPartyBindingScene;
		// Runs after the final fields are set. A non-Activity Context, such as an application
		// context, leaves activityRef null.
		setContext(context);
	}

	public void setWebClientId(String webClient_ID){
		coordinator.setWebClientId(webClient_ID);
	}

	/**
	 * Only an Activity replaces the reference; passing any other Context keeps the Activity stored
	 * earlier, if any.
	 */
	public void setContext(Context context){
		if (context instanceof Activity) {
			activityRef = new WeakReference<Activity>((Activity) context);
		}
	}

	public void setAccountProxy(GPCPGSAccountProxy pgsAccountProxy){
		coordinator.setAccountProxy(pgsAccountProxy);
	}

	public void setCanPopUpForAutoBindAndResume(boolean canPopUp){
		coordinator.setCanPopUpForAutoBindAndResume(canPopUp);
	}

	public void setCanPopUpForAutoLogin(boolean canPopUp){
		coordinator.setCanPopUpForAutoLogin(canPopUp);
	}


	public void setPopUpMaxCount(int max){
		coordinator.setPopUpMaxCount(max);
	}

	public void resetPopCount(){
		coordinator.resetPopCount();
	}

	public void setLoginDelegate(GPCLoginDelegate loginDelegate){
		coordinator.setLoginDelegate(loginDelegate);
	}

	public void setInterceptedGooglePGSInstance(IGPCGooglePGS googlePGS){
		coordinator.setInterceptedGooglePGSInstance(googlePGS);
	}

	/**
	 * The listener is wrapped so the new-account flag is logged. Any exception thrown by
	 * coordinator.quickLogin propagates to the caller.
	 */
	public void quickLogin(GPCLoginListener loginListener) throws Exception {
		coordinator.quickLogin(wrapLoginListener(loginListener));
	}

	public void autoBind(GPCAutoBindAndResumeIfNeedResultListener gpcAutoBindAndResumeIfNeedResultListener) {
		coordinator.autoBind(wrapAutoBindListener(gpcAutoBindAndResumeIfNeedResultListener));
	}


	/**
	 * Fetches a PGS authentication profile and hands it to the coordinator's manualBind only when
	 * it carries a non-empty auth code. Both failure branches call the listener with the empty
	 * string as its second argument, and this listener is not wrapped.
	 */
	public void bind(final GPCThirdPartyAccountBindingScene.GPCThirdPartyAccountBindListener listener){
		coordinator.getAuthenticationProfile(new GPCGetGooglePGSAuthenticationProfileResultListener() {
			@Override
			public void onGetted(GPCException exception, GPCGetGooglePGSAuthenticationProfileResult pgsResult) {
				// A reported exception takes precedence over any result, so an error that arrives
				// with a valid auth code still ends the bind.
				if (exception.isOccurred()) {
					LogUtils.d(LOG_TAG, "bind failed for get pgs token, exception:" + exception.getReadableUniqueCode());
					listener.onComplete(exception, "");
				}else if(pgsResult != null && pgsResult.authCode != null && !pgsResult.authCode.isEmpty()){
					// Reached only when no exception occurred and the auth code has at least one
					// character; the profile result and the caller's listener then go to
					// manualBind on this scene's coordinator.
					LogUtils.d(LOG_TAG, "bind success for get pgs token");
					//Same to coordinator.manualBind
					getCoordinator(GPCPGSAccountScene.this).manualBind(pgsResult,listener);
				}else{
					LogUtils.d(LOG_TAG, "bind failed for get pgs token, result is null or authCode is empty");
					// Covers a missing result or a null or empty auth code. It reports a fixed
					// code built by GPCException.exception instead of the incoming exception,
					// which had not occurred.
					listener.onComplete(GPCException.exception("117107"), "");
				}
			}
		});
	}


	public void resume(GPCAutoBindAndResumeIfNeedResultListener listener) {
		coordinator.resume(wrapAutoBindListener(listener));
	}

	public void autoBind(GPCUserProfile userProfile, GPCAutoBindAndResumeIfNeedResultListener listener) {
		coordinator.autoBind(userProfile,wrapAutoBindListener(listener));
	}

	public void resume(GPCUserProfile userProfile, GPCAutoBindAndResumeIfNeedResultListener listener) {
		coordinator.resume(userProfile,wrapAutoBindListener(listener));
	}

	public void autoBindOrResume(GPCAutoBindAndResumeIfNeedResultListener listener) {
		coordinator.autoBindOrResume(wrapAutoBindListener(listener));
	}




	/**
	 * Each call asks the coordinator for a PGS object through createGooglePGS. The candidate
	 * listener is passed unwrapped, so nothing is logged here.
	 */
	public void checkCandidate(GPCCheckCandidateResultListener listener) {
		coordinator.createGooglePGS().checkCandidate(listener);
	}

	/**
	 * Unlike checkCandidate, the result listener is wrapped so the login outcome is logged before
	 * the caller sees it.
	 */
	public void createAndLogin(GPCLoginGooglePGSResultListener listener) {
		coordinator.createGooglePGS().createAndLogin(wrapGooglePGSLoginListener(listener));
	}

	public void login(GPCLoginGooglePGSResultListener listener) {
		coordinator.createGooglePGS().login(wrapGooglePGSLoginListener(listener));
	}

	/**
	 * Passed through unwrapped; the coordinator alone decides the answer.
	 */
	public void hasBoundForCurrentUserId(GPCHasBoundPGSForCurrentUserIdResultListener listener) {
		coordinator.hasBoundForCurrentUserId(listener);
	}

	/**
	 * Static accessor used by bind's anonymous listener to reach the coordinator; equivalent to
	 * reading the field.
	 */
	public static GPCPGSCoordinator getCoordinator(GPCPGSAccountScene scene){
		return scene.coordinator;
	}

	/**
	 * Each wrap method returns a decorator that logs and then calls source with identical
	 * arguments, so callers see exactly what the coordinator reported. source is invoked without a
	 * null check and so must be non-null.
	 */
	public final GPCLoginListener wrapLoginListener(final GPCLoginListener source){
		return new GPCLoginListener() {
			@Override
			public void onLoginFinished(GPCException exception, GPCSession gpcSession) {
				if(gpcSession!=null){
					LogUtils.d(LOG_TAG, "【事件】当前登录会话是否是新用户:" + gpcSession.isAccountNewlyCreated());
				}
				source.onLoginFinished(exception, gpcSession);
			}
		};

	}

	/**
	 * All four callbacks are forwarded one-to-one. Only exception codes, the bound user id and the
	 * session's new-account flag are logged, with exceptions and sessions null-guarded.
	 */
	public final GPCAutoBindAndResumeIfNeedResultListener wrapAutoBindListener(final GPCAutoBindAndResumeIfNeedResultListener source){
		return new GPCAutoBindAndResumeIfNeedResultListener() {
			@Override
			public void onProccess(GPCException exception, GPCAutoBindAndResumeIfNeedResultExtensional resultExtensional) {
				if(exception!=null){
					LogUtils.d(LOG_TAG, "GPCAutoBindAndResumeIfNeedResultListener logging exception code:" + exception.getReadableUniqueCode());
				}
				source.onProccess(exception,resultExtensional);
			}
			@Override
			public void onResumeForHasBound(String userId, IGPCPGSProcess unboundProcess, IGPCPGSProcess boundProcess) {
				LogUtils.d(LOG_TAG, "onResumeForHasBound boundUserId:" + userId);
				source.onResumeForHasBound(userId,unboundProcess,boundProcess);
			}
			@Override
			public void onResumeForHasUnbound(IGPCPGSProcess unboundProcess, IGPCPGSProcess boundProcess) {
				LogUtils.d(LOG_TAG, "onResumeForHasUnbound");
				source.onResumeForHasUnbound(unboundProcess,boundProcess);
			}
			@Override
			public void onResumed(GPCException exception, GPCSession gpcSession, GPCPGSLoginResult info) {
				if(exception!=null){
					LogUtils.d(LOG_TAG, "GPCAutoBindAndResumeIfNeedResultListener onResumed exception code:" + exception.getReadableUniqueCode());
				}
				if(gpcSession!=null){
					LogUtils.d(LOG_TAG, "【事件】当前登录会话是否是新用户:" + gpcSession.isAccountNewlyCreated());
				}
				source.onResumed(exception, gpcSession, info);
			}
		};
	}

	/**
	 * The session sits inside the result, so both result and result.session are checked before the
	 * flag is logged.
	 */
	public final GPCLoginGooglePGSResultListener wrapGooglePGSLoginListener(final GPCLoginGooglePGSResultListener source){
		return new GPCLoginGooglePGSResultListener(){
			@Override
			public void onLogined(GPCException exception, GPCPGSLoginResult result) {
				if(exception!=null){
					LogUtils.d(LOG_TAG, "GPCLoginGooglePGSResultListener logging exception code:" + exception.getReadableUniqueCode());
				}
				if(result != null && result.session != null){
					LogUtils.d(LOG_TAG, "【事件】当前登录会话是否是新用户:" + result.session.isAccountNewlyCreated());
				}
				source.onLogined(exception,result);
			}
		};
	}

	/**
	 * Returns the stored Activity while it is still reachable. If none was stored or it has been
	 * collected, it returns the main activity from the shared GPCConfigurationManager
	 * configuration.
	 */
	public final Activity getActivity() {
		Activity activity = null;
		if (activityRef != null) {
			activity = activityRef.get();
			if (activity != null) {
				return activity;
			}
		}
		return GPCConfigurationManager.sharedInstance().configuration().getMainActivity();
	}

}
