/*
 * Connects an Android WebView to native code in both directions. The constructor wraps the WebView
 * in a GPCWebViewJavaScriptBridge and registers a common bridge, wired to the UI behaviour, and a
 * message bridge with its core. Methods marked @JavascriptInterface can be called by page script
 * once this object is exposed to the WebView; they forward to the behaviour or to the e-mail,
 * share and web-view helpers. Native events such as back, close, keyboard height and scroll-to-top
 * take script strings from JavascriptCreater and pass them to webView.loadUrl. checkGPCBridgeMeta
 * stores its result in that creater, which existJSBridgeV1 then reads.
 */
package com.garbelix.sdk.utils.common.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garbelix.sdk.utils.common.webview.bridge.GPCJavaScriptCommonBridge;
import com.garbelix.sdk.utils.common.webview.bridge.GPCJavaScriptMessageBridge;
import com.garbelix.sdk.utils.common.webview.bridge.GPCJavaScriptUIBehaviour;
import com.garbelix.sdk.utils.common.webview.core.GPCWebViewJavaScriptBridge;
import com.garbelix.util.LogUtils;

import java.util.Map;

@SuppressWarnings("unused")
public class JavaScriptHandler {

    private String TAG = "JavaScriptHandler";
    /**
     * Holds the meta-tag result between checkGPCBridgeMeta and existJSBridgeV1, and supplies every
     * script string sent to the page.
     */
    protected JavascriptCreater javascriptCreater;
    protected GPCWebViewJavaScriptBridge jsBridge;
    private WebView webView;
    private Activity activity;
    private GPCJavaScriptUIBehaviour behaviour;

    public JavaScriptHandler(Activity activity, WebView webView, GPCJavaScriptUIBehaviour behaviour) {
        this.activity = activity;
        this.webView = webView;
        this.behaviour = behaviour;
        // The three fields must be assigned before this call, because initJSBridge reads all of
        // them.
        initJSBridge();
    }

    private void initJSBridge() {
        GPCJavaScriptCommonBridge bridge = new GPCJavaScriptCommonBridge(activity);
        bridge.setBehaviour(behaviour);
        jsBridge = new GPCWebViewJavaScriptBridge(webView);
        // Both bridges go into the same core, so the version, header, query and user-agent getters
        // below come from the core holding both.
        jsBridge.getJavaScriptCore().registerJavaScriptBridge(bridge);

        GPCJavaScriptMessageBridge messageBridge = new GPCJavaScriptMessageBridge(activity);
        jsBridge.getJavaScriptCore().registerJavaScriptBridge(messageBridge);

        // Until checkGPCBridgeMeta stores a value, the creater's array is null and existJSBridgeV1
        // returns false.
        javascriptCreater = new JavascriptCreater();
    }

    @JavascriptInterface
    public void GPCJavaScriptBridge_JSToNative(String param) {
        // The page's raw message string goes unchanged to the core bridge, which does any parsing.
        jsBridge.GPCJavaScriptBridge_JSToNative(param);
    }

    public void checkGPCBridgeMeta() {
        LogUtils.d(TAG, "checkGPCBridgeMeta execute");
        // The result comes back through the callback; existJSBridgeV1 reflects only what this
        // callback stores.
        jsBridge.existMeta("gpc_jsbridge_v1", new GPCWebViewJavaScriptBridge.MetaTagValueCallback() {
            @Override
            public void onReceivedValue(String[] openWith) {
                // Both branches store openWith, so a null result resets existJSBridgeV1 to false.
                if (openWith != null) {
                    LogUtils.d(TAG, "existMetaBridge");
                    javascriptCreater.setMetaBridge(openWith);
                } else {
                    LogUtils.d(TAG, "not existMetaBridge");
                    javascriptCreater.setMetaBridge(openWith);
                }
            }
        });
    }

    @JavascriptInterface
    public void closeView() {
        LogUtils.i(TAG, "closeView(Javascript)");
        behaviour.closeView();
    }

