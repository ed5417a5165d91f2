/*
 * Loads and caches the current user's account profile for the account-management guideline, and
 * hands out the login, bind and email-reset scenes. loadUser reuses the cached profile when it
 * already holds bindings for the current session's id. Otherwise loadUserFromNetwork creates a
 * fresh profile, and loadBindingProfiles fills it from the account service's asynchronous
 * response. In the mainland configuration the real-name verification state is then added. A
 * "new_user_login" notification clears the cached id and bindings, so the next load goes to the
 * network. Static helpers look up localized tip strings in JSON asset files, choosing the file
 * from the game id and caching file contents per language.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginDelegate;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.account.service.CheckBoundResultListener;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号系统管理向导用于方便开发中，配置管理帐号系统内容
 */
public class IGGAccountManagementGuideline {
    public static final String TAG = "Guideline";
    private IGGAccountManagementGuidelineDelegate delegate;
    /**
     * Never null, because setCompatProxy ignores null, so loadBindingProfiles can always ask it
     * for the supported login types.
     */
    private IGGAccountManagerGuidelineCompatProxy compatProxy = new IGGAccountManagerGuidelineDefaultCompatProxy();
    private AccountService accountService;
    /**
     * Shared mutable profile: loadUserFromNetwork replaces it, the asynchronous callbacks fill it
     * in, the login notification clears its id and bindings, and getUserProfile creates it on
     * demand.
     */
    private IGGUserProfile userProfile;
    private static IGGAccountManagementGuideline instance;
    private IGGAccountLoginScene accountLoginScene;
    private IGGAccountBindScene accountBindScene;
    private IGGEmailPasswordResetScene emailPasswordResetScene;
    private IGGLogin login;
    /**
     * Asset file contents keyed by language code and shared by all instances; an entry is stored
     * only after a successful read.
     */
    private static HashMap<String,String> stringCache = new HashMap<>();
    
    public interface IGGAccountManagementGuidelineListener {
        void onComplete(IGGException exception, IGGUserProfile userProfile);
    }

    public IGGAccountManagementGuideline(IGGLogin iggLogin) {
        this.login = iggLogin;
        accountService = MiscFactory.getAccountService();
        // Wiping the id and bindings when another user logs in makes loadUser's cache check fail,
        // which forces a network reload for the new session.
        ModulesManager.notificationCenter().addObserver("new_user_login", new IGGNotificationCenter.Observer() {
            @Override
            public void onNotification(IGGNotification notification) {
                LogUtils.d(TAG, "rec new user login.");
                getUserProfile().setIGGID(null);
                getUserProfile().setBindingProfiles(null);
            }
        });
    }

    /**
     * Besides storing the delegate, this installs a login delegate on the shared login object, so
     * its session-expired events are forwarded through notifySessionExpired. It is synchronized
     * with that method, so the delegate is written and read under the same lock.
     */
    synchronized public void setAccountManagementGuidelineDelegate(IGGAccountManagementGuidelineDelegate delegate) {
        this.delegate = delegate;
         login.setLoginDelegate(new IGGLoginDelegate() {
             @Override
             public void onSessionExpired(IGGSession iggSession) {
                 notifySessionExpired(iggSession);
             }
         });
    }

    synchronized public void notifySessionExpired(IGGSession session) {
        // Expiry events that arrive before a delegate is set are dropped.
        if (delegate != null)
            delegate.onSessionExpired(session);
    }

    public void setCompatProxy(IGGAccountManagerGuidelineCompatProxy proxy) {
        if (proxy == null)
            return;
        this.compatProxy = proxy;
    }

    public IGGAccountManagerGuidelineCompatProxy getProxy() {
        return compatProxy;
    }

    /**
     * The cache is used only when bindings were loaded and the stored id equals the current
     * session's id. On that path, in the mainland configuration, the listener completes at once
     * with the cached profile and then again when the real-name state arrives; elsewhere it
     * completes once.
     */
    public void loadUser(final IGGAccountManagementGuidelineListener listener) {
        final IGGUserProfile userProfile = getUserProfile();
        // 已经加载帐号
        if (userProfile != null && userProfile.getBindingProfiles() != null
                && !TextUtils.isEmpty(userProfile.getIGGID()) && userProfile.getIGGID().equals(IGGSessionManager.sharedInstance().currentSession().getIGGId())) {
            // 区分渠道：大陆版请求实名接口，国际版不拉
            if (IGGConfigurationManager.sharedInstance().configuration().isChinaMainland()) {
                listener.onComplete(IGGException.noneException(), this.userProfile);
                loadRealNameVerificationState(userProfile.getIGGID(), listener);
            } else {
                listener.onComplete(IGGException.noneException(), this.userProfile);
            }
            return;
        }
        // 后台获取帐号
        loadUserFromNetwork(listener);
    }

