/*
 * Wraps the SDK's HTTP calls. After init picks a base URL and builds the repository and runner,
 * each request method builds its parameters, hands a repository call to the runner and delivers
 * the answer through an ApiCallBack wrapped in a WgSubscriber. The login result is kept as Gson
 * JSON in shared preferences: login and checkToken write it, and later requests read it for uin,
 * gameId or the access token. A host allow-list is fetched at most once a day, cached in
 * preferences and loaded lazily into memory for checkWhiteURl, and per-user red-dot flags are also
 * kept in preferences.
 */
package com.syvitia.android;

import internal.support.net.callback.handler.ApiResultHandler;
import internal.support.common.storage.PreferenceHelper;
import report.agent.core.EventPoster;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.core.control.MainTaskExecutor;
import com.syvitia.android.core.control.Runner;
import com.syvitia.android.core.control.UIThread;
import com.syvitia.android.core.model.BaseModel;
import com.syvitia.android.core.model.FromBrowserMessage;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.NewMessageModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.TokenModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.model.WhiteUrlList;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.core.net.UseCaseRepository;
import com.syvitia.android.core.net.WgSubscriber;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.android.util.WeGamersUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * init must run before any request method, because runner and useCaseRepository stay null until
 * then and each request method checks for that.
 */
public class HttpCore {

    /* dev服 内网*/
    public static final String HTTP_URL_DEV = "http://10.0.2.128:9191";
    /*外网正式地址*/
    public static final String HTTP_URL_OUT = "https://service.example";
    /*QA 版本地址*/
    public static final String HTTP_URL_QA = "http://10.0.2.56:9191";
    private static final String TAG = HttpCore.class.getSimpleName();
    /**
     * Base URL chosen in init, either from the server type or from a non-empty origin; the report
     * endpoint is built from it.
     */
    private String mWebUrl;
    private Runner runner;
    private UseCaseRepository useCaseRepository;
    private Context mContext;

    private static volatile HttpCore instance;
    /**
     * Stays null until initWhiteURLs finds stored data. Once set, it is not reloaded from
     * preferences, so a later download only reaches it through a new HttpCore object.
     */
    private ArrayList<String> whiteURlList;

    /**
     * Compares ordinals, so DEV and QA get their own constants and every other server type,
     * including any added later, falls back to HTTP_URL_OUT.
     */
    private String getHttpUrl(WegamersSDK.NET_SERVER mServerType) {
        String mUrl;
        if (mServerType.ordinal() == WegamersSDK.NET_SERVER.NET_SERVER_DEV.ordinal()) {
            mUrl = HTTP_URL_DEV;
        } else if (mServerType.ordinal() == WegamersSDK.NET_SERVER.NET_SERVER_QA.ordinal()) {
            mUrl = HTTP_URL_QA;
        } else {
            mUrl = HTTP_URL_OUT;
        }
        return mUrl;
    }

    /**
     * Callers catch NoInitException and only print its stack trace, so a request made before init
     * is silently dropped.
     */
    private UseCaseRepository getUseCaseRepository() throws NoInitException {
        if (useCaseRepository == null) {
            throw new NoInitException("no init");
        }
        return useCaseRepository;
    }

    /**
     * A non-empty origin overrides the server-type URL. The application context is stored rather
     * than the caller's context, and the event poster is pointed at the report path under the same
     * base URL.
     */
    public void init(Context context, WegamersSDK.NET_SERVER mServerType, String origin) {
        mWebUrl = getHttpUrl(mServerType);
        if (!TextUtils.isEmpty(origin)) {
            mWebUrl = origin;
        }

        this.mContext = WeGamersUtil.getAppContext(context);
        useCaseRepository = new UseCaseRepository(mContext, mWebUrl);
        EventPoster.getInstance().init(mContext, mWebUrl + "/gameWebApi/report");

        MainTaskExecutor mainTaskExecutor = new MainTaskExecutor();
        UIThread uiThread = new UIThread();
        runner = new Runner(mainTaskExecutor, uiThread);
    }


