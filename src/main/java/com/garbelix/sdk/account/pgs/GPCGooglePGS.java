/*
 * Runs the Google Play Games sign-in flows for an account SDK: automatic login, explicit login or
 * create-and-login, candidate checks, automatic binding and session resume. Each entry point hands
 * off to the shared helper, which fetches an auth profile (auth code plus player id) and talks to
 * the backend; results come back through nested listener callbacks. Automatic login falls back to
 * guest login whenever no profile is obtained, the binding check fails, or the player is unbound.
 * The bind and resume paths keep their caller's listener in one shared field that every later step
 * reports to, so a second call before the first finishes sends the rest of the first run's
 * callbacks to the new listener.
 */
package com.garbelix.sdk.account.pgs;

import android.app.Activity;
import android.text.TextUtils;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.pgs.helper.GPCBindPGSResultListener;
import com.garbelix.sdk.account.pgs.helper.GPCGetGooglePGSAuthenticationProfileResultListener;
import com.garbelix.sdk.account.pgs.helper.GPCHasBoundPGSForCurrentUserIdResultListener;
import com.garbelix.sdk.account.pgs.helper.GPCIsPGSAccountAvailableResultListener;
import com.garbelix.sdk.account.pgs.helper.GPCLoginGooglePGSResultListener;
import com.garbelix.sdk.account.pgs.helper.GPCLoginGuestResultListener;
import com.garbelix.sdk.account.pgs.helper.GPCPGSHasBoundUserIdResultListener;
import com.garbelix.sdk.account.pgs.helper.GPCPGSHelper;
import com.garbelix.sdk.account.pgs.helper.PGSClient;
import com.garbelix.sdk.account.pgs.helper.bean.GPCDetectPGSBindResult;
import com.garbelix.sdk.account.pgs.helper.bean.GPCGetGooglePGSAuthenticationProfileResult;
import com.garbelix.sdk.account.pgs.helper.bean.GPCGuestLoginResult;
import com.garbelix.sdk.account.pgs.helper.bean.GPCPGSLoginResult;
import com.garbelix.sdk.account.pgs.process.GPCCreateAndLoginPGSProcess;
import com.garbelix.sdk.account.pgs.process.GPCLoginPGSProcess;
import com.garbelix.sdk.account.pgs.process.GPCSkipResumePGSProcess;
import com.garbelix.sdk.accountmanagementguideline.bindscene.GPCThirdPartyAccountBindingScene;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.misc.LoginFlagHolder;
import com.garbelix.util.LogUtils;

/**
 * PGS manager
 */
public class GPCGooglePGS implements IGPCGooglePGS
{
    // Constants
 	public final String logTag = "GPCGooglePGS";
 	
	// Member Variables
    public GPCPGSHelper helper;
    /**
     * Listener for the bind or resume run in progress. Each autoBind and resume entry point
     * overwrites it before any async work starts, and every later step reads it at callback time,
     * including the create, login and skip processes built in hasBoundUserIdForGooglePGS.
     */
    public GPCAutoBindAndResumeIfNeedResultListener autoBindAndResumeListener;
    /**
     * Pop permission that autoLogin passes to the helper. Even when true, autoLogin's pop strategy
     * allows the sign-in UI only if the helper reports the games app as installed.
     */
    public boolean canPopUpForAutoLogin = true;
    /**
     * Pop permission used by autoBind() and isBindSameGooglePGS. The resume path reaches the
     * second of these through resumeGooglePGSIfNeed, so this single flag governs both bind and
     * resume pop-ups.
     */
    public boolean canPopUpForAutoBindAndResume = true;
    /**
     * Cap handed to flagHolder.updateFlag on every autoBind pop decision, together with the
     * installed state and the helper's current pop count. It is read at decision time, so a later
     * setPopUpGooglePGSMaxCount call applies to the next decision.
     */
    public int popUpMaxCount = 2;
    
    /**
     * Every dependency is passed straight into a new helper and no other reference to it is kept.
     * The activity, login and binding context are therefore reached only through the helper field.
     */
    public GPCGooglePGS(
            GPCLogin login,
            Activity activity,
            String serverClientId,
            GPCPGSBindingContext bindingContext,
            GPCPGSAccountProxy pgsProxy)
    {
    	this.helper = new GPCPGSHelper(login,
    			activity,
    			serverClientId,
    			bindingContext,
    			pgsProxy);
    }
    
