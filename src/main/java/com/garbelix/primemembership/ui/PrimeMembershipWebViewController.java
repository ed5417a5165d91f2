/*
 * Opens the prime membership page in a web activity. showPanel packs the back icon, exit icon,
 * header colour and payload into Intent extras and starts this activity. homepage and reLoad both
 * route to load, which builds the page URL through APIHelperKt.primeMembership and loads it with
 * the common headers. When a compat proxy is registered, the game id, user id and a web SSO token
 * from it go into the URL; otherwise all three are empty strings. Keyboard changes are passed on
 * to the page's JS handler with the IME height.
 */
package com.garbelix.primemembership.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garbelix.operations.base.BaseWebActivity;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.operations.utils.CookieHelperKt;
import com.syvitia.tsh.utils.KeyboardVisibilityListener;
import com.garbelix.util.LogUtils;
import java.io.Serializable;
import java.util.Map;

public class PrimeMembershipWebViewController extends BaseWebActivity implements View.OnClickListener, KeyboardVisibilityListener {
    private static final String TAG = "PrimeMembershipWebViewController";

    @Override
    public String getSessionName() {
        return CookieHelperKt.getPRIME_MEMBERSHIP_SESSION();
    }

    /**
     * The payload map is cast to Serializable, so callers must pass a serializable map such as
     * HashMap or the cast throws ClassCastException before the activity starts.
     */
    public static void showPanel(Activity activity, int backBtnIcon, int exitBtnIcon, String headerBackgroundColor,
                                 Map<String, String> payload){
        Intent moveToPage = new Intent();
        moveToPage.setClass(activity, PrimeMembershipWebViewController.class);
        moveToPage.putExtra("BACK_BTN_ICON", backBtnIcon);
        moveToPage.putExtra("EXIT_BTN_ICON", exitBtnIcon);
        moveToPage.putExtra("HEADER_BACKGROUND_COLOR", headerBackgroundColor);
        moveToPage.putExtra("KEY_PAYLOAD", (Serializable) payload);
        activity.startActivity(moveToPage);
    }

    @Override
    public void homepage(){
        load();
    }

    @Override
    public void load(){
        // Without a proxy the page still opens, but with empty game id, user id and token; nothing
        // loads if the web view is gone.
        if(CompatProxyManager.sharedInstance().getProxy() == null){
            LogUtils.e(TAG, "CompactProxy is null, Please set Proxy!");
            if(getWebView() != null){
                String url = APIHelperKt.primeMembership(PrimeMembershipWebViewController.this, "","", "");
                getWebView().loadUrl(getProcessingURL(url), getCommonHeaders());
            }
        }else{
            final OperationsCompatProxy proxy = CompatProxyManager.sharedInstance().getProxy();
            // The token arrives through a callback that may run off the main thread, so the URL is
            // built and loaded inside runOnUiThread, because WebView calls must run on the UI
            // thread.
            proxy.getSSOTokenForWeb(new OperationsCompatProxy.GetWebSSOTokenListener() {
                @Override
                public void onComplete(String message, String token) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String resultToken = token;
                            // TextUtils.isEmpty covers both null and "", so a failed token lookup
                            // is normalised to "" and the page still loads, just without a token.
                            if(TextUtils.isEmpty(resultToken)){
                                LogUtils.e(TAG, "get web sso token error."+ message);
                                resultToken = "";
                            }

                            String gameId = proxy.getGameId();
                            String userId = proxy.getUserId();
                            String url = APIHelperKt.primeMembership(PrimeMembershipWebViewController.this, gameId, userId, resultToken);
                            if(getWebView() != null){
                                getWebView().loadUrl(getProcessingURL(url), getCommonHeaders());
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void reLoad(){
        load();
    }

    @Override
    public boolean canGoBack(){
        return false;
    }

    @Override
    public String getModuleName() {
        return "PRIME_MEMBERSHIP";
    }

    @Override
    public void onVisibilityChanged(boolean keyboardVisible, int rootViewHeight, int imeHeight) {
        getJsHandler().onKeyboardVisible(keyboardVisible, imeHeight);
    }
}