    /**
     * Returns -1 when init has not run, when the params are null, or when the repository is
     * missing, and 0 once the request is queued; the outcome itself arrives later on callBack.
     */
    public int login(WeGamersSDKParams wagamersSDKParams, final ApiCallBack<LoginModel> callBack) {
        try {
            if ((runner == null) || (wagamersSDKParams == null)) {
                return -1;
            }

            // The sign is a nested MD5 over string concatenations: MD5(MD5(MD5(accountId + sdkId)
            // + sessionKey) + deviceId). For account "7" and SDK "3", the innermost hash is taken
            // over "73".
            String initSign =WeGamersUtil.getMD5OfString(
                    WeGamersUtil.getMD5OfString(
                            WeGamersUtil.getMD5OfString(
                                wagamersSDKParams.getGameAccountId() + wagamersSDKParams.getSdkId())
                            + wagamersSDKParams.getSessionkey())
                    + WeGamersUtil.getDeviceID(mContext));

            Map<String, Object> map = new HashMap<>();
            map.put("sign", initSign);
            map.put("cryptAlgorithm", "1");
            map.put("accountId", wagamersSDKParams.getGameAccountId());
            map.put("sdkId", wagamersSDKParams.getSdkId());
            map.put("nickName", wagamersSDKParams.getNickName());
            map.put("lang", LanguageUtil.getShowLanguage());
            map.put("deviceId", WeGamersUtil.getDeviceID(mContext));
            // The same constant is written under key_history_version after a successful login, and
            // checkTokenTimeout compares the stored value against it.
            map.put("appVersion", 30000013);
            map.put("model", WeGamersUtil.getSystemModel());
            map.put("model2", WeGamersUtil.getDeviceBrand());
            WeGamersUtil.P2PNetInfo p2PNetInfo = WeGamersUtil.getNetWorkTypeIP(mContext);
            // The ip field is omitted when no network info is available, so the server must accept
            // its absence.
            if (p2PNetInfo != null) {
                map.put("ip", p2PNetInfo.strIP);
            }
            map.put("platform", 0);

            runner.execute(getUseCaseRepository().getLogin(map),
                    new WgSubscriber<LoginModel>(callBack) {
                        @Override
                        public void onNext(BaseModel<LoginModel> loginModelBaseModel) {
                            // Login data is stored only for a code-1 response that carries an
                            // object. super.onNext runs in every case and hands the response on to
                            // the base subscriber.
                            if (loginModelBaseModel != null
                                    && loginModelBaseModel.getObj() != null) {
                                if (loginModelBaseModel.getCode() == 1) {
                                    LoginModel loginModel = loginModelBaseModel.getObj();
                                    // The first-login check must happen before saveLoginData,
                                    // because saving makes getLoginModel non-null. The
                                    // FromBrowserMessage(1) event is posted only when no login was
                                    // stored before.
                                    boolean firstLogin = getLoginModel() == null;
                                    saveLoginData(loginModel);
                                    if (firstLogin) {
                                        EventBus.getDefault().post(new FromBrowserMessage(1));
                                    }

                                    EventPoster.getInstance().postUin(loginModelBaseModel.getObj().uin);
                                    SharedPreferencesUtils.setEntryPreference(mContext, "key_history_version", 30000013);
                                }
                            }

                            super.onNext(loginModelBaseModel);
                        }
                    });
            return 0;
        } catch (NoInitException e) {
            e.printStackTrace();
        }

        return -1;
    }

    public void saveLoginData(LoginModel loginModel) {
        if (loginModel == null)
            return;
        SharedPreferencesUtils.setEntryPreference(mContext, "key_login_json", new Gson().toJson(loginModel));

    }

    /**
     * Deserialises the stored JSON on every call, so each caller gets a fresh object. Returns null
     * when nothing is stored or the stored string is empty.
     */
    public synchronized LoginModel getLoginModel() {
        String loginJson = SharedPreferencesUtils.getStringPreference(mContext, "key_login_json", null);

        if (TextUtils.isEmpty(loginJson)) {
            return null;
        }
        LoginModel loginModel = new Gson().fromJson(loginJson, LoginModel.class);
        return loginModel;
    }

    /**
     * Reads the same preference key as the instance method, so code without an initialised
     * HttpCore can get at the login data through any Context.
     */
    public static LoginModel getLoginModel(Context context) {
        String loginJson = SharedPreferencesUtils.getStringPreference(context, "key_login_json", null);

        if (TextUtils.isEmpty(loginJson)) {
            return null;
        }
        LoginModel loginModel = new Gson().fromJson(loginJson, LoginModel.class);
        return loginModel;
    }

