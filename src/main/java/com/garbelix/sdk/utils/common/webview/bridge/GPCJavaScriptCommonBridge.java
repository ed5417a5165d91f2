/*
 * Registers native handlers that page JavaScript can call by dotted names such as
 * "NavigationBar.SetTitle" into the inherited handlers map, and hands that map out through
 * getRegister. Most handlers read a JSON parameter from the caller, forward the values to the
 * GPCJavaScriptUIBehaviour given to setBehaviour or to a share, mail or web utility, then fill a
 * GPCJavaScriptResponser with success or failure and pass it to the callback. Handlers that use
 * the behaviour depend on setBehaviour having been called before the page calls them. The
 * close-button handler holds its reply in a static map until
 * sendCloseButtonDefaultBehaviourResponser is called. The static get...ResponserJS methods build
 * JavaScript strings for events that start on the native side.
 */
package com.garbelix.sdk.utils.common.webview.bridge;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.garbelix.sdk.utils.common.dialog.BottomSheetWebDialog;
import com.garbelix.sdk.utils.common.webview.EmailUtils;
import com.garbelix.sdk.utils.common.webview.ShareUtils;
import com.garbelix.sdk.utils.common.webview.WebViewUtils;
import com.garbelix.sdk.utils.common.webview.core.api.GPCJavaScriptBridge;
import com.garbelix.sdk.utils.common.webview.core.api.GPCJavaScriptHandler;
import com.garbelix.sdk.utils.common.webview.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.sdk.utils.common.webview.core.bean.GPCBlockingResponser;
import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptCaller;
import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptResponser;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.share.OnShareResultListener;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Common bridge: each entry in handlers is one callable method, and the UI ones act on the
 * behaviour field.
 */
public class GPCJavaScriptCommonBridge extends GPCJavaScriptBaseBridge implements GPCJavaScriptBridge {

    private static final String TAG = "GPCJavaScriptCommonBridge";

    /**
     * Handler keys are the exact names page scripts call. GoBack is also used to build a
     * native-to-page message, while DidDisappear, Keyboard.DisplayHeight and ScrollToTop are used
     * only for such messages and have no handler registered below.
     */
    private static final String KEY_HANDLER_NAVIGATION_BAR_GO_BACK = "NavigationBar.GoBack";
    private static final String KEY_HANDLER_NAVIGATION_BAR_CLOSE_VIEW = "NavigationBar.CloseView";
    private static final String KEY_HANDLER_NAVIGATION_BAR_SET_TITLE = "NavigationBar.SetTitle";
    private static final String KEY_HANDLER_NAVIGATION_BAR_SET_TITLE_COLOR = "NavigationBar.SetTitleColor";
    private static final String KEY_HANDLER_NAVIGATION_BAR_CLOSE_BUTTON_DEFAULT_BEHAVIOUR = "NavigationBar.CloseButtonDefaultBehaviour";
    private static final String KEY_HANDLER_NAVIGATION_BAR_SET_NAV_BAR_BACKGROUND = "NavigationBar.SetNavBarBackGround";
    private static final String KEY_HANDLER_NAVIGATION_BAR_SET_NAV_BAR_BUTTON_STYLE = "NavigationBar.SetNavBarButtonStyle";
    private static final String KEY_HANDLER_NAVIGATION_BAR_SET_NAV_BAR_BACK_BUTTON = "NavigationBar.SetNavBarBackButton";
    private static final String KEY_HANDLER_NAVIGATION_BAR_SET_NAV_BAR_CLOSE_BUTTON = "NavigationBar.SetNavBarCloseButton";
    private static final String KEY_HANDLER_NAVIGATION_BAR_SET_HOME_PAGE_HIDDEN = "NavigationBar.SetHomePageHidden";
    private static final String KEY_HANDLER_BRIDGE_CORE_CLEAR_HISTORY = "BridgeCore.ClearHistory";
    private static final String KEY_HANDLER_NAVIGATION_BAR_SET_RIPPLE_COLOR = "NavigationBar.SetRippleColor";

