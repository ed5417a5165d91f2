/*
 * Registers the native actions a web page can invoke through a JavaScript bridge, and builds the
 * event scripts the app pushes back to that page. Each handler reads its arguments from the
 * caller's JSON parameters, performs one action (sharing, email, opening a URL, or changing the
 * navigation bar and history through the UI behaviour object), and reports success or failure to
 * the page through the handler callback. The behaviour object is supplied after construction
 * through setBehaviour, so handlers that need it report a failure until it is set. The
 * close-button handler holds its response back in a static map, and
 * sendCloseButtonDefaultBehaviourResponser completes it later.
 */
package com.garbelix.operations.web.bridge;

import android.app.Activity;

import com.garbelix.operations.dialog.BottomSheetWebDialog;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.share.OnShareResultListener;
import com.garbelix.sdk.utils.common.webview.EmailUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.sdk.utils.common.webview.ShareUtils;
import com.garbelix.sdk.utils.common.webview.WebViewUtils;
import com.garbelix.operations.web.core.api.GPCJavaScriptBridge;
import com.garbelix.operations.web.core.api.GPCJavaScriptHandler;
import com.garbelix.operations.web.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.operations.web.core.bean.GPCBlockingResponser;
import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptCaller;
import com.garbelix.operations.web.core.bean.GPCJavaScriptResponser;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Handlers go into the inherited handlers map, which getRegister hands out as the set of names
 * this bridge answers to. The inherited activity is used for sharing, email, URL opening and
 * dialogs.
 */
public class GPCJavaScriptCommonBridge extends GPCJavaScriptBaseBridge implements GPCJavaScriptBridge {

    private static final String TAG = "GPCJavaScriptCommonBridge";

    /**
     * Names registered as handlers in initHandlers. Each string is the exact method name a page
     * sends, so renaming one breaks the pages that call it.
     */
    private static final String KEY_HANDLER_BRIDGE_CORE_SHARE = "BridgeCore.Share";
    /**
     * Used only by getKeyboardDisplayHeightResponserJS to build an outgoing event. No handler is
     * registered under this name.
     */
    private static final String KEY_HANDLER_KEYBOARD_DISPLAY_HEIGHT = "Keyboard.DisplayHeight";
    private static final String KEY_HANDLER_BRIDGE_CORE_SHARE_IMAGE_URL = "BridgeCore.ShareImageURL";
    private static final String KEY_HANDLER_BRIDGE_CORE_CLEAR_HISTORY = "BridgeCore.ClearHistory";
    /**
     * Used only by getScrollToTopResponserJS to build an outgoing event. No handler is registered
     * under this name.
     */
    private static final String KEY_HANDLER_WEBVIEW_SCROLL_TO_TOP = "WebView.ScrollToTop";
    /**
     * Used only by getDidDisappearResponserJS to build an outgoing event. No handler is registered
     * under this name.
     */
    private static final String KEY_HANDLER_WEBVIEW_DID_DISAPPEAR = "WebView.DidDisappear";
    private static final String KEY_HANDLER_BRIDGE_CORE_SET_RIPPLE_COLOR = "NavigationBar.SetRippleColor";
    private static final String KEY_HANDLER_BRIDGE_CORE_OPEN_WEB_IN_APP = "BridgeCore.OpenWebInApp";
    private static final String KEY_HANDLER_SEND_MAIL = "BridgeCore.SendMail";
    private static final String KEY_HANDLER_WEBVIEW_SHOW_ERROR_PAGE = "BridgeCore.ShowWebErrorPage";