    public void removeLoginData() {
        SharedPreferencesUtils.remove(mContext, "key_login_json");
    }

    /**
     * Resets both flags for this uin to 0 and posts a MessageEvent so that listeners can drop
     * their badges.
     */
    public void removeReddotData(String uin) {
        saveSnsNewStatus(0, uin);
        saveGameNewStatus(0, uin);

        MessageEvent messageEvent = new MessageEvent();
        messageEvent.isHasGameNewMsg = false;
        messageEvent.isHasGameNewMsg = false;

        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Keys are the prefix plus the uin, so "42" gives "key_sns_redot42"; each user's flag is kept
     * apart.
     */
    public void saveSnsNewStatus(int status, String uin) {
        SharedPreferencesUtils.setEntryPreference(mContext, "key_sns_redot" + uin, status);
    }

    public void saveGameNewStatus(int status, String uin) {
        SharedPreferencesUtils.setEntryPreference(mContext, "key_game_redot" + uin, status);
    }

    /**
     * Only the value 1 counts as set, and a missing key reads as 0.
     */
    public boolean isSnsNewReddot(String uin) {
        int status = SharedPreferencesUtils.getIntPreference(mContext, "key_sns_redot" + uin, 0);
        return status == 1;
    }

    public boolean isGameNewRedot(String uin) {
        int status = SharedPreferencesUtils.getIntPreference(mContext, "key_game_redot" + uin, 0);
        return status == 1;
    }

    /**
     * When checkTokenTimeout returns true, a full login runs at once. Otherwise the token is
     * checked asynchronously: code 1 merges the server's config and head image into the stored
     * login and reports success, and any other code falls back to a full login.
     */
    public void checkToken(WeGamersSDKParams wagamersSDKParams, final ApiCallBack<LoginModel> callBack) {
        if (checkTokenTimeout(new ApiCallBack<TokenModel>(new ApiResultHandler()) {

            @Override
            public void onResult(int resultCode, String resultMsg, final TokenModel data) {
                if (1 == resultCode) {
                    LoginModel loginModel = getLoginModel();
                    loginModel.config = data.config;
                    loginModel.headImgUrl = data.headImg;
                    saveLoginData(loginModel);

                    callBack.onResult(1, "success", loginModel);
                } else {
                    login(wagamersSDKParams, callBack);
                }
            }
        })) {
            login(wagamersSDKParams, callBack);
        }
    }

    /**
     * 时间间隔 超过1天或没有token对象返回true
     */
    public boolean checkTokenTimeout(ApiCallBack<TokenModel> apiCallBack) {

        try {
            // A missing entry defaults to 1, which is below the constant, so a token check can
            // only be skipped after at least one successful login.
            if (SharedPreferencesUtils.getIntPreference(mContext, "key_history_version", 1) < 30000013) {
                return true;
            }

            //token非1天自动登录
            LoginModel loginModel = getLoginModel();

            if ((loginModel == null)) {
                return true;
            }

            // The code requires a fresh login once the current time is within 24 hours (86,400,000
            // ms) of expireAt. For example, with expireAt = 100,000,000, any time after 13,600,000
            // returns true.
            if (System.currentTimeMillis() > loginModel.expireAt - 24 * 60 * 60 * 1000) {
                return true;
            }
            if (runner == null) {
                return true;
            }

            // A false return means the server check was queued and its result will reach
            // apiCallBack.
            runner.execute(getUseCaseRepository().checkToken(loginModel.accessToken),
                    new WgSubscriber(apiCallBack));
        } catch (NoInitException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void loadWhiteUrlList() {
        if (runner == null) {
            return;
        }
        // Throttles the download to once per 24 hours, measured from the last code-1 response. A
        // stored time of 0 means the list has never been fetched, so the first call always goes
        // ahead.
        long whiteList_request_time = PreferenceHelper.getLong(mContext, "whiteurl_request_time", 0l);
        if ((System.currentTimeMillis() - whiteList_request_time) < 24 * 60 * 60 * 1000) {
            return;
        }
        try {
            runner.execute(getUseCaseRepository().getWhiteUrlList(),
                    new WgSubscriber<List<WhiteUrlList>>(
                            new ApiCallBack<List<WhiteUrlList>>(new ApiResultHandler()) {
                                @Override
                                public void onResult(int i, String s, List<WhiteUrlList> data) {
                                    if (1 != i) {
                                        return;
                                    }

                                    // A null list keeps the old cached JSON but still stamps the
                                    // request time, so the next try waits another day.
                                    if (data != null) {
                                        PreferenceHelper.putString(mContext, "whiteurl_list", new Gson().toJson(data));
                                    }

                                    PreferenceHelper.putLong(mContext, "whiteurl_request_time", System.currentTimeMillis());
                                }
                            }
                    ));
        } catch (NoInitException e) {
            e.printStackTrace();
        }

    }

    public void checkNewMessage(WeGamersSDKParams wagamersSDKParams, ApiCallBack<NewMessageModel> callback) {
        try {
            if (runner == null) {
                return;
            }

            // Needs a stored login, because uin and gameId come from it; without one the call
            // returns without invoking the callback.
            LoginModel loginModel = getLoginModel();
            if (loginModel == null || wagamersSDKParams == null) {
                return;
            }

            runner.execute(getUseCaseRepository().checkNewMessage(loginModel.uin, loginModel.gameId, wagamersSDKParams.getGameAccountId(), wagamersSDKParams.getSdkId()),
                    new WgSubscriber(callback));
        } catch (NoInitException e) {
            e.printStackTrace();
        }
    }

    public void checkNewNoticeMessage(WeGamersSDKParams wagamersSDKParams, ApiCallBack<NoticeModel> callback) {
        try {
            if (runner == null) {
                return;
            }
            if (wagamersSDKParams == null) {
                return;
            }

            LoginModel loginModel = getLoginModel();
            // Unlike checkNewMessage, this works before login and sends empty uin and gameId
            // strings instead.
            String uin = "";
            String gameId = "";

            if (loginModel != null) {
                uin = loginModel.uin;
                gameId = loginModel.gameId;
            }

            runner.execute(getUseCaseRepository().checkNewNoticeMessage(uin, gameId, wagamersSDKParams.getSdkId(), LanguageUtil.getShowLanguage(), WeGamersUtil.getDeviceID(mContext)),
                    new WgSubscriber(callback));
        } catch (NoInitException e) {
            e.printStackTrace();
        }
    }

    public boolean checkWhiteURl(String url) {
        initWhiteURLs();

        if (TextUtils.isEmpty(url)) {
            return true;
        }
        // Only the part before the first "?" is parsed, so query text cannot alter the host that
        // is checked.
        String[] urlSplit = url.split("\\?");
        if (urlSplit == null) {
            return true;
        }

        // Returns false when no list exists, because initWhiteURLs leaves the field null when no
        // non-empty JSON is stored and no download has succeeded.
        if (whiteURlList == null) {
            return false;
        }
        // The list names hosts: the URL's host must be one of them or a subdomain of one.
        String host = Uri.parse(urlSplit[0].toLowerCase()).getHost();
        for (String url_white : whiteURlList) {
            // A host matches an entry exactly or as a subdomain. With entry "b.com", "a.b.com"
            // matches through ".b.com", while "xb.com" does not, because a dot is required before
            // the entry.
            if (host != null && (host.equals(url_white) || host.endsWith("." + url_white))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the in-memory list from the stored JSON, keeping only each entry's url field.
     */
    private void initWhiteURLs() {
        if (whiteURlList == null) {
            String json_temp = PreferenceHelper.getString(mContext, "whiteurl_list");
            if (!TextUtils.isEmpty(json_temp)) {
                List<WhiteUrlList> urlList = new Gson().fromJson(json_temp, new TypeToken<List<WhiteUrlList>>() {
                }.getType());
                if (urlList != null) {
                    whiteURlList = new ArrayList();
                    for (WhiteUrlList whiteUrl : urlList) {
                        whiteURlList.add(whiteUrl.url);
                    }
                }
            }

            // If a download has succeeded but no list is stored, an empty list is used instead, so
            // every non-empty URL is rejected.
            if ((whiteURlList == null) && (0 != PreferenceHelper.getLong(mContext, "whiteurl_request_time", 0L))) {
                whiteURlList = new ArrayList();
            }

        }
    }

    public Context getAppContext() {
        return mContext;
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to the enclosing
     * HttpCore.
     */
    class NoInitException extends Exception {

        public NoInitException(String message) {
            super(message);
        }
    }
}