    /**
     * Sequence: fetch a profile (popping only if both the flag and the install check allow it),
     * then either fall back to guest login or check the binding and log in. The listener receives
     * exactly one session result, from either the guest path or the PGS path.
     */
    @Override
    public void autoLogin(final GPCAutoLoginGooglePGSResultListener listener)
    {
        LogUtils.i(logTag, "autoLogin for pgs");
        
        // The strategy is consulted by the helper when it is deciding whether to show the sign-in
        // UI. The label "auto_login" tags that decision and every result log in this flow.
        helper.getGooglePGSAuthenticationProfile(canPopUpForAutoLogin, new GPCPGSHelper.IGPCPGSPopStrategy() {
			@Override
			public boolean canPop() {
				// The install state is logged each time the strategy runs, so the install log
				// reflects every pop decision and not just the successful ones.
				boolean hasInstalled = helper.hasInstalled();
				helper.sdkLogPGSInstallState(hasInstalled, "auto_login");
				LogUtils.d(logTag, "hasInstalled ："+hasInstalled);
				return hasInstalled;
			}
		}, "auto_login", new GPCGetGooglePGSAuthenticationProfileResultListener() {

			@Override
			public void onGetted(GPCException exception, GPCGetGooglePGSAuthenticationProfileResult finalResult) {
				
				// A profile counts as obtained only when it carries a non-empty auth code. A
				// result that has a player id but an empty code also takes this guest branch.
				if (finalResult == null || TextUtils.isEmpty(finalResult.authCode)) {
					helper.sdkLogPopPGSResult(false, exception.getReadableUniqueCode(), "", "auto_login");
					LogUtils.e(logTag, "autoLogin getGooglePGSAuthenticationProfile failed,code:" + exception.getReadableUniqueCode());
                	// Failing to get a profile is not reported as an error. Instead the caller
                	// gets a guest session through the same listener.
                	loginGuest(listener);
                    return;
                }
				
				// The success log records the player id before the binding check, so the pop
				// outcome is logged even if the later login falls back to guest.
				helper.sdkLogPopPGSResult(true, exception.getReadableUniqueCode(), finalResult.playerId, "auto_login");
				
				// The listener is threaded through so the bind check can finish with either a PGS
				// login or a guest login.
				checkBindAndAutoLogin(finalResult, listener);
			}
		});
    }
    
    @Override
    public void setCanPopUpGooglePGSLoginForAutoLogin(boolean canPopUpGooglePGSLoginForAutoLogin) {
		this.canPopUpForAutoLogin = canPopUpGooglePGSLoginForAutoLogin;
	}
    
    /**
     * The listener is wrapped only to add a log line; the exception and result pass through
     * unchanged. The process keeps its own default pop setting.
     */
    @Override
    public void login(final GPCLoginGooglePGSResultListener listener)
    {
    	LogUtils.i(logTag, "login");
        
        new GPCLoginPGSProcess(helper, new GPCLoginGooglePGSResultListener() {
			@Override
			public void onLogined(GPCException exception, GPCPGSLoginResult result) {
				LogUtils.d(logTag, "login onLogined");
				listener.onLogined(exception, result);
			}
		}).invoke();
    }
    
    /**
     * Same flow as login(listener), except that pop permission is set explicitly for this run.
     */
    public void login(boolean canPopUpGooglePGSLogin, final GPCLoginGooglePGSResultListener listener)
    {
    	LogUtils.i(logTag, "login");
        LogUtils.d(logTag, "canPopUpGooglePGSLogin:" + canPopUpGooglePGSLogin);
        
        GPCLoginPGSProcess process = new GPCLoginPGSProcess(helper, new GPCLoginGooglePGSResultListener() {
			@Override
			public void onLogined(GPCException exception, GPCPGSLoginResult result) {
				LogUtils.d(logTag, "login onLogined");
				listener.onLogined(exception, result);
			}
		});
        // The setting has to be applied before invoke, which starts the run, so that it takes
        // effect for this login.
        process.setCanPopUpGooglePGSLogin(canPopUpGooglePGSLogin);
        process.invoke();
    }
    
    /**
     * The process is expected to create a game account for the current PGS player and log in. The
     * result is forwarded to the caller unchanged.
     */
    @Override
    public void createAndLogin(final GPCLoginGooglePGSResultListener listener)
    {
    	LogUtils.i(logTag, "createAndLogin");
        
        new GPCCreateAndLoginPGSProcess(helper, new GPCLoginGooglePGSResultListener() {
			@Override
			public void onLogined(GPCException exception, GPCPGSLoginResult result) {
				LogUtils.d(logTag, "createAndLogin onLogined");
				listener.onLogined(exception, result);
			}
		}).invoke();
    }

    /**
     * Same as createAndLogin(listener), but pop permission is set before invoke so it applies to
     * this run.
     */
    public void createAndLogin(boolean canPopUpGooglePGSLogin, final GPCLoginGooglePGSResultListener listener){
        LogUtils.i(logTag, "createAndLogin");
        LogUtils.d(logTag, "canPopUpGooglePGSLogin:"+canPopUpGooglePGSLogin);
        GPCCreateAndLoginPGSProcess process = new GPCCreateAndLoginPGSProcess(helper, new GPCLoginGooglePGSResultListener() {
            @Override
            public void onLogined(GPCException exception, GPCPGSLoginResult result) {
                LogUtils.d(logTag, "createAndLogin onLogined");
                listener.onLogined(exception, result);
            }
        });
        process.setCanPopUpGooglePGSLogin(canPopUpGooglePGSLogin);
        process.invoke();
    }
    