    private static final String KEY_HANDLER_NAVIGATION_BAR_GO_BACK = "NavigationBar.GoBack";
    private static final String KEY_HANDLER_NAVIGATION_BAR_CLOSE_BUTTON_DEFAULT_BEHAVIOUR = "NavigationBar.CloseButtonDefaultBehaviour";
    private static final String KEY_HANDLER_NAVIGATION_BAR_CLOSE_VIEW = "NavigationBar.CloseView";
    private static final String KEY_HANDLER_NAVIGATION_BAR_SET_TITLE = "NavigationBar.SetTitle";
    private static final String KEY_HANDLER_NAVIGATION_BAR_SET_TITLE_COLOR = "NavigationBar.SetTitleColor";
    private static final String KEY_HANDLER_NAVIGATION_BAR_SET_NAV_BAR_BACKGROUND = "NavigationBar.SetNavBarBackGround";
    private static final String KEY_HANDLER_NAVIGATION_BAR_SET_NAV_BAR_CLOSE_BUTTON = "NavigationBar.SetNavBarCloseButton";
    private static final String KEY_HANDLER_NAVIGATION_BAR_SET_NAV_BAR_BACK_BUTTON = "NavigationBar.SetNavBarBackButton";
    private static final String KEY_HANDLER_NAVIGATION_BAR_SET_NAV_BAR_BUTTON_STYLE = "NavigationBar.SetNavBarButtonStyle";
    private static final String KEY_HANDLER_NAVIGATION_BAR_SET_HOME_PAGE_HIDDEN = "NavigationBar.SetHomePageHidden";
    private static final String KEY_HANDLER_NAVIGATION_BAR_SET_NAV_BAR_BUTTON_COLOR = "NavigationBar.SetNavBarButtonColor";
    private static final String KEY_HANDLER_NAVIGATION_BAR_SET_NAV_BAR_VISIBLE = "NavigationBar.SetNavBarVisible";
    private static final String KEY_HANDLER_BRIDGE_CORE_OPEN_NATIVE_WEB = "BridgeCore.OpenNativeWeb";

    /**
     * Null until setBehaviour is called. Most handlers check it and fail with "behaviour is null"
     * rather than act.
     */
    protected GPCJavaScriptUIBehaviour behaviour;

    /**
     * Pending responses that are answered after the handler returns, keyed by handler name. It is
     * static, so every bridge instance shares it and a later request under the same key overwrites
     * an earlier one.
     */
    private static HashMap<String, GPCBlockingResponser> blockingResponser = new HashMap<>();

    public GPCJavaScriptCommonBridge(Activity activity) {
        super(activity);
        // Relies on the inherited handlers map and activity already being set up by the superclass
        // constructor, which Java runs first.
        initHandlers();
    }