    public boolean existJSBridgeV1() {
        return javascriptCreater.isExistGPCBridgeV1();
    }

    public Map<String, String> getJSBridgeInHeaders() {
        return jsBridge.getJavaScriptCore().getJavaScriptBridgeVersionInHeader();
    }

    public String getJSBridgeInQueries() {
        return jsBridge.getJavaScriptCore().getJavaScriptBridgeVersionInQueries();
    }

    public String getJSBridgeInUserAgent() {
        return jsBridge.getJavaScriptCore().getJavaScriptBridgeVersionInUserAgent();
    }

    public Map<String, String> getJSBridgeVersion() {
        return jsBridge.getJavaScriptCore().getJavaScriptBridgeVersion();
    }

    public String getJSNameSpace() {
        return jsBridge.getNameSpace();
    }

    public void goBack() {
        // loadUrl receives the generated script string rather than a page address, so the page
        // handles the back step itself.
        webView.loadUrl(javascriptCreater.localHistoryGoBack());
    }

    public void onClose() {
        webView.loadUrl(javascriptCreater.disappear());

    }

    public void onDestroy() {
        // Releases the bridge; the handler should not be used after this.
        jsBridge.onDestroy();
    }

    public void onKeyboardVisible(boolean isShow, int keyboardHeight) {
        // Only keyboardHeight reaches the page; the visibility flag is not passed on.
        webView.loadUrl(javascriptCreater.displayHeight(keyboardHeight));
    }

    @JavascriptInterface
    public void openNativeWeb(String url) {
        LogUtils.i(TAG, "web(Javascript) url:$url");
        // Opens the given url in a separate native web view screen via WebViewUtils.
        WebViewUtils.showURL(activity, url);
    }

    public void scrollToTop() {
        webView.loadUrl(javascriptCreater.webViewScrollToTop());
    }

    public void sendCloseButtonDefaultBehaviourResponser() {
        // Static call, so it acts on the common bridge class and not on the instance created in
        // initJSBridge.
        GPCJavaScriptCommonBridge.sendCloseButtonDefaultBehaviourResponser();
    }

    @JavascriptInterface
    public void sendMail(String to, String subject, String body, String mineType) {
        LogUtils.i(TAG, "sendMail(Javascript) ");
        EmailUtils.sendEmailWithAllApps(activity, to, subject, body);
    }

    @JavascriptInterface
    public void setNavBarBackButton(boolean isEnable) {
        LogUtils.i(TAG, "setNavBarBackButton(Javascript) " + isEnable);
        behaviour.setNavBarBackButton(isEnable);
    }

    @JavascriptInterface
    public void setNavBarBackGround(String hex) {
        LogUtils.i(TAG, "setNavBarBackGround:" + hex);
        behaviour.setNavBarBackground(hex);
    }

    @JavascriptInterface
    public void setNavBarButtonStyle(String style) {
        LogUtils.i(TAG, "setNavBarButtonStyle: " + style);
        behaviour.setNavBarButtonStyle(style);
    }

    @JavascriptInterface
    public void setNavBarCloseButton(boolean isEable) {
        LogUtils.i(TAG, "setNavBarCloseButton(Javascript)");
        behaviour.setNavBarCloseButton(isEable);
    }

    @JavascriptInterface
    public void setTitle(String title) {
        LogUtils.i(TAG, "setTitle(Javascript)" + title);
        behaviour.setTitle(title);
    }

    @JavascriptInterface
    public void setTitleColor(String hex) {
        LogUtils.i(TAG, "setTitleColor:" + hex);
        behaviour.setTitleColor(hex);
    }

    @JavascriptInterface
    public void share(String subject, String message, String title, String image) {
        LogUtils.i(TAG, "share(Javascript)");
        ShareUtils.share(activity, subject, message, title);
    }

    @JavascriptInterface
    public void showWebErrorPage() {
        LogUtils.i(TAG, "showWebErrorPage");
        behaviour.showWebErrorPage();
    }
}