    /**
     * Tells whether the current PGS player is already bound to a user. Pop-up is always allowed
     * here and no strategy is given, so the usual install check does not gate the UI.
     */
    @Override
    public void checkCandidate(final GPCCheckCandidateResultListener listener)
    {
    	LogUtils.i(logTag, "checkCandidate");
    	
    	helper.getGooglePGSAuthenticationProfile(true, null, "check_candidate", new GPCGetGooglePGSAuthenticationProfileResultListener() {

			@Override
			public void onGetted(GPCException exception, GPCGetGooglePGSAuthenticationProfileResult finalResult) {
				
				// When no auth code is obtained, the caller gets error 117001 and a fresh result
				// with hasBound set to false, never a null result.
				if (finalResult == null || TextUtils.isEmpty(finalResult.authCode)) {
                	LogUtils.d(logTag, "checkCandidate failed");
                	helper.sdkLogPopPGSResult(false, exception.getReadableUniqueCode(), "", "check_candidate");
					LogUtils.d(logTag, "checkCandidate getGooglePGSAuthenticationProfile failed,code:" + exception.getReadableUniqueCode());

                	// The failure result is built here so callers can read hasBound without a null
                	// check.
                	GPCDetectPGSBindResult pgsBindResult = new GPCDetectPGSBindResult();
                	pgsBindResult.hasBound = false;
                	listener.onComplete(GPCException.exception("117001"), pgsBindResult);
                    return;
                }
				helper.sdkLogPopPGSResult(true, exception.getReadableUniqueCode(), finalResult.playerId, "check_candidate");

				// The lookup uses the profile just fetched; the backend decides the bound state
				// from it.
				helper.hasBoundUserIdForGooglePGS(finalResult, new GPCPGSHasBoundUserIdResultListener() {
					
					@Override
					public void onDetected(GPCException exception, GPCDetectPGSBindResult pgsBindResult) {
						LogUtils.d(logTag, "checkCandidate hasBoundUserIdForGooglePGS onDetected");
						
						// A lookup error, or a missing result without an error, both become 117002
						// with the helper's exception attached as the cause. The result is passed
						// along as-is and may be null.
						if(exception.isOccurred() || pgsBindResult == null)
						{
							LogUtils.d(logTag, "checkCandidate hasBoundUserIdForGooglePGS onDetected failed,code:" + exception.getReadableUniqueCode());
							GPCException gpcException = GPCException.exception("117002").underlyingException(exception);
							
							listener.onComplete(gpcException, pgsBindResult);
							return;
						}
						
						// On success the exception is replaced with an explicit none value instead
						// of forwarding the helper's exception.
						listener.onComplete(GPCException.noneException(), pgsBindResult);
					}
				});
			}
		});
    }
    
    /**
     * Decides locally from the given profile and makes no network call. If the profile already
     * holds a PGS binding, the run ends with 117103 and onAutoBindFail; otherwise the interactive
     * autoBind() flow starts.
     */
    @Override
    public void autoBind(GPCUserProfile profile, GPCAutoBindAndResumeIfNeedResultListener listener)
    {
    	LogUtils.i(logTag, "autoBind");
        
        autoBindAndResumeListener = listener;
        
        LogUtils.i(logTag, "autoBind");
        
        // A non-null binding profile means the user already has a PGS binding. Its key is the
        // bound PGS id.
        GPCUserBindingProfile gpcUserBindingProfile = helper.checkBindGooglePGS(profile);
        boolean havePGSBound = (gpcUserBindingProfile != null);
        String bindPGSID = (gpcUserBindingProfile != null) ? gpcUserBindingProfile.getKey() : "";
        
        // Binding over an existing link is refused, so the bound case reports failure instead of
        // rebinding.
        if (havePGSBound == true) {
            LogUtils.i(logTag, "resumeGooglePGSIfNeed");
            
            // already bound, auto bind is not done
            autoBindAndResumeListener.onProccess(GPCException.exception("117103"), GPCAutoBindAndResumeIfNeedResultExtensional.onAutoBindFail);
		}else{
	        LogUtils.i(logTag, "CurrentUserId unBind");
	        // The stored listener was set above, and autoBind() reports to it.
	        autoBind();
		}
    }
    
    /**
     * Resume check driven by the given profile. A bound profile continues with its PGS id; an
     * unbound one ends immediately with 117204 and onProcessCurrentUserIDUnbind, and the current
     * session is kept.
     */
    @Override
    public void resume(GPCUserProfile profile, GPCAutoBindAndResumeIfNeedResultListener listener)
    {
    	LogUtils.i(logTag, "resume");
        
        autoBindAndResumeListener = listener;
        
        LogUtils.i(logTag, "resumeGooglePGSIfNeed");
        
        // Same local binding lookup as autoBind(profile, listener), but here the bound case
        // continues and the unbound case stops.
        GPCUserBindingProfile gpcUserBindingProfile = helper.checkBindGooglePGS(profile);
        boolean havePGSBound = (gpcUserBindingProfile != null);
        String bindPGSID = (gpcUserBindingProfile != null) ? gpcUserBindingProfile.getKey() : "";
        
        if (havePGSBound == true) {
			// begin resume
            
            LogUtils.i(logTag, "resumeGooglePGSIfNeed");
            
            // The key from the binding profile is the PGS id that later steps compare against the
            // signed-in player.
            resumeGooglePGSIfNeed(bindPGSID);
            
		}else{
			// at this case, follow current session, skip it directly
	        LogUtils.i(logTag, "CurrentUserId unBind");
	        // 117204 marks the unbound stop, so callers can tell it apart from errors raised by
	        // the helper.
	        autoBindAndResumeListener.onProccess(GPCException.exception("117204"), GPCAutoBindAndResumeIfNeedResultExtensional.onProcessCurrentUserIDUnbind);
		}
    }
    