    /**
     * Share, web-opening and error-page keys; the error page goes through the behaviour, the
     * others through utilities or the context.
     */
    private static final String KEY_HANDLER_BRIDGE_CORE_SHARE = "BridgeCore.Share";
    private static final String KEY_HANDLER_BRIDGE_CORE_SHARE_IMAGE_URL = "BridgeCore.ShareImageURL";
    private static final String KEY_HANDLER_BRIDGE_CORE_OPEN_NATIVE_WEB = "BridgeCore.OpenNativeWeb";
    private static final String KEY_HANDLER_WEBVIEW_SCROLL_TO_TOP = "WebView.ScrollToTop";
    private static final String KEY_HANDLER_WEBVIEW_DID_DISAPPEAR = "WebView.DidDisappear";
    private static final String KEY_HANDLER_KEYBOARD_DISPLAY_HEIGHT = "Keyboard.DisplayHeight";
    private static final String KEY_HANDLER_WEBVIEW_SHOW_ERROR_PAGE = "BridgeCore.ShowWebErrorPage";

    /**
     * Mail and extra navigation-bar keys; the two navigation-bar handlers here call the behaviour
     * without a separate null check.
     */
    private static final String KEY_HANDLER_BRIDGE_CORE_SEND_MAIL = "BridgeCore.SendMail";
    private static final String KEY_HANDLER_BRIDGE_SET_NAVBAR_BUTTON_COLOR = "NavigationBar.SetNavBarButtonColor";
    private static final String KEY_HANDLER_BRIDGE_SET_NAVBAR_VISIBLE = "NavigationBar.SetNavBarVisible";

    private static final String KEY_HANDLER_BRIDGE_CORE_OPEN_WEB_IN_APP = "BridgeCore.OpenWebInApp";


    /**
     * Static, so it is shared by every bridge instance and keyed by handler name. A newer
     * CloseButtonDefaultBehaviour call replaces the pending entry, so
     * sendCloseButtonDefaultBehaviourResponser answers only the most recent one.
     */
    private static HashMap<String, GPCBlockingResponser> blockingResponser = new HashMap<>();
    /**
     * Stays null until setBehaviour is called. Handlers read it on every call, not when they are
     * registered, so it may be set after construction.
     */
    protected GPCJavaScriptUIBehaviour behaviour;

    /**
     * super(context) must run first because initHandlers writes into the inherited handlers map
     * and the handlers use the inherited context.
     */
    public GPCJavaScriptCommonBridge(Context context) {
        super(context);
        initHandlers();
    }

    @Override
    public String getBridgeName() {
        return "gpc_jsbridge_common";
    }

    @Override
    public String getBridgeVersion() {
        // Version string reported alongside getBridgeName.
        return "3.0.0_2";
    }