    private void initHandlers() {
        // Passes title, content and imageURL straight to ShareUtils and reports success as soon as
        // that call returns.
        handlers.put(KEY_HANDLER_BRIDGE_CORE_SHARE, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                // Created before the try block so the catch block can fill the same object with
                // failure details.
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    // optString yields an empty string for a missing key, so absent fields reach
                    // ShareUtils as "" rather than causing a failure.
                    String title = caller.getParameter().optString("title");
                    String content = caller.getParameter().optString("content");
                    String imageURL = caller.getParameter().optString("imageURL");
                    ShareUtils.share(activity, title, content, imageURL);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                // Sent on both paths, so the page gets exactly one reply whether sharing threw or
                // not.
                callback.onResponse(responser);
            }
        });
        handlers.put(KEY_HANDLER_BRIDGE_CORE_SHARE_IMAGE_URL, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    String title = caller.getParameter().optString("title");
                    String imageURL = caller.getParameter().optString("imageURL");
                    // Sharing here is asynchronous: the reply is sent from the listener, not after
                    // this call returns, so the handler may return before the page hears back.
                    ModulesManager.shareModule().shareImage(title, imageURL, new OnShareResultListener() {
                        @Override
                        public void onSuccess() {
                            LogUtils.d(TAG, "share success");
                            responser.setSuccessParameter();
                            callback.onResponse(responser);
                        }

                        @Override
                        public void onFailed(String msg) {
                            LogUtils.d(TAG, "share failed:" + msg);
                            // A failure reported by the share module uses code "1". An exception
                            // thrown while starting the share uses "100400", so the page can tell
                            // the two apart.
                            responser.setFailedParameter("1", msg);
                            callback.onResponse(responser);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                    // Reached only if something threw before or during the shareImage call. In
                    // that case neither listener method has replied, so this is the single reply.
                    callback.onResponse(responser);
                }
            }
        });
        handlers.put(KEY_HANDLER_BRIDGE_CORE_CLEAR_HISTORY, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    // Every later handler that checks behaviour follows this same pattern.
                    if (behaviour != null) {
                        behaviour.clearHistory();
                        responser.setSuccessParameter();
                    } else {
                        // Throwing sends the missing-behaviour case through the shared catch, so
                        // the page gets code "100400" with the message "behaviour is null".
                        throw new Exception("behaviour is null");
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });
        // Unlike most handlers, this one never calls the callback. Its outcome is only visible as
        // the navigation change or a log entry.
        handlers.put(KEY_HANDLER_NAVIGATION_BAR_GO_BACK, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                try {
                    if (behaviour != null) {
                        // getJSONObject throws when "error" is missing or is not an object, which
                        // lands in the catch and only logs.
                        JSONObject result = caller.getParameter().getJSONObject("error");
                        int errorCode = result.optInt("code");
                        // optInt returns 0 for a missing code. For example, {"error":{"code":3}}
                        // goes back, while {"error":{"code":0}} or {"error":{}} does nothing.
                        if (errorCode != 0) {
                            behaviour.goBack();
                        }
                    } else {
                        throw new Exception("behaviour is null");
                    }
                } catch (Exception e) {
                    // Failures here, including a null behaviour, are only logged. No failure reply
                    // is sent.
                    LogUtils.e(TAG, "handle: ", e);
                }
            }
        });
        // No reply is sent from this handler. The caller and callback are parked so that
        // sendCloseButtonDefaultBehaviourResponser can answer once the close button is acted on.
        handlers.put(KEY_HANDLER_NAVIGATION_BAR_CLOSE_BUTTON_DEFAULT_BEHAVIOUR, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                try {
                    if (behaviour != null) {
                        // The blocking entry is stored before the behaviour is changed. That way,
                        // a close-button event triggered right after
                        // setCloseButtonDefaultBehaviour already finds a pending reply.
                        GPCBlockingResponser blocking = new GPCBlockingResponser();
                        blocking.createResponser(caller, callback);
                        // A repeated call replaces any earlier pending entry, so only the most
                        // recent caller can be answered.
                        blockingResponser.put(KEY_HANDLER_NAVIGATION_BAR_CLOSE_BUTTON_DEFAULT_BEHAVIOUR, blocking);
                        // optBoolean returns false when "enable" is missing, so a bare call passes
                        // false to the behaviour.
                        boolean enable = caller.getParameter().optBoolean("enable");
                        behaviour.setCloseButtonDefaultBehaviour(enable);
                    } else {
                        throw new Exception("behaviour is null");
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                }
            }
        });
        handlers.put(KEY_HANDLER_NAVIGATION_BAR_CLOSE_VIEW, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour != null) {
                        behaviour.closeView();
                        responser.setSuccessParameter();
                    } else {
                        throw new Exception("behaviour is null");
                    }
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
                    if (behaviour != null) {
                        String title = caller.getParameter().optString("title");
                        behaviour.setTitle(title);
                        responser.setSuccessParameter();
                    } else {
                        throw new Exception("behaviour is null");
                    }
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
                    if (behaviour != null) {
                        String color = caller.getParameter().optString("color");
                        behaviour.setTitleColor(color);
                        responser.setSuccessParameter();
                    } else {
                        throw new Exception("behaviour is null");
                    }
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
                    if (behaviour != null) {
                        String color = caller.getParameter().optString("color");
                        behaviour.setNavBarBackground(color);
                        responser.setSuccessParameter();
                    } else {
                        throw new Exception("behaviour is null");
                    }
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
                    if (behaviour != null) {
                        // A missing "isHidden" reads as false, so the behaviour receives false.
                        // The same applies to the back-button and home-page handlers below.
                        boolean isHidden = caller.getParameter().optBoolean("isHidden");
                        behaviour.setNavBarCloseButton(isHidden);
                        responser.setSuccessParameter();
                    } else {
                        throw new Exception("behaviour is null");
                    }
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
                    if (behaviour != null) {
                        String style = caller.getParameter().optString("style");
                        behaviour.setNavBarButtonStyle(style);
                        responser.setSuccessParameter();
                    } else {
                        throw new Exception("behaviour is null");
                    }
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
                    if (behaviour != null) {
                        boolean isHidden = caller.getParameter().optBoolean("isHidden");
                        behaviour.setNavBarBackButton(isHidden);
                        responser.setSuccessParameter();
                    } else {
                        throw new Exception("behaviour is null");
                    }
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
                    if (behaviour != null) {
                        boolean isHidden = caller.getParameter().optBoolean("isHidden");
                        behaviour.setHomePageHidden(isHidden);
                        responser.setSuccessParameter();
                    } else {
                        throw new Exception("behaviour is null");
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });
        // Needs only the activity, not the behaviour, so it works before setBehaviour is called.
        handlers.put(KEY_HANDLER_BRIDGE_CORE_OPEN_NATIVE_WEB, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    // A missing "url" becomes an empty string, which is passed to
                    // WebViewUtils.showURL as is.
                    String url = caller.getParameter().optString("url");
                    WebViewUtils.showURL(activity, url);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });
        handlers.put(KEY_HANDLER_BRIDGE_CORE_SET_RIPPLE_COLOR, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour != null) {
                        String color = caller.getParameter().optString("color");
                        behaviour.setRippleColor(color);
                        responser.setSuccessParameter();
                    } else {
                        throw new Exception("behaviour is null");
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });
        handlers.put(KEY_HANDLER_BRIDGE_CORE_OPEN_WEB_IN_APP, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                // The bottom sheet dialog is a view, so it is created and shown on Android's UI
                // thread. Because the work is posted, handle returns before the dialog exists.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                        try {
                            String url = caller.getParameter().optString("url");
                            BottomSheetWebDialog dialog = new BottomSheetWebDialog(activity);
                            dialog.loadUrl(url);
                            dialog.show();
                            responser.setSuccessParameter();
                        } catch (Exception e) {
                            LogUtils.e(TAG, "handle: ", e);
                            responser.setFailedParameter("100400", e.getMessage());
                        }
                        // The reply is sent from the UI thread after the dialog is shown, or after
                        // the failure is recorded.
                        callback.onResponse(responser);
                    }
                });

            }
        });

        handlers.put(KEY_HANDLER_SEND_MAIL, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    // The "title", "to" and "content" fields map to the email app's subject,
                    // recipient and body parameters of EmailUtils. Each defaults to "" when
                    // missing.
                    String title = caller.getParameter().optString("title");
                    String to = caller.getParameter().optString("to");
                    String content = caller.getParameter().optString("content");
                    caller.getParameter().optString("extra");
                    // Success means only that EmailUtils returned without throwing.
                    EmailUtils.sendEmailWithAllApps(activity, title, to, content);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_WEBVIEW_SHOW_ERROR_PAGE, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour != null) {
                        // Like the other behaviour-backed handlers, a null behaviour yields code
                        // "100400" with "behaviour is null".
                        behaviour.showWebErrorPage();
                        responser.setSuccessParameter();
                    } else {
                        throw new Exception("behaviour is null");
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_NAVIGATION_BAR_SET_NAV_BAR_BUTTON_COLOR, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    // There is no explicit behaviour check here. With no behaviour set, the
                    // dereference below throws NullPointerException, which the catch reports as
                    // code "100400" with that exception's message.
                    String color = caller.getParameter().optString("color");
                    behaviour.setNavBarButtonColor(color);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_NAVIGATION_BAR_SET_NAV_BAR_VISIBLE, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    // The parameter key is "visible". A missing key passes false to
                    // setNavBarVisible. With a null behaviour, this handler fails through the
                    // catch just as the button-color handler does.
                    boolean isVisible = caller.getParameter().optBoolean("visible");
                    behaviour.setNavBarVisible(isVisible);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);
                    responser.setFailedParameter("100400", e.getMessage());
                }
                callback.onResponse(responser);
            }
        });
    }

    @Override
    public String getBridgeName() {
        // Identifies this bridge to the surrounding bridge framework, so pages rely on this exact
        // name.
        return "gpc_jsbridge_common";
    }

    @Override
    public String getBridgeVersion() {
        return "3.0.0_2";
    }

    @Override
    public HashMap<String, GPCJavaScriptHandler> getRegister() {
        // Returns the live map, not a copy, so changes made through it affect dispatch for this
        // bridge.
        return handlers;
    }

    public GPCJavaScriptUIBehaviour getBehaviour() {
        return behaviour;
    }

    /**
     * Must be called before the navigation and history handlers can succeed. Passing null puts
     * them back into the failure path.
     */
    public void setBehaviour(GPCJavaScriptUIBehaviour behaviour) {
        this.behaviour = behaviour;
    }

    /**
     * Builds an outgoing event script for the page. The height is sent as a string, so 320 becomes
     * "height":"320" in the parameters.
     */
    public static String getKeyboardDisplayHeightResponserJS(int height) {
        GPCJavaScriptResponser responser = new GPCJavaScriptResponser(KEY_HANDLER_KEYBOARD_DISPLAY_HEIGHT);
        responser.putParameter("height", String.valueOf(height));
        return responser.toJs();
    }

    /**
     * Builds a parameterless event script that the caller injects into the page.
     */
    public static String getScrollToTopResponserJS() {
        GPCJavaScriptResponser responser = new GPCJavaScriptResponser(KEY_HANDLER_WEBVIEW_SCROLL_TO_TOP);
        return responser.toJs();
    }

    public static String getDidDisappearResponserJS() {
        GPCJavaScriptResponser responser = new GPCJavaScriptResponser(KEY_HANDLER_WEBVIEW_DID_DISAPPEAR);
        return responser.toJs();
    }

    /**
     * Uses the two-argument responser constructor with the go-back key for both arguments, unlike
     * the other event builders, which pass one key.
     */
    public static String getGoBackResponserJS() {
        GPCJavaScriptResponser responser = new GPCJavaScriptResponser(KEY_HANDLER_NAVIGATION_BAR_GO_BACK, KEY_HANDLER_NAVIGATION_BAR_GO_BACK);
        return responser.toJs();
    }

    /**
     * Completes the reply held back by the close-button handler. Call this only after that handler
     * has run at least once, or there is nothing to answer.
     */
    public static void sendCloseButtonDefaultBehaviourResponser() {
        GPCBlockingResponser blocking = blockingResponser.get(KEY_HANDLER_NAVIGATION_BAR_CLOSE_BUTTON_DEFAULT_BEHAVIOUR);
        // With no pending entry, the event is only logged and the page receives nothing.
        if (blocking == null) {
            LogUtils.e(TAG, "sendCloseButtonDefaultBehaviourResponser: blocking is null");
        } else {
            try {
                // Reads back the responser and callback stored by the close-button handler, then
                // sends them as a success reply.
                GPCJavaScriptResponser responser = blocking.getResponser();
                GPCJavaScriptHandlerCallback callback = blocking.getCallback();
                // The entry stays in the map after replying, so calling this again replies again
                // with the same responser.
                responser.setSuccessParameter();
                callback.onResponse(responser);
            } catch (Exception e) {
                LogUtils.e(TAG, "sendUploadMediaOnSelectedResponser: ", e);
            }
        }
    }
}