    /**
     * Async form of resume that asks the helper whether the current user id is bound. A lookup
     * error is reported with the same onProcessCurrentUserIDUnbind state as a real unbound result,
     * but with the helper's exception instead of 117204.
     */
    @Override
    public void resume(GPCAutoBindAndResumeIfNeedResultListener listener)
    {
        LogUtils.i(logTag, "resume");
        
        autoBindAndResumeListener = listener;
        
        LogUtils.i(logTag, "resumeGooglePGSIfNeed");
        
        // The helper decides the bound state for the current user. bindPGSID is only used in the
        // bound branch.
        helper.hasBoundGooglePGSForCurrentUserId(new GPCHasBoundPGSForCurrentUserIdResultListener() {
            @Override
            public void onDetected(GPCException exception, boolean isBound, String bindPGSID) {
                if (exception.isOccurred()) {
                    autoBindAndResumeListener.onProccess(exception, GPCAutoBindAndResumeIfNeedResultExtensional.onProcessCurrentUserIDUnbind);
                    return;
                }
                
                if (isBound) {
                    LogUtils.i(logTag, "resumeGooglePGSIfNeed");
                    
                    resumeGooglePGSIfNeed(bindPGSID);
                } else {
                    LogUtils.i(logTag, "CurrentUserId unBind");
                    
                    autoBindAndResumeListener.onProccess(GPCException.exception("117204"), GPCAutoBindAndResumeIfNeedResultExtensional.onProcessCurrentUserIDUnbind);
                }
            }
        });
    }
    
    /**
     * Async form of autoBind that asks the helper about the current user's binding. A lookup error
     * and an existing binding both end with onAutoBindFail: the first with the helper's exception,
     * the second with 117103.
     */
    @Override
    public void autoBind(final GPCAutoBindAndResumeIfNeedResultListener listener)
    {
        LogUtils.i(logTag, "autoBind");
        
        autoBindAndResumeListener = listener;
        
        LogUtils.i(logTag, "autoBind");
        
        // Only an unbound current user reaches the interactive autoBind() flow.
        helper.hasBoundGooglePGSForCurrentUserId(new GPCHasBoundPGSForCurrentUserIdResultListener() {
            @Override
            public void onDetected(GPCException exception, boolean isBound, String bindPGSID) {
                if (exception.isOccurred()) {
                	autoBindAndResumeListener.onProccess(exception, GPCAutoBindAndResumeIfNeedResultExtensional.onAutoBindFail);
					return;
                }
                
                if (isBound == true) {
                    LogUtils.i(logTag, "resumeGooglePGSIfNeed");
                    
                    // already bound, auto bind is not done
                    GPCException resumeException = GPCException.exception("117103");
                    autoBindAndResumeListener.onProccess(resumeException, GPCAutoBindAndResumeIfNeedResultExtensional.onAutoBindFail);
                } else {
                    // begin auto bind
                    
                    LogUtils.i(logTag, "CurrentUserId unBind");
                    
                    autoBind();
                }
            }
        });
    }
    
    /**
     * Only a successful lookup that reports hasBound leads to a PGS login. A failed lookup, a null
     * result or an unbound player all fall back to guest login through the same listener.
     */
    public final void checkBindAndAutoLogin(final GPCGetGooglePGSAuthenticationProfileResult finalResult, final GPCAutoLoginGooglePGSResultListener listener)
    {
        // Use authentication code to check if bound
        helper.hasBoundUserIdForGooglePGS(finalResult, new GPCPGSHasBoundUserIdResultListener() {
            @Override
            public void onDetected(GPCException exception, GPCDetectPGSBindResult result) {
                // All three conditions must hold; an error or a null result is never treated as
                // bound.
                if (!exception.isOccurred() && result != null && result.hasBound) {
                    // PGS is bound, refresh the auth profile and log in with it
                    fetchProfileAndLogin(listener);
                } else {
                    // PGS not bound or check failed, fall back to guest login
                    if (exception.isOccurred()) {
                        LogUtils.d(logTag, "autoLogin check PGS binding failed,code:" + exception.getReadableUniqueCode());
                    } else {
                        LogUtils.d(logTag, "autoLogin PGS is unbound, use device login");
                    }
                    loginGuest(listener);
                }
            }
        });
    }