    /**
     * Fills handlers with one anonymous handler per key. A second put with the same key would
     * replace the first, so each key must stay unique.
     */
    private void initHandlers() {
        // Never calls the callback. The page instead receives the JavaScript built by
        // getGoBackResponserJS.
        handlers.put(KEY_HANDLER_NAVIGATION_BAR_GO_BACK, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                try {
                    if (behaviour == null) {
                        throw new Exception("behaviour is null");
                    }
                    // The native back navigation only runs when the page reports a non-zero error code
                    JSONObject parameter = caller.getParameter();
                    // getJSONObject throws when "error" is missing or is not an object; the catch
                    // below then only logs, and no navigation happens.
                    JSONObject error = parameter.getJSONObject("error");
                    // optInt gives 0 when "code" is absent or not numeric. For example,
                    // {"error":{}} leaves the page where it is, and {"error":{"code":1}} calls
                    // goBack.
                    int code = error.optInt("code");
                    if (code != 0) {
                        behaviour.goBack();
                    }

                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                }
            }
        });

        // Replies later, not inside handle: the callback is kept and used by
        // sendCloseButtonDefaultBehaviourResponser.
        handlers.put(KEY_HANDLER_NAVIGATION_BAR_CLOSE_BUTTON_DEFAULT_BEHAVIOUR, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                try {
                    // A null behaviour throws before anything is stored, so any earlier pending
                    // responser stays in the map and no reply is queued for this call.
                    if (behaviour == null) {
                        throw new Exception("behaviour is null");
                    }
                    // The response is held back until sendCloseButtonDefaultBehaviourResponser() is called
                    GPCBlockingResponser responser = new GPCBlockingResponser();
                    responser.createResponser(caller, callback);
                    // Stored before the behaviour call, so the pending reply stays queued even if
                    // setCloseButtonDefaultBehaviour throws.
                    blockingResponser.put(KEY_HANDLER_NAVIGATION_BAR_CLOSE_BUTTON_DEFAULT_BEHAVIOUR, responser);

                    JSONObject parameter = caller.getParameter();
                    // optBoolean gives false when "enable" is missing or not boolean-like.
                    boolean enable = parameter.optBoolean("enable");
                    behaviour.setCloseButtonDefaultBehaviour(enable);

                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                }
            }
        });

        // Unlike GoBack, this handler always answers: success after closeView returns, or failure
        // code "100400" with the exception message.
        handlers.put(KEY_HANDLER_NAVIGATION_BAR_CLOSE_VIEW, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                // Created outside the try so the catch can fill it with a failure before the
                // single callback below.
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour == null) {
                        throw new Exception("behaviour is null");
                    }
                    behaviour.closeView();
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_NAVIGATION_BAR_SET_TITLE, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour == null) {
                        throw new Exception("behaviour is null");
                    }
                    JSONObject parameter = caller.getParameter();
                    // optString gives "" when "title" is missing, so the behaviour receives an
                    // empty title rather than null.
                    String title = parameter.optString("title");
                    behaviour.setTitle(title);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_NAVIGATION_BAR_SET_TITLE_COLOR, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour == null) {
                        throw new Exception("behaviour is null");
                    }
                    JSONObject parameter = caller.getParameter();
                    // The colour string is passed through as given; any parsing or validation is
                    // left to the behaviour.
                    String color = parameter.optString("color");
                    behaviour.setTitleColor(color);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_NAVIGATION_BAR_SET_NAV_BAR_BACKGROUND, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour == null) {
                        throw new Exception("behaviour is null");
                    }
                    JSONObject parameter = caller.getParameter();
                    // Same colour handling as SetTitleColor, but applied to the bar background.
                    String color = parameter.optString("color");
                    behaviour.setNavBarBackground(color);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_NAVIGATION_BAR_SET_NAV_BAR_CLOSE_BUTTON, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour == null) {
                        throw new Exception("behaviour is null");
                    }
                    JSONObject parameter = caller.getParameter();
                    // A missing "isHidden" reads as false, so the close button is shown unless the
                    // page sends true.
                    boolean isHidden = parameter.optBoolean("isHidden");
                    behaviour.setNavBarCloseButton(isHidden);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_NAVIGATION_BAR_SET_NAV_BAR_BUTTON_STYLE, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour == null) {
                        throw new Exception("behaviour is null");
                    }
                    JSONObject parameter = caller.getParameter();
                    // The style string is passed as-is; an absent key gives "".
                    String style = parameter.optString("style");
                    behaviour.setNavBarButtonStyle(style);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_NAVIGATION_BAR_SET_NAV_BAR_BACK_BUTTON, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour == null) {
                        throw new Exception("behaviour is null");
                    }
                    JSONObject parameter = caller.getParameter();
                    // Same isHidden rule as SetNavBarCloseButton, applied to the back button.
                    boolean isHidden = parameter.optBoolean("isHidden");
                    behaviour.setNavBarBackButton(isHidden);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_NAVIGATION_BAR_SET_HOME_PAGE_HIDDEN, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour == null) {
                        throw new Exception("behaviour is null");
                    }
                    JSONObject parameter = caller.getParameter();
                    // A missing "isHidden" gives false, so the home page is not hidden by default.
                    boolean isHidden = parameter.optBoolean("isHidden");
                    behaviour.setHomePageHidden(isHidden);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        // Does not need the behaviour; it opens the URL through WebViewUtils with the inherited
        // context.
        handlers.put(KEY_HANDLER_BRIDGE_CORE_OPEN_NATIVE_WEB, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    JSONObject parameter = caller.getParameter();
                    String url = parameter.optString("url");
                    // Only http and https reach showURL. A missing "url" gives "", which has no
                    // scheme and is rejected, and the page gets failure "100400" with "unsupported
                    // url scheme".
                    if (!isWebUrl(url)) {
                        throw new Exception("unsupported url scheme");
                    }

                    WebViewUtils.showURL(context, url);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        // Success is reported as soon as ShareUtils.share returns, without waiting for the user to
        // finish sharing.
        handlers.put(KEY_HANDLER_BRIDGE_CORE_SHARE, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    JSONObject parameter = caller.getParameter();
                    String title = parameter.optString("title");
                    String content = parameter.optString("content");
                    // The key is "imageURL", with that exact casing; a missing key gives "".
                    String imageUrl = parameter.optString("imageURL");

                    ShareUtils.share(context, title, content, imageUrl);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        // Colour string goes to the behaviour unchanged, like the other colour handlers.
        handlers.put(KEY_HANDLER_NAVIGATION_BAR_SET_RIPPLE_COLOR, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour == null) {
                        throw new Exception("behaviour is null");
                    }
                    JSONObject parameter = caller.getParameter();
                    String color = parameter.optString("color");
                    behaviour.setRippleColor(color);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        // Only title, to and content are passed on. Success means sendEmailWithAllApps returned,
        // not that a mail was sent.
        handlers.put(KEY_HANDLER_BRIDGE_CORE_SEND_MAIL, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    JSONObject parameter = caller.getParameter();
                    String title = parameter.optString("title");
                    String to = parameter.optString("to");
                    String content = parameter.optString("content");
                    String extra = parameter.optString("extra");

                    // Argument order here is title, to, content, which differs from the order the
                    // keys are read in.
                    EmailUtils.sendEmailWithAllApps(context, title, to, content);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        // Takes no parameters; replies success once clearHistory returns.
        handlers.put(KEY_HANDLER_BRIDGE_CORE_CLEAR_HISTORY, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour == null) {
                        throw new Exception("behaviour is null");
                    }
                    behaviour.clearHistory();
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        // Replies asynchronously: the callback runs from the share listener, so the response can
        // arrive after handle has returned.
        handlers.put(KEY_HANDLER_BRIDGE_CORE_SHARE_IMAGE_URL, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    JSONObject parameter = caller.getParameter();
                    String title = parameter.optString("title");
                    String imageURL = parameter.optString("imageURL");

                    // responser and callback are captured by the listener and must stay
                    // effectively final for that.
                    ModulesManager.shareModule().shareImage(title, imageURL, new OnShareResultListener() {

                        @Override
                        public void onSuccess() {
                            LogUtils.d(TAG, "share success");
                            responser.setSuccessParameter();

                            callback.onResponse(responser);
                        }

                        @Override
                        public void onFailed(String message) {
                            LogUtils.d(TAG, "share failed:" + message);
                            // A listener failure uses code "1" with the listener's message, which
                            // is distinct from the "100400" used for exceptions thrown here.
                            responser.setFailedParameter("1", message);

                            callback.onResponse(responser);

                        }
                    });


                } catch (Exception e) {
                    // Covers only exceptions thrown synchronously before or during shareImage; it
                    // replies at once because the listener will not.
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                    callback.onResponse(responser);
                }
            }
        });


        // Asks the behaviour to show its error page and then replies.
        handlers.put(KEY_HANDLER_WEBVIEW_SHOW_ERROR_PAGE, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour == null) {
                        throw new Exception("behaviour is null");
                    }
                    behaviour.showWebErrorPage();
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });


        // With no null check, a null behaviour raises an exception inside the try, so the page
        // still gets a "100400" failure reply.
        handlers.put(KEY_HANDLER_BRIDGE_SET_NAVBAR_BUTTON_COLOR,new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    JSONObject parameter = caller.getParameter();
                    String color = parameter.optString("color");
                    // The colour string is forwarded unchanged; "" when absent.
                    behaviour.setNavBarButtonColor(color);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_BRIDGE_SET_NAVBAR_VISIBLE,new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    JSONObject parameter = caller.getParameter();
                    // A missing "visible" gives false, so the behaviour is asked to hide the bar.
                    boolean visible = parameter.optBoolean("visible");
                    behaviour.setNavBarVisible(visible);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        // Builds and shows the dialog on the UI thread. The reply is sent from inside the
        // Runnable, after handle has returned.
        handlers.put(KEY_HANDLER_BRIDGE_CORE_OPEN_WEB_IN_APP, new GPCJavaScriptHandler() {
            @Override
            public void handle(final GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
                // When context is not an Activity, handle returns without doing anything and
                // without calling the callback.
                if(context instanceof Activity){
                    final Activity activity = (Activity) context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                            try {
                                JSONObject parameter = caller.getParameter();
                                String url = parameter.optString("url");
                                // Same http/https check as OpenNativeWeb, done on the UI thread
                                // before the dialog is created.
                                if (!isWebUrl(url)) {
                                    throw new Exception("unsupported url scheme");
                                }
                                // A new dialog is created for each call, bound to the Activity,
                                // then loaded and shown.
                                BottomSheetWebDialog bottomSheetWebDialog = new BottomSheetWebDialog(activity);
                                bottomSheetWebDialog.loadUrl(url);
                                bottomSheetWebDialog.show();
                                responser.setSuccessParameter();
                            } catch (Exception e) {
                                LogUtils.e(TAG, "handle: ", e);
                                responser.setFailedParameter("100400", e.getMessage());
                            }
                            callback.onResponse(responser);
                        }
                    });

                }
            }
        });

    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Completes the pending CloseButtonDefaultBehaviour request with success. If no call has been
     * stored yet, it only logs. The entry is not removed here, so calling this again replies again
     * through the same stored callback.
     */
    public static void sendCloseButtonDefaultBehaviourResponser() {
        GPCBlockingResponser gpcBlockingResponser = blockingResponser.get(KEY_HANDLER_NAVIGATION_BAR_CLOSE_BUTTON_DEFAULT_BEHAVIOUR);
        if (gpcBlockingResponser == null) {
            LogUtils.e(TAG, "sendCloseButtonDefaultBehaviourResponser: blocking is null");
            return;
        }
        try {
            // Both values come from createResponser in the close-button handler, so they belong to
            // the latest stored call.
            GPCJavaScriptResponser jsResponser = gpcBlockingResponser.getResponser();
            GPCJavaScriptHandlerCallback callback = gpcBlockingResponser.getCallback();
            jsResponser.setSuccessParameter();
            callback.onResponse(jsResponser);
        } catch (Exception e) {
            LogUtils.e(TAG, "sendUploadMediaOnSelectedResponser: ", e);
        }
    }

    /**
     * Builds the GoBack message for the page, using the GoBack key for both constructor arguments,
     * and returns it as JavaScript text.
     */
    public static String getGoBackResponserJS() {
        GPCJavaScriptResponser responser = new GPCJavaScriptResponser(KEY_HANDLER_NAVIGATION_BAR_GO_BACK,KEY_HANDLER_NAVIGATION_BAR_GO_BACK);
        return responser.toJs();
    }

    /**
     * Message with no parameters that tells the page its view has disappeared.
     */
    public static String getDidDisappearResponserJS() {
        GPCJavaScriptResponser responser = new GPCJavaScriptResponser(KEY_HANDLER_WEBVIEW_DID_DISAPPEAR);
        return responser.toJs();
    }
    /**
     * The height is sent as a string, for example 300 becomes "height":"300", so page code
     * receives text, not a number.
     */
    public static String getKeyboardDisplayHeightResponserJS(int keyboardHeight) {
        GPCJavaScriptResponser responser = new GPCJavaScriptResponser(KEY_HANDLER_KEYBOARD_DISPLAY_HEIGHT);
        responser.putParameter("height",String.valueOf(keyboardHeight));
        return responser.toJs();
    }

    /**
     * Parameterless scroll-to-top message, built the same way as DidDisappear.
     */
    public static String getScrollToTopResponserJS() {
        GPCJavaScriptResponser responser = new GPCJavaScriptResponser(KEY_HANDLER_WEBVIEW_SCROLL_TO_TOP);
        return responser.toJs();
    }

    /**
     * Returns the same map instance, not a copy, so any change a caller makes to it changes what
     * gets dispatched.
     */
    @Override
    public HashMap<String, GPCJavaScriptHandler> getRegister() {
        return handlers;
    }

    /**
     * May be replaced or cleared at any time; each handler sees whatever value is present when it
     * runs.
     */
    public void setBehaviour(GPCJavaScriptUIBehaviour behaviour) {
        this.behaviour = behaviour;
    }

}
