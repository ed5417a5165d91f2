/*
 * Shows web pages (a home page, a personal page and an optional detail page) in a full-screen
 * activity. It reads launch extras, checks the stored login through HttpCore, builds URLs carrying
 * the login parameters, and loads them into a main WebView; pop-up windows that pages open are
 * stacked above it in mSubWebViews. Navigation passes through UriWebViewClient, which routes
 * non-web schemes to other apps and asks before leaving whitelisted pages, while
 * UriWebChromeClient handles new windows, full-screen video, progress and file choosing. Each
 * WebView's tag carries its load state, written by the page callbacks and read by back handling,
 * reload and the error view. Pages reach native code through the "android" JavaScript bridge, and
 * on orientation changes the layout is rebuilt around the same WebView instances.
 */
package com.syvitia.android;

import internal.support.net.callback.handler.ApiResultHandler;
import report.agent.core.EventPoster;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvitia.android.agent.TagPushDiscussionClickMsg;
import com.syvitia.android.agent.TagUsedTimeForDiscussionEvent;
import com.syvitia.android.core.control.MainTaskExecutor;
import com.syvitia.android.core.control.baseInterface.ThreadExecutor;
import com.syvitia.android.core.model.FromBrowserMessage;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.android.util.SimpleImageLoader;
import com.syvitia.android.util.SkinManageUtil;
import com.syvitia.android.util.TimeUtil;
import com.syvitia.android.util.TypeUtil;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.android.view.CircleImageView;
import com.syvitia.android.view.PressedImageButton;
import com.syvitia.android.view.PressedRelativeLayout;
import com.syvitia.android.web.AndroidBug5497Workaround;
import com.syvitia.android.web.share.ShareToApps;
import com.syvitia.wegamers.sns.sdk.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * One onClick handles the nav-bar buttons, the error layout's retry text and the avatar by view
 * id; initView registers the activity as their listener.
 */