    /**
     * Refresh the PGS auth profile without popping up and perform login.
     */
    public final void fetchProfileAndLogin(final GPCAutoLoginGooglePGSResultListener listener)
    {
        helper.getGooglePGSAuthenticationProfile(false, null, "login_pgs", new GPCGetGooglePGSAuthenticationProfileResultListener() {
            @Override
            public void onGetted(GPCException exception, GPCGetGooglePGSAuthenticationProfileResult profile) {
                // As elsewhere, a profile is usable only if its auth code is non-empty. Anything
                // else, or a failed PGS login, falls back to guest login.
                if (profile != null && !TextUtils.isEmpty(profile.authCode)) {
                    helper.sdkLogPopPGSResult(true, exception.getReadableUniqueCode(), profile.playerId, "login_pgs");
                    // The caller gets the PGS session, or null if the login result is missing. A
                    // null listener is tolerated.
                    helper.loginGooglePGS(profile, new GPCLoginGooglePGSResultListener() {
                        @Override
                        public void onLogined(GPCException loginException, GPCPGSLoginResult pgsLoginResult) {
                            LogUtils.d(logTag, "autoLogin loginGooglePGS onLogined");
                            if (loginException.isOccurred()) {
                                LogUtils.d(logTag, "autoLogin loginGooglePGS onLogined failed,code:" + loginException.getReadableUniqueCode());
                                // A failed PGS login is not surfaced to the caller; the guest
                                // session takes its place.
                                loginGuest(listener);
                            } else {
                                if (listener != null) {
                                    listener.onLogined(loginException, pgsLoginResult != null ? pgsLoginResult.session : null);
                                }
                            }
                        }
                    });
                } else {
                    helper.sdkLogPopPGSResult(false, exception.getReadableUniqueCode(), "", "login_pgs");
                    LogUtils.d(logTag, "autoLogin refresh PGS profile failed,code:" + exception.getReadableUniqueCode());
                    loginGuest(listener);
                }
            }
        });
    }

    /**
     * Shared guest fallback for the auto-login paths. The helper's exception is forwarded as-is,
     * and the session is null when the guest result is missing.
     */
    public void loginGuest(final GPCAutoLoginGooglePGSResultListener listener)
    {
    	// A null listener is allowed: the guest login still runs and its result is dropped.
    	helper.loginGuest(new GPCLoginGuestResultListener() {
			
			@Override
			public void onLogined(GPCException exception, GPCGuestLoginResult guestLoginResult) {
				LogUtils.d(logTag, "autoLogin loginGuest onLogined");
				if(listener != null)
					listener.onLogined(exception, guestLoginResult != null ? guestLoginResult.session : null);
			}
		});
    }
    
    /**
     * Thin pass-through: the caller supplies a profile it already has, usually from
     * getAuthenticationProfile, and the helper does the binding.
     */
    @Override
    public void manualBind(GPCGetGooglePGSAuthenticationProfileResult profile, GPCThirdPartyAccountBindingScene.GPCThirdPartyAccountBindListener listener)
    {
    	helper.manualBindGooglePGS(profile, listener);
    }
    
    /**
     * Forwards the helper's answer unchanged. The two branches differ only in the log tag, which
     * names the flow the caller will probably take next.
     */
    @Override
    public void hasBoundGooglePGSForCurrentUserId(final GPCHasBoundPGSForCurrentUserIdResultListener listener)
    {
    	helper.hasBoundGooglePGSForCurrentUserId(new GPCHasBoundPGSForCurrentUserIdResultListener() {
            @Override
            public void onDetected(GPCException exception, boolean hasBound, String bindingPGSID) {
                if (hasBound) {
                    LogUtils.i(logTag, "resumeGooglePGSIfNeed");
                    
                    listener.onDetected(exception, hasBound, bindingPGSID);
                } else {
                	LogUtils.i(logTag, "autoBind");
                	
                	listener.onDetected(exception, hasBound, bindingPGSID);
                }
            }
        });
    }
    
    /**
     * Always allowed to pop, with no install strategy, and tagged "manual_bind" in the helper's
     * logs. It is meant to feed manualBind.
     */
    @Override
    public void getAuthenticationProfile(final GPCGetGooglePGSAuthenticationProfileResultListener listener)
    {
    	helper.getGooglePGSAuthenticationProfile(true, null, "manual_bind", listener);
    }
    