    public void loadUserFromNetwork(final IGGAccountManagementGuidelineListener listener) {
        // A new profile object replaces the cached one before the request is sent, so the callback
        // in loadBindingProfiles writes into this object; its id and login type come from the
        // current session.
        this.userProfile = new IGGUserProfile();
        final String iggId = IGGSessionManager.sharedInstance().currentSession().getIGGId();
        this.userProfile.setIGGID(iggId);
        this.userProfile.setLoginType(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSessionManager.sharedInstance().currentSession().getLoginType()));
        loadBindingProfiles(iggId, listener);
    }

    private void loadBindingProfiles(final String iggId, final IGGAccountManagementGuidelineListener listener) {
        // The compat proxy's supported types are sent comma-joined; with the default proxy this is
        // the empty string.
        String loginTypes = joinLoginTypes(compatProxy.getSupportedLoginTypes());
        accountService.requestBindingProfile(IGGSessionManager.sharedInstance().currentSession().getAccesskey(), loginTypes, new CheckBoundResultListener() {
            @Override
            public void onComplete(IGGException exception, List<String> responseBindedKeyInfoList) {
                // On a service error the listener receives the error and a null profile, and no
                // bindings are stored.
                if (exception.isOccurred()) {
                    listener.onComplete(exception, null);
                    return;
                }
                List<IGGUserBindingProfile> userBindingProfileList = new ArrayList<>();
                // An empty or missing response still stores an empty list, so a later loadUser can
                // serve the cache. This path completes without the real-name lookup, even in the
                // mainland configuration.
                if (responseBindedKeyInfoList == null || responseBindedKeyInfoList.size() == 0) {
                    userProfile.setBindingProfiles(userBindingProfileList);
                    listener.onComplete(exception, userProfile);
                    return;
                }

                try {
                    for (int i = 0; i < responseBindedKeyInfoList.size(); i++) {
                        String bindedProfileString = responseBindedKeyInfoList.get(i);
                        // Each entry must be a JSON object with "type", "key" and "label". If any
                        // of them is missing, the code throws and the catch below fails the whole
                        // load; for example, two entries where the second lacks "key" yield no
                        // bindings at all.
                        JSONObject profiles = new JSONObject(bindedProfileString);
                        IGGUserBindingProfile userBindingProfile = new IGGUserBindingProfile();
                        userBindingProfile.setType(profiles.getString("type"));
                        userBindingProfile.setHasBound(true);
                        userBindingProfile.setKey(profiles.getString("key"));
                        String label = profiles.getString("label");
                        // An empty label leaves the binding profile's default display name
                        // unchanged.
                        if (!TextUtils.isEmpty(label)) {
                            userBindingProfile.setDisplayName(label);
                        }
                        userBindingProfileList.add(userBindingProfile);
                    }

                    // Bindings are stored before the real-name lookup, so the profile can be
                    // served from the cache even if that lookup fails.
                    userProfile.setBindingProfiles(userBindingProfileList);
                    if (IGGConfigurationManager.sharedInstance().configuration().isChinaMainland()) {
                        loadRealNameVerificationState(iggId, listener);
                    } else {
                        listener.onComplete(exception, userProfile);
                    }

                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    // A parse failure reports a fixed wrapped error with a null profile, and the
                    // partly built list is discarded.
                    listener.onComplete(
                            IGGException.exception("111505", "10").
                                    underlyingException(IGGException.exception("5001")),
                            null);
                }
            }
        });
    }

    /**
     * The id is only logged; the request itself takes no id. The listener completes when a result
     * arrives, with its state set on the profile, or when no result comes back and an error
     * occurred.
     */
    private void loadRealNameVerificationState(String iggId, final IGGAccountManagementGuidelineListener listener) {
        LogUtils.d(TAG, "requestRealNameVerificationService:" + iggId);
        MiscFactory.getRealNameVerification().requestState(new IGGVerificationStateListener() {
            @Override
            public void onResult(IGGException e, IGGRealNameVerificationResult result, long duration) {
                if(result != null){
                    IGGRealNameVerificationState state = result.getState();
                    userProfile.setRealNameVerificationState(state);
                    listener.onComplete(e, userProfile);
                } else {
                    if (e.isOccurred()) {
                        LogUtils.e(TAG, "request RealNameVerification error.");
                        listener.onComplete(
                                IGGException.exception("111504", null, "20", e),
                                null);
                    }
                }
            }
        });
    }

    /**
     * Example: ["a","b"] builds "a,b," and the trailing comma is cut to give "a,b"; an empty list
     * stays "".
     */
    private String joinLoginTypes(List<String> types) {
        String loginTypes = "";
        for (int i = 0; i < types.size(); i++) {
            loginTypes += types.get(i) + ",";
        }
        if (!loginTypes.equals("")) {
            loginTypes = loginTypes.substring(0, loginTypes.length() - 1);
        }
        return loginTypes;
    }

    /**
     * Creates an empty profile on first use, so callers never get null; this also lets the login
     * notification clear fields without a null check.
     */
    public IGGUserProfile getUserProfile() {
        if (userProfile == null) {
            userProfile = new IGGUserProfile();
        }
        return userProfile;
    }

    /**
     * Does nothing until a profile exists, that is, after getUserProfile or a load. It creates the
     * bindings list if it is absent, so the added profile is not lost.
     */
    public void addUserBindingProfile(IGGUserBindingProfile userBindingProfile) {
        if (userProfile != null && userBindingProfile != null) {
            if (userProfile.getBindingProfiles() == null) {
                userProfile.setBindingProfiles(new ArrayList<IGGUserBindingProfile>());
            }
            userProfile.getBindingProfiles().add(userBindingProfile);
        }
    }

    /**
     * Each scene is created once and kept, and the context of the first call is the one retained;
     * later contexts are ignored. The bind scene receives this guideline, and the login and reset
     * scenes receive the login object.
     */
    public IGGAccountLoginScene getAccountLoginScene(Context context) {
        if (accountLoginScene == null) {
            accountLoginScene = new IGGAccountLoginScene(context, login);
        }
        return accountLoginScene;
    }

    public IGGAccountBindScene getAccountBindScene(Context context) {
        if (accountBindScene == null) {
            accountBindScene = new IGGAccountBindScene(context, this);
        }
        return accountBindScene;
    }

    public IGGEmailPasswordResetScene getEmailPasswordResetScene(Context context) {
        if (emailPasswordResetScene == null) {
            emailPasswordResetScene = new IGGEmailPasswordResetScene(context, login);
        }
        return emailPasswordResetScene;
    }

    void reset() {
    }
    
    /**
     * Returns the cached content for the language code if it is non-empty; otherwise it reads the
     * whole asset as UTF-8 and caches it. Line breaks are dropped, which JSON parsing tolerates.
     * The cache key is the language code, not the file name. On a read error the exception is
     * logged and the prior value (null or empty) is returned without caching.
     */
    private static String readAssetFile(Context context, String fileName,String gameLanCode) {
    	
    	String content = stringCache.get(gameLanCode);
    	
    	if(TextUtils.isEmpty(content)){
        StringBuilder builder = new StringBuilder("");
        InputStream in;
        try {
            in = context.getAssets().open(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            content = builder.toString();
            stringCache.put(gameLanCode, content);
        } catch (Exception e) {
            LogUtils.e(TAG, "",e);
            return content;
        }
    	}
        return content;
    }
    
    /**
     * A parse failure or a missing key is logged and yields the empty string, so callers never get
     * null.
     */
    private static String getJsonString(String fileContent,String key){
    	String value = "";
    	try {
			JSONObject jsonObject = new JSONObject(fileContent);
			value = jsonObject.getString(key);
		} catch (Exception e) {
            LogUtils.e(TAG, "",e);
		}
    	return value;
    }
    
    /**
     * Maps the characters at index 4 and 5 of the game id to a locale tag; for example, "05" there
     * yields "de", and unlisted codes fall back to "en". The id must be at least six characters
     * long, which localStringByKey ensures by checking isGameIdValid first.
     */
    private static String getLocaleCode(){
    	String gameid = IGGConfigurationManager.sharedInstance().configuration().getGameId();
    	String languageCode = gameid.substring(4, 6);
    	LogUtils.i(TAG, "languageCode:"+languageCode);
    	String localStr = "en";
    	if(TextUtils.equals(languageCode,"01")){
    		localStr = "en";
    	}else if(TextUtils.equals(languageCode,"02")){
    		localStr = "zh-Hant";
    	}else if(TextUtils.equals(languageCode,"05")){
    		localStr = "de";
    	}else if(TextUtils.equals(languageCode,"06")){
    		localStr = "fr";
    	}else if(TextUtils.equals(languageCode,"07")){
    		localStr = "ru";
    	}else if(TextUtils.equals(languageCode,"08")){
    		localStr = "ja";
    	}else if(TextUtils.equals(languageCode,"09")){
    		localStr = "es";
    	}else if(TextUtils.equals(languageCode,"10")){
    		localStr = "th";
    	}else if(TextUtils.equals(languageCode,"11")){
    		localStr = "id";
    	}else if(TextUtils.equals(languageCode,"12")){
    		localStr = "it";
    	}else if(TextUtils.equals(languageCode,"13")){
    		localStr = "kr";
    	}else if(TextUtils.equals(languageCode,"14")){
    		localStr = "my";
    	}else if(TextUtils.equals(languageCode,"15")){
    		localStr = "vi";
    	}else if(TextUtils.equals(languageCode,"16")){
    		localStr = "tr";
    	}else if(TextUtils.equals(languageCode,"18")){
    		localStr = "ar";
    	}else if(TextUtils.equals(languageCode,"19")){
    		localStr = "zh-Hans";
    	}else if(TextUtils.equals(languageCode,"22")){
    		localStr = "pt";
    	}else if(TextUtils.equals(languageCode,"24")){
    		localStr = "uk";
    	}
    	
    	return localStr;
   }
    
   /**
    * Maps a locale tag from getLocaleCode to its asset path; for example, "kr" maps to the tips-ko
    * folder. Unknown tags and "en" use the default tips file.
    */
   private static String getFileName(String languge){
	  String fileName = "guideline-localization/tips/strings.json";
	  if(TextUtils.equals(languge, "en")){
		  fileName = "guideline-localization/tips/strings.json";
	  }else if(TextUtils.equals(languge, "zh-Hant")){
		  fileName = "guideline-localization/tips-zh-rTW/strings.json";
	  }else if(TextUtils.equals(languge, "de")){
		  fileName = "guideline-localization/tips-de/strings.json";
	  }else if(TextUtils.equals(languge, "fr")){
		  fileName = "guideline-localization/tips-fr/strings.json";
	  }else if(TextUtils.equals(languge, "ru")){
		  fileName = "guideline-localization/tips-ru/strings.json";
	  }else if(TextUtils.equals(languge, "ja")){
		  fileName = "guideline-localization/tips-ja/strings.json";
	  }else if(TextUtils.equals(languge, "es")){
		  fileName = "guideline-localization/tips-es/strings.json";
	  }else if(TextUtils.equals(languge, "th")){
		  fileName = "guideline-localization/tips-th/strings.json";
	  }else if(TextUtils.equals(languge, "id")){
		  fileName = "guideline-localization/tips-in-rID/strings.json";
	  }else if(TextUtils.equals(languge, "it")){
		  fileName = "guideline-localization/tips-it/strings.json";
	  }else if(TextUtils.equals(languge, "kr")){
		  fileName = "guideline-localization/tips-ko/strings.json";
	  }else if(TextUtils.equals(languge, "my")){
		  fileName = "guideline-localization/tips-ms-rMY/strings.json";
	  }else if(TextUtils.equals(languge, "vi")){
		  fileName = "guideline-localization/tips-vi/strings.json";
	  }else if(TextUtils.equals(languge, "tr")){
		  fileName = "guideline-localization/tips-tr-rTR/strings.json";
	  }else if(TextUtils.equals(languge, "ar")){
		  fileName = "guideline-localization/tips-ar/strings.json";
	  }else if(TextUtils.equals(languge, "zh-Hans")){
		  fileName = "guideline-localization/tips-zh-rCN/strings.json";
	  }else if(TextUtils.equals(languge, "pt")){
		  fileName = "guideline-localization/tips-pt/strings.json";
	  }else if(TextUtils.equals(languge, "uk")){
		  fileName = "guideline-localization/tips-uk-rUA/strings.json";
	  }
	  
	  return fileName;
	   
   }
   
   
   
   
   /**
    * Accepts only non-empty ids of length 10 or 11, which also keeps the substring in
    * getLocaleCode in range.
    */
   private static boolean isGameIdValid(){
	   String gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
	   if(!TextUtils.isEmpty(gameId)&&((gameId.length() == 10) ||(gameId.length() == 11))){
		   return true;
	   }
	   return false;
	   
   }
   
   /**
    * Falls back to English when the game id is not valid. A missing key or an unreadable file
    * yields the empty string.
    */
   public static String localStringByKey(Context context,String key){
   	if(isGameIdValid()){
   		String fileName = getFileName(getLocaleCode());
       	return  getJsonString(readAssetFile(context, fileName,getLocaleCode()),key);
   	}else{
   		String fileName = getFileName("en");
       	return  getJsonString(readAssetFile(context, fileName,"en"),key);
   	}
   }
}