public class BrowserWebActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed to WebView.clearCache when a WebView is torn down; true also deletes the on-disk
     * cache files, not only the in-memory ones.
     */
    public static boolean CLEAR_CACHE = true;

    /**
     * Compile-time switch for the extra log lines wrapped in if (DEBUG) blocks.
     */
    private static final boolean DEBUG = true;

    /**
     * Request code shared by both chooser launches, openImageChooserActivity and
     * onShowFileChooser; onActivityResult ignores any other code.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;

    /**
     * Intent extra keys read back by initBundle. onSaveInstanceState writes only the detail URL
     * and topic id to the saved state, so those two survive recreation while orientation and
     * notice JSON do not.
     */
    public static final String EXTRA_ACTIVITY_ORIENTATION = "extras_activity";
    public static final String EXTRA_SNS_DETAILS_URL = "extras_sns_url";
    public static final String Vertical = "Vertical";
    public static final String EXTRA_SNS_NOTICE_JSON = "extras_notice_json";
    public static final String EXTRA_SNS_TOPICID = "extras_topic_id";
    public static final String WEGAMERS_PKG_ID = "com.syvitia.android.wegamers";

    /**
     * Background set on a full-screen custom view; as ARGB it is black with alpha 0x50, about 31
     * percent opaque.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = 0x50000000;

    private static String TAG = "BrowserWebActivity";

    /**
     * Load states stored as Integer tags on each WebView. WEB_GOOD is also what getWebViewState
     * returns for a null view or a missing tag.
     */
    private static final int WEB_GOOD = 0;

    /**
     * Set by onPageStarted or onPageFinished when the device is offline, and by onReceivedError
     * for connect and host-lookup failures. Back handling finishes the activity in this state, and
     * reloadWeb's retry path reloads only a view in this state.
     */
    private static final int WEB_NO_NETWORK = 200;

    /**
     * Set by onReceivedError for any other error code; onPageFinished then only hides the progress
     * bar and does not show the error layout.
     */
    private static final int WEB_ERROR = 100;

    /**
     * Keyboard-resize helper created once in onResume. Its listener is detached on pause and
     * during orientation switches and reattached afterwards, and the helper is unregistered in
     * onDestroy.
     */
    private AndroidBug5497Workaround workaround;
    /**
     * Doubles as close and back button. Its tag holds the skin image index last set on it: 5 for
     * the close icon or 2 for the back arrow. backWebView finishes the activity when the tag is 5.
     */
    private PressedImageButton mIvCloseBtn;
    // web
    private WebView mWebView, mNewWebView;
    /**
     * Container for the main WebView, always added at index 0, and any pop-up WebViews created by
     * onCreateWindow on top of it.
     */
    private FrameLayout mSubWebViews;
    /**
     * mHomeUrl and snsDetailUrl carry the query parameters added by dealUrl. mHomeUrlNoParams
     * keeps the bare home URL from the config, which isAtHome matches by substring.
     */
    private String mHomeUrl, mPersonUrl, snsDetailUrl, mHomeUrlNoParams;
    private String mLang = "en";
    /**
     * Skin type from the SDK params, used to pick images and colors through SkinManageUtil and
     * sent to pages as the theme parameter.
     */
    private int mSkinType = 0;
    private RelativeLayout mFrameLayout;
    private UriWebChromeClient mWebChromeClient;
    private UriWebViewClient mWebViewClient;
    private View mFullView;
    private View mNavBar, mNavBarTop;
    private PressedImageButton mNavBackBtn, mNavForwardBtn, mNavRefreshBtn, mHomeBtn, mNavOrientation;
    private PressedRelativeLayout mRlAvatar;
    private View mIvLoading;
    // empty
    private RelativeLayout mEmptyLayout;
    private ImageView mEmptyImg;
    private TextView mEmptyTitleTxt;
    private TextView mEmptyBtnTxt;
    private ProgressBar mLoadProgress;
    /**
     * Pending file-chooser result for the single-Uri openFileChooser path; cleared after one
     * delivery.
     */
    private ValueCallback<Uri> mUploadCallback;
    /**
     * Pending file-chooser result for onShowFileChooser; onActivityResult prefers this one when
     * both callbacks are set.
     */
    private ValueCallback<Uri[]> mUploadCallbackAbove;
    /**
     * Callback from the last onShowCustomView, told the custom view is hidden when
     * onHideCustomView runs.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * True between onPause and onResume; onConfigurationChanged skips rebuilding the layout while
     * it is set.
     */
    private boolean isPause;
    //head
    private String mHeadUrl;
    private CircleImageView mHeadView;
    //reddot
    private ImageView mRedCircleImg;
    //GamersSDKParams
    private WeGamersSDKParams params;
    /**
     * Read through getHttpCore, which creates and initializes it on first use.
     */
    private HttpCore mHttpCore;
    LoginModel mModel;
    /**
     * Screen orientation of the launching activity from the intent extra. In landscape mode only
     * its two landscape values are honored; any other value falls back to plain landscape.
     */
    private int mOrientation;
    /**
     * URL of the page shown when changeOrientation ran, reloaded by onConfigurationChanged and
     * then cleared.
     */
    public String currUrl;
    /**
     * Notice parsed from the launch extras; reported once through TagPushDiscussionClickMsg after
     * the first successful login check, then dropped.
     */
    private NoticeModel mNoticeModel;
    /**
     * Topic id from the launch extras. With no explicit detail URL, it is appended to the config's
     * tag home page to form the detail URL.
     */
    private String topicId;
    /**
     * Time taken in onResume, subtracted in onStop to report how long the pages were in use.
     */
    private long startUseTime;
    /**
     * Single layout listener that re-hides the system bottom UI on each global layout; created
     * once and reused.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private ThreadExecutor threadExecutor = new MainTaskExecutor();

    /**
     * Attaches the layout listener to the first child of the content frame. The first call creates
     * the listener; later calls remove it before adding it. Repeated calls from onResume, initView
     * and dialog dismissal therefore never register it twice.
     */
    private void addOnGlobalListener() {
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        if (globalLayoutListener == null) {
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    WeGamersUtil.hideBottomUIMenu(BrowserWebActivity.this);
                }
            };
        } else {
            removeGlobalListener();
        }
        content.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Serves the close button, the nav back button and the hardware back key, checked in this
     * order. A close icon (tag 5) finishes. A page with history that is not the home page goes
     * back. A non-home page with no history loads the home URL unless the error layout is showing.
     * Anything else, including the home page itself, finishes.
     */
    private void backWebView(WebView webView) {
        // tag 5 marks the close icon
        if (mIvCloseBtn.getTag() != null && TypeUtil.parseInt(mIvCloseBtn.getTag()) == 5) {
            finish();
            return;
        }
        if (webView != null && webView.canGoBack() && !isAtHome(webView.getUrl())) {
            MLog.d(TAG, "goBack");
            webView.goBack();
        } else if (!isAtHome(webView.getUrl()) && mEmptyLayout.getVisibility() != View.VISIBLE) {
            MLog.d(TAG, "loadurl home");
            webView.loadUrl(mHomeUrl);
        } else {
            finish();
        }
    }

    /**
     * Toggles between portrait and landscape based on the current configuration. currUrl is saved
     * first so onConfigurationChanged can reload the same page. The keyboard workaround listener
     * is detached so it does not react to the resize while the layout is rebuilt.
     */
    private void changeOrientation() {
        int currentOrientation = getResources().getConfiguration().orientation;
        currUrl = getCurrentWebView().getUrl();
        if (workaround != null) {
            workaround.setListener(null);
        }
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The launching activity's orientation is reused only if it is landscape or reverse
            // landscape. A reverse-landscape game keeps its rotation; any other stored value falls
            // back to plain landscape.
            if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                setRequestedOrientation(mOrientation);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            initUrlData(true);
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            WeGamersUtil.setFullScreen(this, false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            initUrlData(false);
        }
    }

    /**
     * Validates the stored session with HttpCore.checkToken using the SDK params. A state code of
     * 1 with a non-null model enables navigation, builds the URLs, refreshes the avatar and loads
     * the detail or home page. A state code of 1 with a null model, -454, or any other code shows
     * the network error view; -454 shows a toast first.
     */
    private void checkLogin() {
        WeGamersSDKParams mSdkParams = getSdkParams();
        getHttpCore().checkToken(mSdkParams, new ApiCallBack<LoginModel>(new ApiResultHandler()) {
            @Override
            public void onResult(int stateCode, String url, LoginModel object) {
                if (stateCode == 1) {
                    mModel = object;
                    if (mModel == null) {
                        showNetError();
                        return;
                    }
                    // The notice is reported only after a successful check. Clearing the field
                    // keeps a later checkLogin, for example from the retry button, from reporting
                    // it a second time.
                    if (mNoticeModel != null) {
                        TagPushDiscussionClickMsg.onEvent(mNoticeModel);
                        mNoticeModel = null;
                    }
                    mNavBackBtn.setEnabled(true);
                    mNavForwardBtn.setEnabled(true);
                    mNavRefreshBtn.setEnabled(true);
                    mHomeBtn.setEnabled(true);
                    // initUrlData must run before the loads below, because it fills mHomeUrl and
                    // snsDetailUrl with the query parameters from mModel.
                    initUrlData(isLandscape());
                    mLang = LanguageUtil.getShowLanguage();
                    if (!TextUtils.isEmpty(mModel.headImgUrl)) {
                        mHeadUrl = mModel.headImgUrl;
                    }
                    initHeadView();
                    // The error layout is hidden only when the device is online, so an offline
                    // result keeps it visible.
                    if (WeGamersUtil.isNetworkOnline(BrowserWebActivity.this)) {
                        showErrView(false);
                    }
                    if (mWebView != null) {
                        // The detail or topic page takes precedence over the home page when one
                        // was supplied at launch.
                        if (!TextUtils.isEmpty(getExpanDetailUrl())) {
                            mWebView.loadUrl(getExpanDetailUrl());
                        } else {
                            mWebView.loadUrl(mHomeUrl);
                        }
                    }
                } else if (stateCode == -454) {
                    Toast.makeText(BrowserWebActivity.this, "sessionkey error", Toast.LENGTH_LONG).show();
                    showNetError();
                } else {
                    showNetError();
                }
            }
        });
    }

    /**
     * Returns true when WegamersSDK.isNotCanUse is false. Otherwise it turns the error layout into
     * a lasting notice (string 3, no retry text), disables home and refresh, and hides the avatar.
     * It then returns false, so onCreate and onConfigurationChanged stop before logging in or
     * loading pages.
     */
    private boolean checkSysVer() {
        if (!WegamersSDK.isNotCanUse) {
            return true;
        }
        mEmptyTitleTxt.setText(SkinManageUtil.getCharString(this, 3, mLang));
        mEmptyBtnTxt.setVisibility(View.GONE);
        mHomeBtn.setEnabled(false);
        mNavRefreshBtn.setEnabled(false);
        mRlAvatar.setVisibility(View.GONE);
        showErrView(true);
        return false;
    }

    /**
     * Tears down a WebView in a fixed order: detach its children and itself from the layout, pause
     * it, clear cache and history, swap in default clients so no further callbacks reach this
     * activity's clients, then destroy it. Any Throwable is swallowed, so loops such as the one in
     * onDestroy continue with the next view. The progress bar is hidden even for a null view.
     */
    private void closeWebView(WebView webView) {
        mLoadProgress.setVisibility(View.GONE);
        if (webView != null) {
            try {
                webView.removeAllViews();
                ViewGroup viewParent = (ViewGroup) webView.getParent();
                if (viewParent != null) {
                    viewParent.removeView(webView);
                }
                webView.onPause();
                webView.clearCache(CLEAR_CACHE);
                webView.destroyDrawingCache();
                webView.clearHistory();
                webView.setWebViewClient(new WebViewClient());
                webView.setWebChromeClient(new WebChromeClient());
                webView.destroy();
            } catch (Throwable e) {
            }
        }
    }

    private boolean dealScheme(WebView view, final String url) {
        try {
            if (url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Adding BROWSABLE and clearing the component and selector limits the parsed
                    // intent to activities that declare themselves browsable, rather than any
                    // component the URL names.
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // check install
                    List<ResolveInfo> list = view.getContext().getPackageManager().queryIntentActivities(intent, 0);
                    // A non-empty query result means some installed activity can handle the
                    // intent; startActivityIfNeeded with -1 starts it without expecting a result.
                    if (list.size() > 0) {
                        startActivityIfNeeded(intent, -1);
                    } else {
                        WeGamersUtil.gotoGooglePlay(this, WEGAMERS_PKG_ID, "");
                    }
                    return true;
                } catch (URISyntaxException e) {
                }
            }
            if (url.startsWith("http")) {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        // An error from a scheme no app handles is swallowed, and the URL still counts as handled,
        // so the WebView does not try to load it.
        try {
            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            view.getContext().startActivity(mIntent);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Appends login and device parameters to the home URL and, when present, to the detail URL,
     * then stores the results back in mHomeUrl and snsDetailUrl. mHomeUrl must hold the bare
     * config URL on entry, as initUrlData sets it, because appendQueryParameter adds another copy
     * on each call. An empty home URL skips everything, including the detail and personal URLs.
     */
    private void dealUrl() {
        if (TextUtils.isEmpty(mHomeUrl)) {
            return;
        }
        // Uri.Builder percent-encodes each value, so tokens with reserved characters stay intact.
        // For example, lang "en" and theme 0 add lang=en&theme=0 after the config's own query.
        Uri.Builder builder = Uri.parse(mHomeUrl).buildUpon();
        builder.appendQueryParameter("gameid", mModel.gameId);
        builder.appendQueryParameter("accessToken", mModel.accessToken);
        builder.appendQueryParameter("macKey", mModel.macKey);
        builder.appendQueryParameter("lang", mLang);
        builder.appendQueryParameter("uin", mModel.uin);
        builder.appendQueryParameter("theme", String.valueOf(mSkinType));
        builder.appendQueryParameter("deviceid", WeGamersUtil.getDeviceID(this));
        builder.appendQueryParameter("sdkVersion", String.valueOf(30000013));
        mHomeUrl = builder.build().toString();
        // The URL is logged with its query cleared, so the token and key values are not written to
        // the log.
        MLog.d("SNS URL " + Uri.parse(mHomeUrl).buildUpon().clearQuery().build());
        if (!TextUtils.isEmpty(getExpanDetailUrl())) {
            Uri.Builder builder1 = Uri.parse(getExpanDetailUrl()).buildUpon();
            builder1.appendQueryParameter("gameid", mModel.gameId);
            builder1.appendQueryParameter("accessToken", mModel.accessToken);
            builder1.appendQueryParameter("macKey", mModel.macKey);
            builder1.appendQueryParameter("lang", mLang);
            builder1.appendQueryParameter("uin", mModel.uin);
            builder1.appendQueryParameter("theme", String.valueOf(mSkinType));
            builder1.appendQueryParameter("deviceid", WeGamersUtil.getDeviceID(this));
            builder1.appendQueryParameter("sdkVersion", String.valueOf(30000013));
            snsDetailUrl = builder1.build().toString();
            MLog.d("SNS URL " + Uri.parse(getExpanDetailUrl()).buildUpon().clearQuery().build());
        }

        // The personal URL is round-tripped through Uri.Builder without any parameters added, so
        // it stays as the config gave it.
        Uri.Builder builderperson = Uri.parse(mPersonUrl).buildUpon();
        mPersonUrl = builderperson.build().toString();
        MLog.d("SNS person URL " + mPersonUrl);
    }

    private void forwardWebView(WebView webView) {
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
        }
    }

    /**
     * A pop-up window opened by a page takes priority; once onCloseWindow clears mNewWebView, the
     * main view is current again.
     */
    private WebView getCurrentWebView() {
        return mNewWebView == null ? mWebView : mNewWebView;
    }


    /**
     * Resolves the detail page. An explicit snsDetailUrl wins. Otherwise, with a topic id and a
     * loaded config, the config's tagHomePage is joined directly to the topic id with no
     * separator. Failing both, it returns snsDetailUrl as is, which is null or empty. The topic
     * form is rebuilt on each call until dealUrl stores a version with parameters in snsDetailUrl.
     */
    private String getExpanDetailUrl() {
        if (!TextUtils.isEmpty(snsDetailUrl)) {
            return snsDetailUrl;
        }
        if (!TextUtils.isEmpty(topicId) && getHttpCore().getLoginModel() != null && getHttpCore().getLoginModel().config != null) {
            String url = getHttpCore().getLoginModel().config.tagHomePage + topicId;
            if (DEBUG) {
                MLog.d("getExpanDetailUrl " + url);
            }
            return url;
        }
        return snsDetailUrl;
    }

    /**
     * Obtain HttpCore to send network request
     *
     * @return HttpCore
     */
    private HttpCore getHttpCore() {
        // Server type and base URL come from the SDK params on first use only; later changes to
        // the params do not affect an existing instance.
        if (mHttpCore != null) {
            return mHttpCore;
        }
        mHttpCore = new HttpCore();
        mHttpCore.init(this, getSdkParams().getServerType(), getSdkParams().getHttpUrl());
        return mHttpCore;
    }

    /**
     * Builds a full-size WebView pinned to the top with the given top margin in pixels, configured
     * by initWebView with the shared clients and bridge. Callers add it to the layout themselves.
     */
    private WebView getNewWebView(int top) {
        WebView webView = new WebView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        params.topMargin = top;
        webView.setLayoutParams(params);
        initWebView(webView);

        return webView;
    }

    /**
     * Reads the load state from a view's tag; a null view, a null tag or a non-Integer tag all
     * count as WEB_GOOD.
     */
    private static int getWebViewState(View targetView) {
        if (targetView != null) {
            Object tag = targetView.getTag();
            if (tag instanceof Integer) {
                return (Integer) tag;
            }
        }
        return WEB_GOOD;
    }

    /**
     * Returns a fresh listener that hides the bottom nav bar while the soft keyboard is up and
     * shows it again when the keyboard closes. It does nothing before initView has found the nav
     * bar.
     */
    private AndroidBug5497Workaround.Listener getWorkAroundListener() {
        return new AndroidBug5497Workaround.Listener() {
            @Override
            public void onkeyboardState(boolean visible) {
                if (mNavBar == null) {
                    return;
                }
                if (visible) {
                    mNavBar.setVisibility(View.GONE);
                } else {
                    mNavBar.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Reads the detail URL, orientation and topic id from the saved state when restoring,
     * otherwise from the launch extras. The notice JSON is parsed only on a fresh launch, so a
     * recreated activity does not report it again. onSaveInstanceState stores no orientation, so a
     * restore reads Bundle.getInt's default 0, which equals SCREEN_ORIENTATION_LANDSCAPE. The same
     * happens when the launching context was not an activity.
     */
    private void initBundle(Bundle savedInstanceState) {
        Bundle bundle = null;
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            bundle = getIntent().getExtras();
            if (bundle != null) {
                String noticeJson = bundle.getString(EXTRA_SNS_NOTICE_JSON);
                if (!TextUtils.isEmpty(noticeJson)) {
                    Gson gson = new Gson();
                    mNoticeModel = gson.fromJson(noticeJson, NoticeModel.class);
                }
            }
        }
        if (bundle == null) {
            return;
        }
        snsDetailUrl = bundle.getString(EXTRA_SNS_DETAILS_URL);
        mOrientation = bundle.getInt(EXTRA_ACTIVITY_ORIENTATION);
        topicId = bundle.getString(EXTRA_SNS_TOPICID);
    }

    /**
     * When online, shows the spinner. When offline, shows the error layout (strings 1 and 2) and
     * disables the four nav buttons until a successful checkLogin enables them.
     */
    private void initData() {
        if (WeGamersUtil.isNetworkOnline(BrowserWebActivity.this)) {
            showLoadingIcon(true);
        } else {
            mEmptyImg.setBackgroundResource(SkinManageUtil.getImageResource(14, mSkinType));
            mEmptyTitleTxt.setText(SkinManageUtil.getCharString(this, 1, mLang));
            mEmptyBtnTxt.setText(SkinManageUtil.getCharString(this, 2, mLang));
            mEmptyLayout.setVisibility(View.VISIBLE);
            mNavBackBtn.setEnabled(false);
            mNavForwardBtn.setEnabled(false);
            mNavRefreshBtn.setEnabled(false);
            mHomeBtn.setEnabled(false);
        }
    }

    /**
     * Hides the avatar when there is no URL; otherwise shows it and hands the URL to
     * SimpleImageLoader. Must run on the UI thread, so the bridge methods post it there.
     */
    private void initHeadView() {
        if (TextUtils.isEmpty(mHeadUrl)) {
            if (mHeadView != null) {
                mHeadView.setVisibility(View.GONE);
            }
        } else {
            if (mHeadView.getVisibility() == View.GONE) {
                mHeadView.setVisibility(View.VISIBLE);
            }
            SimpleImageLoader.getInstance().displayImage(mHeadView, mHeadUrl);
        }
    }

    /**
     * Applies the skin: each small integer passed to SkinManageUtil.getImageResource selects a
     * drawable or color for the current skin type. The nav bars and the status bar share one
     * color. Runs after initView on every layout inflation, because the views it styles are new
     * each time.
     */
    private void initSkinView() {
        mSkinType = getSdkParams().getSkinType();
        mLoadProgress.setProgressDrawable(getResources().getDrawable(SkinManageUtil.getImageResource(0, mSkinType)));
        mIvCloseBtn.setImageResource(SkinManageUtil.getImageResource(5, mSkinType));
        // Marks the button as the close icon. backWebView reads this tag, and refreshTopBackView
        // swaps it to 2 when the page leaves home.
        mIvCloseBtn.setTag(5);
        mNavBackBtn.setImageResource(SkinManageUtil.getImageResource(2, mSkinType));
        mNavForwardBtn.setImageResource(SkinManageUtil.getImageResource(3, mSkinType));
        mNavRefreshBtn.setImageResource(SkinManageUtil.getImageResource(4, mSkinType));
        mHomeBtn.setImageResource(SkinManageUtil.getImageResource(11, mSkinType));
        // The orientation button shows the icon for the current mode from isLandscape.
        mNavOrientation.setImageResource(SkinManageUtil.getImageResource(isLandscape() ? 16
                : 15, mSkinType));
        mSubWebViews.setBackgroundColor(getResources().getColor(SkinManageUtil.getImageResource(1, mSkinType)));
        int navColor = getResources().getColor(SkinManageUtil.getImageResource(10, mSkinType));
        mNavBar.setBackgroundColor(navColor);
        mNavBarTop.setBackgroundColor(navColor);
        WeGamersUtil.setWindowStatusBarColor(BrowserWebActivity.this, navColor);
        int navClickColor = getResources().getColor(SkinManageUtil.getImageResource(8, mSkinType));
        mNavBackBtn.setPressColorId(navClickColor);
        mNavForwardBtn.setPressColorId(navClickColor);
        mIvCloseBtn.setPressColorId(navClickColor);
        mNavRefreshBtn.setPressColorId(navClickColor);
        mHomeBtn.setPressColorId(navClickColor);
        mRlAvatar.setPressColorId(navClickColor);
        mNavOrientation.setPressColorId(navClickColor);
        mHomeBtn.setTintDisabled(true);
        mNavRefreshBtn.setTintDisabled(true);
        mEmptyImg.setBackgroundResource(SkinManageUtil.getImageResource(14, mSkinType));
    }

    /**
     * With a login model, resets mHomeUrl and mPersonUrl to the plain config URLs, keeps the bare
     * home URL for isAtHome, and then lets dealUrl add the parameters.
     */
    private void initUrlData(Boolean landscape) {
        MLog.d(TAG, "initUrlData");
        if (mModel != null) {
            mHomeUrl = mModel.config.communityHomePage;
            mPersonUrl = mModel.config.personalHomePage;
            mHomeUrlNoParams = mHomeUrl;
        }
        dealUrl();
    }

    /**
     * Looks up all views of the newly set layout and wires their clicks to onClick. The WebViews
     * outlive layout changes. An existing mWebView is detached from its old parent and reinserted
     * at index 0 of the new container, and a detached pop-up view is added above it. Back and
     * forward start disabled until the history callback enables them.
     */
    private void initView() {
        // loading progress
        mLoadProgress = (ProgressBar) findViewById(R.id.progress_game_sdk_loading);
        // mywebview
        mFrameLayout = (RelativeLayout) findViewById(R.id.layout_game_sdk_web_browser);
        mSubWebViews = (FrameLayout) findViewById(R.id.layout_game_sdk_sub_webview);
        // loading
        mIvLoading = findViewById(R.id.iv_game_sdk_loading);
        // header
        mNavBackBtn = (PressedImageButton) findViewById(R.id.iv_game_sdk_nav_back_btn);
        mNavForwardBtn = (PressedImageButton) findViewById(R.id.iv_game_sdk_nav_forward_btn);
        mNavRefreshBtn = (PressedImageButton) findViewById(R.id.iv_game_sdk_nav_refresh_btn);
        mNavBar = findViewById(R.id.layout_game_sdk_nav_bar);
        mNavBarTop = findViewById(R.id.layout_game_sdk_nav_bar_top);
        mHomeBtn = (PressedImageButton) findViewById(R.id.iv_game_sdk_home_btn);
        mNavOrientation = (PressedImageButton) findViewById(R.id.iv_game_sdk_screen_btn);
        mRedCircleImg = (ImageView) findViewById(R.id.img_red_circle);
        // empty
        mEmptyLayout = (RelativeLayout) findViewById(R.id.error_layout);
        mEmptyImg = (ImageView) findViewById(R.id.img_no_data);
        mEmptyTitleTxt = (TextView) findViewById(R.id.txt_no_data);
        mEmptyBtnTxt = (TextView) findViewById(R.id.btn_no_data);
        mEmptyBtnTxt.setOnClickListener(this);
        mHomeBtn.setOnClickListener(this);
        // head
        mHeadView = (CircleImageView) findViewById(R.id.img_head);
        mRlAvatar = (PressedRelativeLayout) findViewById(R.id.rl_avatar);
        mRlAvatar.setOnClickListener(this);
        mIvCloseBtn = (PressedImageButton) findViewById(R.id.iv_game_sdk_close_btn);
        mIvCloseBtn.setOnClickListener(this);
        mNavBackBtn.setOnClickListener(this);
        mNavForwardBtn.setOnClickListener(this);
        mNavRefreshBtn.setOnClickListener(this);
        mNavOrientation.setOnClickListener(this);
        //默认不可以前进后退
        mNavBackBtn.setEnabled(false);
        mNavForwardBtn.setEnabled(false);
        // main webview
        if (mWebView == null) {
            mWebView = getNewWebView(WeGamersUtil.dp2px(this, 0.0f));
        } else {
            // removeAllViews empties the old container, which also detaches any pop-up WebView in
            // it, so the check below re-adds that view.
            ViewGroup vg = (ViewGroup) mWebView.getParent();
            vg.removeAllViews();
        }
        mSubWebViews.addView(mWebView, 0);
        if (mNewWebView != null && mNewWebView.getParent() == null) {
            mSubWebViews.addView(mNewWebView);
        }
        addOnGlobalListener();
        // The red dot reflects HttpCore's stored flag for the game account; onMessageEvent updates
        // it later.
        mRedCircleImg.setVisibility(isHasNewMessage() ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies one shared configuration to every WebView. JavaScript, DOM storage, multiple windows
     * and automatic window opening are on, so window.open reaches onCreateWindow. Network images
     * are blocked until onPageFinished unblocks them. The background stays transparent until
     * onReceivedError paints it white. All views share one UriWebChromeClient and one
     * UriWebViewClient, created on first use, so their state is shared too.
     */
    private void initWebView(WebView webView) {
        webView.setBackgroundColor(0x00000000);
        webView.setFocusableInTouchMode(true);
        WebSettings localWebSettings = webView.getSettings();
        localWebSettings.setAllowFileAccess(true);
        localWebSettings.setDomStorageEnabled(true);
        localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        localWebSettings.setBlockNetworkImage(true);
        localWebSettings.setLoadWithOverviewMode(true);
        localWebSettings.setUseWideViewPort(true);
        localWebSettings.setSupportZoom(true);
        localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        localWebSettings.setSupportMultipleWindows(true);
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        localWebSettings.setAppCacheEnabled(true);
        localWebSettings.setPluginState(WebSettings.PluginState.ON);
        localWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocus();
        // This is a static, process-wide switch, not a per-view setting.
        WebView.setWebContentsDebuggingEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Compatibility mode lets some HTTP sub-resources load on HTTPS pages; third-party cookies
        // are accepted per view.
        localWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        webView.setDrawingCacheEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (mWebChromeClient == null) {
            mWebChromeClient = new UriWebChromeClient();
        }
        if (mWebViewClient == null) {
            mWebViewClient = new UriWebViewClient();
        }
        webView.setWebChromeClient(mWebChromeClient);
        webView.setWebViewClient(mWebViewClient);
        addJavascriptInterface(webView);
    }

    /**
     * True when the URL contains the bare config home URL anywhere, so a home URL with added
     * parameters still counts as home. An empty URL is never home.
     */
    private boolean isAtHome(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains(mHomeUrlNoParams)) {
            return true;
        }
        return false;
    }

    /**
     * Reads HttpCore's new-message flag for the current game account.
     */
    private boolean isHasNewMessage() {
        return getHttpCore().isSnsNewReddot(getSdkParams().getGameAccountId());
    }

    /**
     * The saved preference wins: "1" means landscape, and any other non-empty value means
     * portrait. With no preference, the SDK params decide. onConfigurationChanged writes the
     * preference.
     */
    private boolean isLandscape() {
        String orientation = SharedPreferencesUtils.getStringPreference(this, "key_isLandscape", null);
        if (TextUtils.isEmpty(orientation)) {
            return getSdkParams().isLandscape();

        } else {
            return TypeUtil.parseInt(orientation) == 1;
        }
    }

    /**
     * True when the new configuration agrees with the stored orientation, so no rebuild is needed.
     * Stored landscape with a new landscape configuration gives true; stored landscape with a new
     * portrait configuration gives false.
     */
    private boolean isSimpleOrientation(Configuration newConfig) {
        return newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && !isLandscape() ||
                newConfig.orientation != Configuration.ORIENTATION_PORTRAIT && isLandscape();
    }

    /**
     * Handles key-up only; a null return leaves the outcome to onKeyUp. Back finishes directly
     * when either WebView is tagged WEB_NO_NETWORK or the error layout is visible; otherwise it
     * steps back through backWebView. Both back paths return null.
     */
    private Boolean keyBack(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (getWebViewState(mNewWebView) == WEB_NO_NETWORK || getWebViewState(mWebView) == WEB_NO_NETWORK
                            || (mEmptyLayout != null && mEmptyLayout.getVisibility() == View.VISIBLE)) {
                        finish();
                    } else {
                        backWebView(getCurrentWebView());
                        // Eat the event.
                        return null;
                    }
                    break;
                // The menu key calls the main page's open_menu() script, even when a pop-up is
                // current.
                case KeyEvent.KEYCODE_MENU:
                    mWebView.loadUrl("javascript:open_menu()");
                    // Eat the event.
                    return true;
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Delivers the chooser result to onShowFileChooser's callback. On RESULT_OK, multiple picks
     * from ClipData fill the array, but a non-null data string then replaces it with a single Uri;
     * with three clip items and a data string, the page receives one file. A null intent delivers
     * null. On cancel it delivers null and clears the callback.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAbove == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            mUploadCallbackAbove.onReceiveValue(results);
        } else {
            mUploadCallbackAbove.onReceiveValue(null);
            mUploadCallbackAbove = null;
        }
    }

    /**
     * Launches another installed app from bridge JSON. Its "applicationid" names the package,
     * whose first launcher activity starts in a new task with the whole JSON string as the "jason"
     * extra. If the package is not installed, its store page opens and false is returned.
     * Malformed JSON, a missing key, or an installed package with no launcher activity (next() on
     * an empty list throws) are caught by the outer handler and also return false.
     */
    private static boolean openApp(Activity activity, String params) {
        boolean result = false;
        if (TextUtils.isEmpty(params)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            String packageName = jsonObject.get("applicationid").toString();
            try {
                PackageManager pm = activity.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(packageName, 0);

                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resolveIntent.setPackage(pi.packageName);

                List<ResolveInfo> resolveActivities = activity.getPackageManager().queryIntentActivities(resolveIntent, 0);
                ResolveInfo resolveInfo = resolveActivities.iterator().next();

                if (resolveInfo != null) {
                    String activityPackageName = resolveInfo.activityInfo.packageName;
                    String className = resolveInfo.activityInfo.name;

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("jason", params);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);

                    ComponentName cn = new ComponentName(activityPackageName, className);

                    intent.setComponent(cn);
                    activity.startActivity(intent);
                }
                result = true;
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
                WeGamersUtil.gotoGooglePlay(activity, packageName, "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Opens the system picker for any image type, after detaching the layout listener so bottom-UI
     * hiding does not run while the picker is up; onResume adds the listener back.
     */
    private void openImageChooserActivity() {
        removeGlobalListener();
        if (DEBUG) {
            MLog.e(TAG, "start openImageChooserActivity");
        }
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
        if (DEBUG) {
            MLog.e(TAG, "end openImageChooserActivity");
        }
    }

    /**
     * Reloads when the view is tagged WEB_NO_NETWORK or when reload is forced. The refresh button
     * passes true and reloads without the spinner. The error layout's retry passes false: it shows
     * the spinner but reloads only a view that failed offline.
     */
    private void reloadWeb(WebView webView, boolean reload) {
        if (webView != null) {
            Object tag = webView.getTag();
            if (tag instanceof Integer && ((Integer) tag).intValue() == WEB_NO_NETWORK || reload) {
                if (mEmptyLayout.getVisibility() == View.VISIBLE) {
                    mEmptyLayout.setVisibility(View.GONE);
                }
                showLoadingIcon(!reload);
                webView.reload();
            }
        }
    }

    /**
     * Detaches the shared layout listener; removing a listener that is not registered has no
     * effect.
     */
    private void removeGlobalListener() {
        ((FrameLayout) findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver().
                removeOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Only when WeGamersUtil.hasHoneycomb() is true and hasJellyBeanMR1() is false, removes the
     * "searchBoxJavaBridge_" object from the page's JavaScript scope and returns true; otherwise
     * returns false.
     */
    @SuppressWarnings("deprecation")
    private static boolean removeSearchBoxImpl(WebView webView) {
        if (WeGamersUtil.hasHoneycomb() && !WeGamersUtil.hasJellyBeanMR1()) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            return true;
        }
        return false;
    }

    /**
     * Runs on the UI thread, where WebView calls belong. When online, it calls the page's
     * AppSocketStatus() script on the main and pop-up views.
     */
    private void resetWebStatus() {
        runOnUiThread(new Runnable() {
            private void reset(WebView webView) {
                if (webView != null) {
                    webView.loadUrl("javascript:AppSocketStatus();");
                }
            }

            @Override
            public void run() {
                if (WeGamersUtil.isNetworkOnline(BrowserWebActivity.this)) {
                    reset(mWebView);
                    reset(mNewWebView);
                }
            }
        });
    }

    /**
     * Pauses or resumes every WebView in the container except the pop-up, which onPause and
     * onResume handle directly.
     */
    private void resumeSubWebViews(boolean resume) {
        if (mSubWebViews != null) {
            int count = mSubWebViews.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = mSubWebViews.getChildAt(i);
                if (view instanceof WebView && view != mNewWebView) {
                    if (resume) {
                        ((WebView) view).onResume();
                    } else {
                        ((WebView) view).onPause();
                    }
                }
            }
        }
    }

    /**
     * Showing the error also hides the progress bar and spinner. Any Throwable, such as from views
     * not yet found, is logged and ignored.
     */
    private void showErrView(boolean isShow) {
        try {
            if (isShow) {
                mLoadProgress.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                showLoadingIcon(false);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows or hides the rotating spinner, but only on the landing pages. If the current page has
     * a URL that is not the home, personal or detail URL, the spinner is hidden regardless of
     * show. A page with no URL yet, as on first load, passes the check.
     */
    private void showLoadingIcon(boolean show) {
        if (mIvLoading == null) {
            return;
        }

        WebView mainWebView = getCurrentWebView();
        if (mainWebView == null) {
            return;
        }

        if ((mainWebView.getUrl() != null && !mainWebView.getUrl().equals(mHomeUrl)
                && !mainWebView.getUrl().equals(mPersonUrl) && !mainWebView.getUrl().equals(getExpanDetailUrl()))) {
            mIvLoading.setAnimation(null);
            mIvLoading.setVisibility(View.GONE);
            return;
        }
        if (show) {
            // The interpolator below snaps progress down to twelfths, so the icon turns in
            // 30-degree steps, each held for 125 ms of the 1500 ms turn.
            final int frameCount = 12;// number of discrete rotation steps
            RotateAnimation rotateAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setDuration(1500);
            rotateAnim.setRepeatCount(Animation.INFINITE);
            rotateAnim.setRepeatMode(Animation.RESTART);
            rotateAnim.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {//input值从0变到1
                    // Example: input 0.49 gives (int)(0.49 * 12) = 5, so 5/12 of a turn, 150
                    // degrees; input 0.3 gives 3, so 90 degrees.
                    return (int) (input / (1f / frameCount)) * (1f / frameCount);
                }
            });
            mIvLoading.setVisibility(View.VISIBLE);
            mIvLoading.startAnimation(rotateAnim);
        } else {
            mIvLoading.setAnimation(null);
            mIvLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Error layout for a failed login check: string 0 as title, the retry text, all nav buttons
     * disabled, and the spinner stopped. Retry runs checkLogin again while mModel is null.
     */
    private void showNetError() {
        mEmptyImg.setBackgroundResource(SkinManageUtil.getImageResource(14, mSkinType));
        mEmptyTitleTxt.setText(SkinManageUtil.getCharString(this, 0, mLang));
        mEmptyBtnTxt.setText(SkinManageUtil.getCharString(this, 2, mLang));
        mEmptyLayout.setVisibility(View.VISIBLE);

        mNavBackBtn.setEnabled(false);
        mNavForwardBtn.setEnabled(false);
        mNavRefreshBtn.setEnabled(false);
        mHomeBtn.setEnabled(false);
        showLoadingIcon(false);
    }

    /**
     * Starts the activity with no detail page. A non-activity context needs FLAG_ACTIVITY_NEW_TASK
     * to start an activity. An activity context instead passes its own orientation so a landscape
     * launch matches it, and it gets the slide-up transition.
     */
    static void startBrowserWebActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BrowserWebActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.putExtra(EXTRA_ACTIVITY_ORIENTATION, WeGamersUtil.getActivityOrientation((Activity) context));
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out); //页面慢慢上推进入效果
        }
    }

    /**
     * Exposes LoadJavaScriptToAndroid as window.android only when WeGamersUtil.hasJellyBeanMR1()
     * is true; otherwise no bridge is added and only the search-box object is removed.
     */
    protected void addJavascriptInterface(WebView webView) {
        if (WeGamersUtil.hasJellyBeanMR1()) {
            webView.addJavascriptInterface(new LoadJavaScriptToAndroid(webView), "android");
        } else {
            removeSearchBoxImpl(webView);
        }
    }

    /**
     * Every finish, including those triggered by pages and by back handling, uses the fade-out
     * exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Cached after the first call. Reads the JSON stored under "key_params_json". When that
     * preference is empty, it logs and uses a default-constructed object instead of null.
     */
    public WeGamersSDKParams getSdkParams() {
        if (params != null) {
            return params;
        }
        String jsonString = SharedPreferencesUtils.getStringPreference(this, "key_params_json", "");
        if (!TextUtils.isEmpty(jsonString)) {
            Gson gson = new Gson();
            params = gson.fromJson(jsonString, WeGamersSDKParams.class);
        } else {
            MLog.e("WeGamersSDKParams json is null");
            params = new WeGamersSDKParams();
        }
        return params;
    }

    /**
     * Routes chooser results by request code; if no callback is pending, there is nothing to
     * answer. For the single-Uri path, the result is data.getData() on RESULT_OK and null
     * otherwise, and the callback is cleared after one use.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != FILE_CHOOSER_RESULT_CODE) {
            return;
        }
        if (mUploadCallback == null && mUploadCallbackAbove == null) {
            return;
        }
        Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();

        if (mUploadCallbackAbove != null) {
            onActivityResultAboveL(requestCode, resultCode, data);
        } else if (mUploadCallback != null) {
            mUploadCallback.onReceiveValue(result);
            mUploadCallback = null;
        }
    }

    /**
     * While the main WebView is visible, the back press is ignored here, and back navigation runs
     * through onKeyUp and keyBack instead. Only when it is hidden, as during full-screen video,
     * does the default behavior run.
     */
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {

        } else {
            if (DEBUG) {
                MLog.e(TAG, "onBackPressed");
            }
            super.onBackPressed();
        }
    }

    /**
     * Close and nav-back share backWebView, so the close button also steps back while it shows the
     * back arrow. Refresh, home, retry and avatar act only when online, and home also needs a
     * login config. The avatar clears the red-dot data, posts FromBrowserMessage(2) on EventBus
     * and opens the personal page.
     */
    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.iv_game_sdk_close_btn) {
            backWebView(getCurrentWebView());
        } else if (vId == R.id.iv_game_sdk_nav_back_btn) {
            backWebView(getCurrentWebView());
        } else if (vId == R.id.iv_game_sdk_nav_forward_btn) {
            forwardWebView(getCurrentWebView());
        } else if (vId == R.id.iv_game_sdk_nav_refresh_btn) {
            if (WeGamersUtil.isNetworkOnline(this)) {
                reloadWeb(getCurrentWebView(), true);
            }
        } else if (vId == R.id.iv_game_sdk_home_btn) {
            if (WeGamersUtil.isNetworkOnline(this)) {
                if (getCurrentWebView() != null && !TextUtils.isEmpty(mHomeUrl) && mModel != null && mModel.config != null) {
                    getCurrentWebView().loadUrl(mHomeUrl);
                }
            }
        } else if (vId == R.id.btn_no_data) {
            if (WeGamersUtil.isNetworkOnline(this)) {
                if (mModel == null) {
                    checkLogin();
                } else {
                    reloadWeb(getCurrentWebView(), false);
                }
            }
        } else if (vId == R.id.rl_avatar) {
            if (WeGamersUtil.isNetworkOnline(this)) {
                if (getCurrentWebView() != null && !TextUtils.isEmpty(mPersonUrl)) {
                    getHttpCore().removeReddotData(getSdkParams().getGameAccountId());
                    EventBus.getDefault().post(new FromBrowserMessage(2));
                    getCurrentWebView().loadUrl(mPersonUrl);
                }
            }
        } else if (vId == R.id.iv_game_sdk_screen_btn) {
            changeOrientation();
        }
    }

    /**
     * Rebuilds the whole layout only when not paused and the new orientation differs from the
     * stored one; otherwise it only calls super. The rebuild stores the new orientation as "0" or
     * "1" and reruns the view setup. When online, it then loads the detail page, else the page
     * saved in currUrl, else home.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (!isPause && !isSimpleOrientation(newConfig)) {
            MLog.e(TAG, "onConfigurationChanged");
            super.onConfigurationChanged(newConfig);
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setContentView(R.layout.activity_igg_game_sdk_web_browser_portrait);
            } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setContentView(R.layout.activity_igg_game_sdk_web_browser);
            }
            SharedPreferencesUtils.setEntryPreference(this, "key_isLandscape", getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "0" : "1");
            initView();
            initSkinView();
            initData();
            initHeadView();
            if (!checkSysVer()) {
                return;
            }
            if (getCurrentWebView() != null && WeGamersUtil.isNetworkOnline(this)) {
                if (!TextUtils.isEmpty(getExpanDetailUrl())) {
                    getCurrentWebView().loadUrl(getExpanDetailUrl());
                } else if (!TextUtils.isEmpty(currUrl)) {
                    getCurrentWebView().loadUrl(currUrl);
                } else if (!TextUtils.isEmpty(mHomeUrl)) {
                    getCurrentWebView().loadUrl(mHomeUrl);
                }
            }
            // The keyboard listener is reattached a second later, after the new layout is in
            // place, and not at all if the activity is finishing by then.
            getCurrentWebView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (workaround != null && !isFinishing()) {
                        workaround.setListener(getWorkAroundListener());
                    }
                }
            }, 1000);
            // Cleared so a later rebuild that did not start from changeOrientation does not reload
            // this page.
            currUrl = null;
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }
    /**
     * Setup runs in a required order. The no-title feature is requested before any content view.
     * initBundle runs before isLandscape because the landscape path reads mOrientation. Views
     * exist before skinning, data and the SDK check. Only if that check passes does it start the
     * login check, register for EventBus and call HttpCore.saveGameNewStatus with 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        initBundle(savedInstanceState);
        // Landscape runs full screen with hardware acceleration and picks a landscape variant as
        // changeOrientation does; portrait is locked to portrait.
        if (isLandscape()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                setRequestedOrientation(mOrientation);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setContentView(R.layout.activity_igg_game_sdk_web_browser);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_igg_game_sdk_web_browser_portrait);
        }
        mLang = LanguageUtil.getShowLanguage();
        getHttpCore();
        initView();
        initSkinView();
        initData();
        if (!checkSysVer()) {
            return;
        }
        checkLogin();
        EventBus.getDefault().register(this);
        getHttpCore().saveGameNewStatus(0, getSdkParams().getGameAccountId());
    }

    /**
     * Unregisters from EventBus only if onCreate got far enough to register. Pop-up views close
     * first, then any WebView still in the container, then the main view. Each reference is nulled
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // close webview
        closeWebView(mNewWebView);
        mNewWebView = null;
        if (mSubWebViews != null) {
            int count = mSubWebViews.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = mSubWebViews.getChildAt(i);
                if (view instanceof WebView) {
                    closeWebView((WebView) view);
                }
            }
        }
        closeWebView(mWebView);
        mWebView = null;
        if (workaround != null) {
            workaround.unregister(this);
        }
        if (threadExecutor != null) {
            threadExecutor = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (DEBUG) {
            MLog.e(TAG, "onKeyDown");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true for every key-up, whether or not keyBack handled it, so the superclass never
     * receives key-up events.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Boolean result = keyBack(keyCode, event);
        if (result != null) {
            return result;
        }
        if (DEBUG) {
            MLog.e(TAG, "onKeyUp");
        }
        return true;
    }

    /**
     * EventBus delivers on the main thread, so the red dot can be changed directly; events that
     * arrive before initView has found the view are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }

        if (mRedCircleImg != null) {
            MLog.e("WeGamersService isHasGameNewMsg 2 " + event.isHasSnsNewMsg);
            mRedCircleImg.setVisibility(event.isHasSnsNewMsg ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets isPause so configuration changes while paused do not rebuild the layout, detaches the
     * keyboard listener, and pauses every WebView.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        if (workaround != null) {
            workaround.setListener(null);
        }
        if (mWebView != null) {
            mWebView.onPause();
        }
        if (mNewWebView != null) {
            mNewWebView.onPause();
        }
        resumeSubWebViews(false);
    }

    @Override
    protected void onResume() {
        // Runs first; because onResume is on the UI thread, runOnUiThread inside resetWebStatus
        // executes at once.
        resetWebStatus();
        super.onResume();
        if (DEBUG) {
            MLog.e(TAG, "onResume");
        }
        // The keyboard workaround is created on the first resume only, with a screen listener that
        // asks this activity's isLandscape; later resumes just reattach the listener detached in
        // onPause.
        if (workaround == null) {
            workaround = AndroidBug5497Workaround.assistActivity(BrowserWebActivity.this, getWorkAroundListener());
            workaround.setScreenListener(new AndroidBug5497Workaround.OnScreenListener() {
                @Override
                public boolean isLandscape() {
                    return BrowserWebActivity.this.isLandscape();
                }
            });
        } else {
            workaround.setListener(getWorkAroundListener());
        }
        isPause = false;
        // Starts the usage timer that onStop reads.
        startUseTime = TimeUtil.getCurrUnixTime();
        if (mWebView != null) {
            mWebView.onResume();
        }
        if (mNewWebView != null) {
            mNewWebView.onResume();
        }
        resumeSubWebViews(true);
        // Hides the system bottom UI at once and re-adds the layout listener that keeps it hidden,
        // which pickers and dialogs had removed.
        WeGamersUtil.hideBottomUIMenu(this);
        addOnGlobalListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the detail URL and topic id are saved; initBundle reads them back from the restored
        // bundle.
        outState.putString(EXTRA_SNS_DETAILS_URL, snsDetailUrl);
        outState.putString(EXTRA_SNS_TOPICID, topicId);
    }

    /**
     * Posts the time since the last onResume, in TimeUtil.getCurrUnixTime units, as a usage event.
     * A resume at 1000 and a stop at 1060 posts 60. A zero or negative difference is not posted.
     */
    @Override
    protected void onStop() {
        super.onStop();
        long nowTime = TimeUtil.getCurrUnixTime();
        long useTime = nowTime - startUseTime;
        if (useTime > 0) {
            TagUsedTimeForDiscussionEvent usedTimeForDiscussionEvent = new TagUsedTimeForDiscussionEvent(useTime);
            EventPoster.getInstance().post(usedTimeForDiscussionEvent);
        }
    }

    /**
     * Sets the close button to the back arrow (tag 2) whenever the current page is not the home
     * page, and to the close icon (tag 5) at home. The condition reduces to not being at home,
     * since its second operand covers the first.
     */
    public void refreshTopBackView() {
        if (getCurrentWebView() == null)
            return;
        if (getCurrentWebView().canGoBack() && !isAtHome(getCurrentWebView().getUrl()) || !isAtHome(getCurrentWebView().getUrl())) {
            mIvCloseBtn.setImageResource(SkinManageUtil.getImageResource(2, mSkinType));
            mIvCloseBtn.setTag(2);
        } else {
            mIvCloseBtn.setImageResource(SkinManageUtil.getImageResource(5, mSkinType));
            mIvCloseBtn.setTag(5);
        }
    }

    /**
     * Also passes a detail URL and a notice JSON; initBundle parses the notice and checkLogin
     * reports it.
     */
    static void startBrowserWebActivity(Context context, String snsUrl, String jsonStr) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BrowserWebActivity.class);
        intent.putExtra(EXTRA_SNS_DETAILS_URL, snsUrl);
        intent.putExtra(EXTRA_SNS_NOTICE_JSON, jsonStr);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.putExtra(EXTRA_ACTIVITY_ORIENTATION, WeGamersUtil.getActivityOrientation((Activity) context));
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out); //页面慢慢上推进入效果
        }
    }

    /**
     * Jump to the community, topicId is required
     *
     * @param context Activity
     * @param topicId Community TopicId
     */
    public static void startBrowserWebActivity(Context context, String topicId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BrowserWebActivity.class);
        intent.putExtra(EXTRA_SNS_TOPICID, topicId);
        // Same launch rules as the other overloads: a new task for a non-activity context, and the
        // caller's orientation for an activity.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.putExtra(EXTRA_ACTIVITY_ORIENTATION, WeGamersUtil.getActivityOrientation((Activity) context));
        }
        context.startActivity(intent);

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out); //页面慢慢上推进入效果
        }
    }

    /**
     * JavaScript bridge exposed as window.android. Its methods are called on a WebView background
     * thread, not the UI thread, so anything that touches views is posted there. Inside this
     * class, its own mWebView field, the view it was installed on, shadows the activity's field of
     * the same name.
     */
    class LoadJavaScriptToAndroid {
        private WebView mWebView;

        public LoadJavaScriptToAndroid(WebView paramWebView) {
            this.mWebView = paramWebView;
        }

        /**
         * Copies text through the platform clipboard service, using the newer API when
         * WeGamersUtil.hasHoneycomb() is true; returns false if anything throws.
         */
        @JavascriptInterface
        public boolean copyToClipboard(String content) {
            try {
                if (WeGamersUtil.hasHoneycomb()) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText(null, content));
                } else {
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(content);
                }
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @JavascriptInterface
        public void finishWebActivity() {
            // Finishing is posted to the UI thread because bridge calls arrive on another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        /**
         * Replies by calling the page function named in stringfun with a JSON string of device id,
         * API level, SDK id, account id and SDK version. The check and reply run on the UI thread,
         * and the reply is sent only when this bridge's own page passes HttpCore.checkWhiteURl.
         */
        @JavascriptInterface
        public void getUserInfo(final String stringfun) {
            getCurrentWebView().post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView == null || !getHttpCore().checkWhiteURl(mWebView.getUrl())) {
                        return;
                    }
                    JsonObject json = new JsonObject();
                    json.addProperty("deviceid", WeGamersUtil.getDeviceID(BrowserWebActivity.this));
                    json.addProperty("version", Build.VERSION.SDK_INT);
                    json.addProperty("sdkid", getSdkParams().getSdkId());
                    json.addProperty("accountID", getSdkParams().getGameAccountId());
                    json.addProperty("sdkVersion", 30000013);
                    String mString = json.toString();
                    // The reply goes to the current view, which is the pop-up if one is open. %1s
                    // and %2s act as plain %s, since width 1 never pads a non-empty value;
                    // stringfun "cb" gives javascript:cb('{...}');.
                    getCurrentWebView().loadUrl(String.format("javascript:%1s('%2s');", stringfun, mString));
                }
            });
        }

        /**
         * Returns a JSON string such as {"isInsert":true} telling the page whether the
         * WEGAMERS_PKG_ID package is installed; runs directly on the bridge thread.
         */
        @JavascriptInterface
        public String isInsertWeGamers() {
            boolean isInsert = WeGamersUtil.checkAppInstalled(BrowserWebActivity.this, WEGAMERS_PKG_ID);
            JsonObject json = new JsonObject();
            json.addProperty("isInsert", isInsert);
            String mString = json.toString();
            return mString;
        }

        /**
         * 获取当前网络状态（是否Wifi）
         */

        @JavascriptInterface
        public void networkStatus() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calls networkStatusCallback on this bridge's page with 1 for Wi-Fi and 0
                    // otherwise.
                    int state = WeGamersUtil.isWifiEnable(BrowserWebActivity.this) ? 1 : 0;
                    if (mWebView == null) {
                        return;
                    }
                    mWebView.loadUrl("javascript:networkStatusCallback(" + state + ");");
                }
            });
        }

        /**
         * Opens the URL in whatever app handles ACTION_VIEW. Returns true only when a handler
         * resolved and started; no handler or any Throwable gives false.
         */
        @JavascriptInterface
        public boolean openExternalBrowser(String url) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    BrowserWebActivity.this.startActivity(intent);
                    return true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }

        @JavascriptInterface
        public boolean openWegamers(String params) {
            // The page always receives true, whatever openApp returns.
            openApp(BrowserWebActivity.this, params);
            return true;
        }

        /**
         * Return
         */
        @JavascriptInterface
        public void returnGame() {
            finishWebActivity();
        }

        @JavascriptInterface
        public boolean shareMore(String scomment, String sUrl) {
            return ShareToApps.share(BrowserWebActivity.this, scomment, sUrl);
        }

        /**
         * Update userInfo, not necessary
         *
         * @param jsonStr json
         */
        @JavascriptInterface
        public void updateUserInfo(String jsonStr) {
            // Replaces the whole login model with the page's JSON, saves it through HttpCore, and
            // refreshes the avatar on the UI thread. Empty input, or JSON that parses to null,
            // changes nothing.
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            MLog.d(TAG, "update userinfo");
            Gson gson = new Gson();
            LoginModel loginModel = gson.fromJson(jsonStr, LoginModel.class);
            if (loginModel == null) {
                return;
            }
            mModel = loginModel;
            mHeadUrl = loginModel.headImgUrl;
            getHttpCore().saveLoginData(mModel);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initHeadView();
                }
            });
        }

        /**
         * save headimg An update for the user login, not necessary
         *
         * @param imgUrl imgUrl
         */
        @JavascriptInterface
        public void uploadUserHead(String imgUrl) {
            // Writes the avatar URL in three places: HttpCore's stored login model, mModel and
            // mHeadUrl. It then saves the model and redraws the avatar. Without a stored login
            // model it does nothing.
            if (TextUtils.isEmpty(imgUrl)) {
                return;
            }
            LoginModel loginModel = getHttpCore().getLoginModel();
            if (loginModel == null) {
                return;
            }
            loginModel.headImgUrl = imgUrl;
            mModel.headImgUrl = imgUrl;
            mHeadUrl = imgUrl;
            getHttpCore().saveLoginData(loginModel);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initHeadView();
                }
            });
        }
    }

    /**
     * Shared by every WebView. shouldOverrideUrlLoading always returns true and loads http(s) URLs
     * itself, so every navigation passes through the scheme routing and the whitelist dialog. The
     * page callbacks keep each view's state tag, the nav buttons and the error layout in step.
     */
    private class UriWebViewClient extends WebViewClient {

        /**
         * Prefixes compared against the lower-cased URL.
         */
        final String OK_URL[] = {"http://", "https://", "ftp://"};
        final String OPEN_EXT[] = {"market://", "mailto:", "tel:"};

        /**
         * URLs already handed to the external browser. Because this client is shared by all views,
         * a repeat of the same URL is ignored for the client's whole life.
         */
        private List<String> openBrowserList;

        /**
         * Returns true when the load may go ahead at once: the current page is outside the
         * whitelist, or the target is inside it. Only a move from a whitelisted page to a
         * non-whitelisted URL shows a confirm dialog (strings 5, 6 and 7). Its positive button
         * loads the URL; meanwhile the method returns false so the caller does not load it now.
         */
        private boolean checkWhiteUrL(final WebView view, final String url) {
            String currentUrl = view.getUrl();
            if (!getHttpCore().checkWhiteURl(currentUrl)) {
                return true;
            }
            if (getHttpCore().checkWhiteURl(url)) {
                return true;
            }
            // The layout listener stays detached while the dialog is up and is re-added in a post
            // once the dialog is dismissed by either button or by cancel.
            removeGlobalListener();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(BrowserWebActivity.this);
            alertDialog.setMessage(SkinManageUtil.getCharString(BrowserWebActivity.this, 5, mLang));
            alertDialog.setPositiveButton(SkinManageUtil.getCharString(BrowserWebActivity.this, 6, mLang), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    view.loadUrl(url);
                }
            });
            alertDialog.setNegativeButton(SkinManageUtil.getCharString(BrowserWebActivity.this, 7, mLang), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            addOnGlobalListener();
                            WeGamersUtil.hideBottomUIMenu(BrowserWebActivity.this);
                        }
                    });
                }
            });
            alertDialog.show();
            return false;
        }

        /**
         * Opens a URL in the external browser at most once; the list is created on first use and
         * never cleared.
         */
        private void openBrowser(Context context, String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (openBrowserList != null) {
                int length = openBrowserList.size();
                for (int i = 0; i < length; i++) {
                    if (openBrowserList.get(i).equals(url)) {
                        return;
                    }
                }
            } else {
                openBrowserList = new ArrayList<>();
            }
            openBrowserList.add(url);
            WeGamersUtil.openBrowser(context, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Back and forward follow the history of the current view only, so updates from a main
            // view hidden behind a pop-up leave them alone. The close button is refreshed for any
            // view.
            if (view != null && view == getCurrentWebView()) {
                mNavBackBtn.setEnabled(view.canGoBack());
                mNavForwardBtn.setEnabled(view.canGoForward());
            }
            refreshTopBackView();
        }

        /**
         * Finishes a load in four steps. It unblocks the network images blocked since initWebView.
         * On pages whose URL contains video.html or live.html, it allows autoplay and starts the
         * first video element; elsewhere it requires a gesture. It closes older pop-up views.
         * Finally, it sets the error layout from connectivity and the view's state tag.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (view != null) {
                view.getSettings().setBlockNetworkImage(false);
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains("video.html") || url.contains("live.html")) {
                        view.getSettings().setMediaPlaybackRequiresUserGesture(false);
                        view.loadUrl("javascript:(function(){document.getElementsByTagName('video')[0].play();})()");
                    } else {
                        view.getSettings().setMediaPlaybackRequiresUserGesture(true);
                    }
                }
                int count = mSubWebViews.getChildCount();
                if (count > 1) {
                    // Scans all children except the last, skipping the finished view and the main
                    // view. For children main, A and B with B finished, A is closed.
                    for (int i = 0; i < count - 1; i++) {
                        View webView = mSubWebViews.getChildAt(i);
                        if (webView instanceof WebView && webView != view && webView != mWebView) {
                            closeWebView((WebView) webView);
                        }
                    }
                }
            }
            // Offline forces WEB_NO_NETWORK onto the view; online keeps whatever tag onPageStarted
            // or onReceivedError left.
            boolean isNetworkOnline = WeGamersUtil.isNetworkOnline(getApplicationContext());
            int state = WEB_GOOD;
            if (view != null) {
                if (!isNetworkOnline) {
                    view.setTag(Integer.valueOf(WEB_NO_NETWORK));
                    state = WEB_NO_NETWORK;
                } else {
                    Object object = view.getTag();
                    if (object instanceof Integer) {
                        state = (Integer) object;
                    }
                }
            }
            // The error layout shows when offline or when the view is tagged WEB_NO_NETWORK;
            // otherwise it is hidden, including for WEB_ERROR pages.
            showErrView(!isNetworkOnline || (state == WEB_NO_NETWORK));
            if (mIvCloseBtn != null && isNetworkOnline) {
                if (state == WEB_ERROR) {
                    mLoadProgress.setVisibility(View.GONE);
                }
            }
            if (DEBUG) {
                Log.i(TAG, "onPageFinished: " + isNetworkOnline);
            }
            super.onPageFinished(view, url);
            refreshTopBackView();
        }

        /**
         * When online, resets the tag to WEB_GOOD for each new load, clearing an earlier error, so
         * a later onReceivedError decides the final state. When offline, it tags WEB_NO_NETWORK
         * and shows the error layout at once.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (WeGamersUtil.isNetworkOnline(getApplicationContext())) {
                view.setTag(Integer.valueOf(WEB_GOOD));
            } else {
                view.setTag(Integer.valueOf(WEB_NO_NETWORK));
                showErrView(true);
            }
            if (DEBUG) {
                Log.i(TAG, "onPageStarted: " + view + " - " + url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (view == null) {
                return;
            }
            // Paints the otherwise transparent view white. Connection and host-lookup failures
            // become WEB_NO_NETWORK, which shows the error layout and allows reloadWeb's retry.
            // Every other code becomes WEB_ERROR.
            view.setBackgroundColor(Color.WHITE);
            switch (errorCode) {
                case WebViewClient.ERROR_CONNECT:
                case WebViewClient.ERROR_HOST_LOOKUP:
                    view.setTag(Integer.valueOf(WEB_NO_NETWORK));
                    break;
                default:
                    view.setTag(Integer.valueOf(WEB_ERROR));
                    break;
            }
            if (DEBUG) {
                Log.e(TAG, "onReceivedError: " + description + " - " + errorCode);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // The handler is cancelled, so a page with a certificate error does not load.
            handler.cancel();
        }

        /**
         * Routes each navigation in order. .apk links go to the external browser, then dealScheme
         * dispatches any non-http scheme, then http(s) URLs are loaded into the same view after
         * the whitelist check. Every path returns true, so the WebView never loads a URL on its
         * own; an empty URL is dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (DEBUG) {
                Log.i(TAG, "shouldOverrideUrlLoading: " + url);
            }
            if (!TextUtils.isEmpty(url)) {
                // Lower-casing makes the suffix test case-insensitive, so FILE.APK also matches.
                if (url.toLowerCase().endsWith(".apk")) {
                    openBrowser(view.getContext(), url);
                    return true;
                }
                if (dealScheme(view, url)) {
                    return true;
                }
                for (int i = 0; i < OPEN_EXT.length; i++) {
                    if (url.toLowerCase().startsWith(OPEN_EXT[i])) {
                        openBrowser(view.getContext(), url);
                        return true;
                    }
                }
                for (int j = 0; j < OK_URL.length; j++) {
                    if (url.toLowerCase().startsWith(OK_URL[j])) {
                        if (checkWhiteUrL(view, url)) {
                            view.loadUrl(url);
                        }
                        return true;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Handles windows that pages open and close, full-screen custom views, the progress bar and
     * file-chooser requests; one instance is shared by all views.
     */
    private class UriWebChromeClient extends WebChromeClient {

        /**
         * Closing the main view finishes the activity. Closing the current pop-up clears
         * mNewWebView and restores the nav buttons from the main view's history.
         */
        @Override
        public void onCloseWindow(WebView window) {
            if (DEBUG) {
                Log.i(TAG, "onCloseWindow: " + window);
            }
            closeWebView(window);
            if (window != mWebView) {
                if (mNewWebView == window) {
                    mNewWebView = null;
                    mNavBackBtn.setEnabled(mWebView.canGoBack());
                    mNavForwardBtn.setEnabled(mWebView.canGoForward());
                }
            } else {
                finish();
            }
        }

        /**
         * Answers window.open by creating a pop-up WebView and handing it back through the
         * transport message before returning true. It becomes current at once but is added to the
         * container in a post, after this callback returns, so it sits above the main view.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            final WebView newView = getNewWebView(0);
            if (DEBUG) {
                Log.i(TAG, "onCreateWindow: " + view + " - " + newView + " isDialog " + isDialog);
            }
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

            transport.setWebView(newView);
            resultMsg.sendToTarget();

            mNewWebView = newView;
            mSubWebViews.post(new Runnable() {

                @Override
                public void run() {
                    mSubWebViews.addView(newView);
                    newView.requestFocus();
                }
            });
            return true;
        }

        /**
         * Reverses onShowCustomView: removes the full-screen view, shows the WebViews and nav bar
         * again, and tells the stored callback the view is hidden.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (mFullView != null) {
                mFullView.setVisibility(View.GONE);
                mFullView.clearFocus();
                if (mFrameLayout != null) {
                    mFrameLayout.removeView(mFullView);
                    mFrameLayout.requestFocus();
                }
            }
            if (mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
                mWebView.requestFocus();
            }
            if (mSubWebViews != null) {
                mSubWebViews.setVisibility(View.VISIBLE);
            }
            if (mNavBar != null) {
                mNavBar.setVisibility(View.VISIBLE);
            }
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
            }
            mFullView = null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mLoadProgress == null) {
                return;
            }
            // Below 100 the bar shows the value; at 100 it is hidden together with the spinner.
            // Updates from any view, including a hidden main view, drive the same bar.
            if (newProgress < 100) {
                mLoadProgress.setProgress(newProgress);
                mLoadProgress.setVisibility(View.VISIBLE);
            } else {
                mLoadProgress.setVisibility(View.GONE);
                showLoadingIcon(false);
            }
        }

        /**
         * Shows full-screen video over the layout. Views that are not FrameLayouts are ignored
         * after the super call. If one is already showing, the new request is refused through its
         * own callback. Otherwise the view fades in from 70 to 100 percent opacity over 300 ms,
         * and the WebViews and nav bar stay hidden until onHideCustomView.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            if (!(view instanceof FrameLayout)) {
                return;
            }
            // The soft keyboard is closed first so it does not cover the video.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
            if (mFullView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mFullView = view;
            if (mFrameLayout != null) {
                mFrameLayout.addView(mFullView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                AlphaAnimation animation = new AlphaAnimation(0.7f, 1.0f);
                animation.setFillAfter(true);
                animation.setDuration(300);
                mFullView.startAnimation(animation);
                mFrameLayout.clearFocus();
                mFullView.requestFocus();

            }
            mCustomViewCallback = callback;
            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
            }
            if (mSubWebViews != null) {
                mSubWebViews.setVisibility(View.GONE);
            }
            if (mNavBar != null) {
                mNavBar.setVisibility(View.GONE);
            }
        }

        /**
         * Single-Uri chooser entry point: stores the callback for onActivityResult and opens the
         * image picker.
         */
        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadCallback = uploadMsg;
            openImageChooserActivity();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A pending single-Uri request is answered with null before the new callback is taken.
            if (mUploadCallback != null) {
                mUploadCallback.onReceiveValue(null);
                mUploadCallback = null;
            }
            mUploadCallbackAbove = filePathCallback;

            // If no activity can handle the page's chooser intent, the callback is dropped and
            // false tells the WebView the request was not handled.
            Intent intent = fileChooserParams.createIntent();
            try {
                removeGlobalListener();
                startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
            } catch (ActivityNotFoundException e) {
                mUploadCallbackAbove = null;
                return false;
            }
            return true;
        }

        /**
         * Same as the single-argument form; the accept type is not used and the picker is always
         * for images.
         */
        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadCallback = uploadMsg;
            openImageChooserActivity();
        }

        /**
         * Same as the other overloads; the capture hint is not used.
         */
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadCallback = uploadMsg;
            openImageChooserActivity();
        }


    }

}