    /**
     * Goes straight to the helper's sign-in with the given listener and skips the profile, binding
     * and pop-count logic used by the other flows.
     */
    public void forceSignIn(PGSClient.OnSignInListener listener)
    {
    	helper.forceSignIn(listener);
    }
    
    
    /**
     * Interactive binding step. It fetches a profile, possibly popping the sign-in UI, and binds
     * it to the current user. Cancelled or failed pops can add to the helper's pop count, which
     * later limits pop-ups through popUpMaxCount.
     */
    public void autoBind()
    {
    	LogUtils.i(logTag, "autoBind");
    	
    	// A new holder per run carries the pop decision made inside canPop to the failure branch
    	// of onGetted. Using a field instead would mix decisions from overlapping runs.
    	final LoginFlagHolder flagHolder = new LoginFlagHolder();
		
    	// Pop-up needs both the flag and the strategy. If the flag blocks the pop, canPop may
    	// never run and the holder keeps its initial state.
    	helper.getGooglePGSAuthenticationProfile(canPopUpForAutoBindAndResume, new GPCPGSHelper.IGPCPGSPopStrategy() {
			@Override
			public boolean canPop() {
				boolean hasInstalled = helper.hasInstalled();
				helper.sdkLogPGSInstallState(hasInstalled, "auto_bind");
				int currentPGSPopCount = helper.currentPGSPopCount();
				LogUtils.d(logTag, "currentPGSPopCount："+currentPGSPopCount);
				// The holder records the decision it returns, together with the installed state,
				// the current count and the cap, so that the failure branch knows whether this run
				// popped.
				if (flagHolder.updateFlag(hasInstalled, currentPGSPopCount, popUpMaxCount)) {
					LogUtils.d(logTag, "hasInstalled && helper.currentPGSPopCount() < popUpGooglePGSMaxCount");
					return true;
				}else{
					LogUtils.d(logTag, "！！hasInstalled && helper.currentPGSPopCount() < popUpGooglePGSMaxCount");
					return false;
				}
			}
		}, "auto_bind", new GPCGetGooglePGSAuthenticationProfileResultListener() {
			
			@Override
			public void onGetted(GPCException exception, final GPCGetGooglePGSAuthenticationProfileResult finalResult) {
				// A missing profile or empty auth code ends the bind with the helper's exception
				// and onAutoBindFail.
				if (finalResult == null || TextUtils.isEmpty(finalResult.authCode)) {
					LogUtils.d(logTag, "autoBind:result == null || TextUtils.isEmpty(result.authCode),code:" + exception.getReadableUniqueCode());
					helper.sdkLogPopPGSResult(false, exception.getReadableUniqueCode(), "", "auto_bind");
					
					// The pop count grows only when the holder reports enabled, that is when
					// canPop allowed the UI in this run. Failures without a pop do not use up the
					// cap.
					if (flagHolder.isEnabled()) {
						helper.addPGSPopCount();
						// Reads the count after the increment, so the log shows the new total.
						helper.sdkLogPGSPopButCancelCount(helper.currentPGSPopCount(), "auto_bind");
					}
					
                    if (autoBindAndResumeListener != null) {
                    	autoBindAndResumeListener.onProccess(exception, GPCAutoBindAndResumeIfNeedResultExtensional.onAutoBindFail);
					}
					return;
                }
				helper.sdkLogPopPGSResult(true, exception.getReadableUniqueCode(), finalResult.playerId, "auto_bind");
				LogUtils.d(logTag, "autoBind:result != null && !TextUtils.isEmpty(result.authCode)");
				
				// The fetched profile is bound to the current user by the helper. The outcome is
				// decided only by whether the returned exception is none.
				helper.autoBindGooglePGS(finalResult, new GPCBindPGSResultListener() {

                    @Override
                    public void onBound(final GPCException exception) {
                        LogUtils.i(logTag, "autoBind getGooglePGSAuthenticationProfile onBound");
                        
                        if (exception.isNone()) {
                        	LogUtils.d(logTag, "autoBind:onAutoBindSuccess");

                            if (autoBindAndResumeListener != null) {
                            	// Success passes the helper's none exception along rather than
                            	// creating a new one.
                            	autoBindAndResumeListener.onProccess(exception, GPCAutoBindAndResumeIfNeedResultExtensional.onAutoBindSuccess);
							}
                            
                            return;
                        }
                        
                        LogUtils.d(logTag, "autoBind:onAutoBindFail,code:" + exception.getReadableUniqueCode());
                        
                        if (autoBindAndResumeListener != null) {
                        	// Any other exception from the bind is reported unchanged as
                        	// onAutoBindFail.
                        	autoBindAndResumeListener.onProccess(exception, GPCAutoBindAndResumeIfNeedResultExtensional.onAutoBindFail);
						}
                    }
                });
			}
		});
    }
    
    /**
     * First step of a resume for a user bound to bindPGSID. With no active PGS session the run
     * ends quietly with a none exception and onProcessEndForNotPGSLogin; otherwise account
     * availability decides whether to compare players.
     */
    public void resumeGooglePGSIfNeed(final String bindPGSID)
    {
        LogUtils.i(logTag, "resumeGooglePGSIfNeed:" + bindPGSID);

        // Resume makes sense only when a PGS session exists, because the comparison needs the
        // signed-in player's id.
        if (helper.isPGSLogined()) {
            // at this case, need to check current PGS account getway by PGS sdk
            LogUtils.d(logTag, "isPGSLogined");

            helper.isPGSAccoutAvailable(new GPCIsPGSAccountAvailableResultListener() {

                @Override
                public void onDetected(GPCException exception, boolean isPGSAccountAvailable) {
                	LogUtils.d(logTag, "resumeGooglePGSIfNeed isPGSAccoutAvailable onDetected:" + bindPGSID);
                	
                    if (isPGSAccountAvailable) {
                    	LogUtils.i(logTag, "isPGSAccountAvailable");
                    	
                    	// Only an available account moves on to the player comparison, which may
                    	// fetch a profile and pop.
                    	isBindSameGooglePGS(bindPGSID);
                    }else{
                    	LogUtils.d(logTag, "isPGSAccountAvailable:false,code:" + exception.getReadableUniqueCode());
                    	// SKIP this resume
                        if (autoBindAndResumeListener != null) {
                        	// An unavailable account ends the resume with the helper's exception
                        	// and onProcessEndForPGSNotAvailable, and the current session is kept.
                        	autoBindAndResumeListener.onProccess(
                                    exception,
                                    GPCAutoBindAndResumeIfNeedResultExtensional.onProcessEndForPGSNotAvailable);
						}
                    }
                }
            });
        } else {
            LogUtils.d(logTag, "is not PGSLogined");
            
            if (autoBindAndResumeListener != null) {
            	autoBindAndResumeListener.onProccess(GPCException.noneException(), GPCAutoBindAndResumeIfNeedResultExtensional.onProcessEndForNotPGSLogin);
			}
        }
    }
    
    /**
     * Compares the signed-in PGS player with bindPGSID and picks how the resume ends. No token
     * gives onProcessEndForGetPGSTokenFail; a match gives onProcessEndForBindSamePGS; a skippable
     * player gives onProcessEndForSkip; otherwise the backend is asked which user that player
     * belongs to.
     */
    public void isBindSameGooglePGS(final String bindPGSID)
    {
    	LogUtils.i(logTag, "isBindSameGooglePGS:" + bindPGSID);
        // at this case, need to check current PGS account getway by PGS sdk
        helper.getGooglePGSAuthenticationProfile(canPopUpForAutoBindAndResume, null, "check_bind_same_pgs", new GPCGetGooglePGSAuthenticationProfileResultListener() {
			
			@Override
			public void onGetted(GPCException exception, final GPCGetGooglePGSAuthenticationProfileResult result) {
				LogUtils.i(logTag, "isBindSameGooglePGS getGooglePGSAuthenticationProfile onGetted:" + bindPGSID);
				
				// A failed token fetch is reported with a none exception, so callers treat it as a
				// silent skip rather than an error.
				if (result == null || TextUtils.isEmpty(result.authCode)) {
                	helper.sdkLogPopPGSResult(false, exception.getReadableUniqueCode(), "", "check_bind_same_pgs");
                	LogUtils.i(logTag, "isBindSameGooglePGS:onProcessEndForGetPGSTokenFail");
                    // SKIP this resume/bind
                    if (autoBindAndResumeListener != null) {
                    	autoBindAndResumeListener.onProccess(
                                GPCException.noneException(),
                                GPCAutoBindAndResumeIfNeedResultExtensional.onProcessEndForGetPGSTokenFail);
					}

                    return;
                }
				helper.sdkLogPopPGSResult(true, exception.getReadableUniqueCode(), result.playerId, "check_bind_same_pgs");
				LogUtils.d(logTag, "isBindSameGooglePGS getGooglePGSAuthenticationProfile onGetted success,code:" + exception.getReadableUniqueCode());
                    
                // TextUtils.equals is null-safe, so a null bindPGSID matches only a null player
                // id.
                if (TextUtils.equals(bindPGSID, result.playerId)) {
                	// current PGS account is the one already bound
                    // SKIP this resume/bind
                    if (autoBindAndResumeListener != null) {
                    	// The listener is notified first and the last-login PGS id is written
                    	// right after, so the stored id is updated for both the same-player ending
                    	// and the skip ending.
                    	autoBindAndResumeListener.onProccess(exception, GPCAutoBindAndResumeIfNeedResultExtensional.onProcessEndForBindSamePGS);
					}
                    
                    // write last PGS ID
                    helper.writeLastLoginPGS(result.playerId);
                    
                    return;
				}
                    
                // another PGS account is signed in, skip this resume if the helper allows it
                if ( helper.canSkipResumePGS(result.playerId) ) {
                	LogUtils.d(logTag, "isBindSameGooglePGS:onProcessEndForSkip");
                    // SKIP this resume/bind
                    if (autoBindAndResumeListener != null) {
                    	autoBindAndResumeListener.onProccess(exception, GPCAutoBindAndResumeIfNeedResultExtensional.onProcessEndForSkip);
					}
                    
                    // write last PGS ID
                    helper.writeLastLoginPGS(result.playerId);
                    
                    return;
                }
                
                LogUtils.d(logTag, "isBindSameGooglePGS hasBoundUserIdForGooglePGS");
                
                // check which userId the current PGS account is bound to
                helper.hasBoundUserIdForGooglePGS(result, new GPCPGSHasBoundUserIdResultListener() {
                    
                    @Override
                    public void onDetected(GPCException exception, GPCDetectPGSBindResult pgsBindResult) {
                    	LogUtils.d(logTag, "isBindSameGooglePGS hasBoundUserIdForGooglePGS onDetected");
                        
                        // Only a non-null exception that did not occur, together with a non-null
                        // result, continues to the resume choice. Every other combination ends the
                        // run.
                        if (exception != null && !exception.isOccurred() && pgsBindResult != null) {
                            // continue with the bound user id reported for this PGS account
                            hasBoundUserIdForGooglePGS(result, pgsBindResult.boundUserID);
                                
                            return;
						}
                            
                        // A null exception is replaced with 117401 so the listener always gets a
                        // non-null exception.
                        if(exception == null)
                        	exception = GPCException.exception("117401");
                            
                        // SKIP this resume/bind
                        if (autoBindAndResumeListener != null) {
                        	// Lookup failures end the run with onProcessEndForPGSNotAvailable, the
                        	// same state used when the account itself is unavailable.
                        	autoBindAndResumeListener.onProccess(exception, GPCAutoBindAndResumeIfNeedResultExtensional.onProcessEndForPGSNotAvailable);
						}
                    }
                });
                
                // write last PGS ID
                helper.writeLastLoginPGS(result.playerId);
			}
		});
    }
    
    /**
     * Offers the caller a choice instead of acting on its own. The listener gets ready-made
     * processes and decides which one to invoke. An empty id or "0" counts as unbound: for example
     * "0" leads to onResumeForHasUnbound, while "123" leads to onResumeForHasBound with "123".
     */
    public void hasBoundUserIdForGooglePGS(final GPCGetGooglePGSAuthenticationProfileResult profile, final String bindingBoundUserId)
    {
    	LogUtils.i(logTag, "hasBoundUserIdForGooglePGS:" + bindingBoundUserId);
    	
    	// Both an empty string and the literal "0" are handled as "no user bound to this player".
    	if(TextUtils.isEmpty(bindingBoundUserId) || TextUtils.equals("0", bindingBoundUserId))
    	{
    		LogUtils.d(logTag, "hasBoundUserIdForGooglePGS:onResumeForHasUnbound:" + bindingBoundUserId);
    		
    		// Neither process runs here; each runs only if the listener invokes it.
    		autoBindAndResumeListener.onResumeForHasUnbound(
    				// create an new game account for current pgs
                    new GPCCreateAndLoginPGSProcess(helper, new GPCLoginGooglePGSResultListener() {
                        
                        @Override
                        public void onLogined(GPCException exception, GPCPGSLoginResult loginResult) {
                            // the exception is passed on without being checked here
                        	autoBindAndResumeListener.onResumed(exception, helper.currentSession(), loginResult);
                            return;
                        }
                    }),
                    // skip this resume process for current pgs
                    new GPCSkipResumePGSProcess(helper, profile.playerId, autoBindAndResumeListener)
                );
    		
            return;
    	}
    	
    	LogUtils.d(logTag, "hasBoundUserIdForGooglePGS:onResumeForHasBound");
    	
    	// The bound user id is passed first, so the caller can decide whether switching to that
    	// user is worth the login.
    	autoBindAndResumeListener.onResumeForHasBound(
    			bindingBoundUserId,
        		new GPCLoginPGSProcess(helper,new GPCLoginGooglePGSResultListener() {
                    
                    @Override
                    public void onLogined(GPCException exception, GPCPGSLoginResult loginResult) {
                        // the exception is passed on without being checked here
                    	autoBindAndResumeListener.onResumed(exception, helper.currentSession(), loginResult);
                        return;
                    }
                }),
                // skip this resume process for current pgs
                new GPCSkipResumePGSProcess(helper, profile.playerId, autoBindAndResumeListener)
        );
    }

    // properties
    public GPCPGSHelper getHelper() { return helper; }
    /**
     * Callbacks still pending read this field when they run, so replacing the helper mid-flow
     * sends their remaining calls to the new one. Processes that were already built keep the
     * helper they were given.
     */
    public void setHelper(GPCPGSHelper helper) { this.helper = helper; }

    public GPCAutoBindAndResumeIfNeedResultListener getAutoBindAndResumeIfNeedResultListener() { return autoBindAndResumeListener; }
    /**
     * Replacing the listener mid-run sends every remaining bind or resume callback to the new
     * listener.
     */
    public void setAutoBindAndResumeIfNeedResultListener(GPCAutoBindAndResumeIfNeedResultListener autoBindAndResumeIfNeedResultListener) { this.autoBindAndResumeListener = autoBindAndResumeIfNeedResultListener; }

	@Override
	public void resetPGSPopCount() {
		// Resets the count that autoBind compares with popUpMaxCount, so pop-ups can be allowed
		// again.
		helper.resetPGSPopCount();
	}

    public boolean isCanPopUpGooglePGSLoginForAutoLogin() {
        // Reports the flag that autoLogin passes to the helper.
        return canPopUpForAutoLogin;
    }

    public boolean isCanPopUpGooglePGSLoginForAutoBindAndResume() {
        // Reports the flag shared by autoBind() and isBindSameGooglePGS.
        return canPopUpForAutoBindAndResume;
    }

    @Override
    public void setCanPopUpGooglePGSLoginForAutoBindAndResume(boolean canPopUp) {
        // Takes effect on the next profile fetch of the bind or resume flows; a fetch already
        // under way keeps the value it was given.
        this.canPopUpForAutoBindAndResume = canPopUp;
    }

    @Override
    public void setPopUpGooglePGSMaxCount(int count){
        // No range check is made. The value is read at each autoBind pop decision.
        popUpMaxCount = count;
    }
}
