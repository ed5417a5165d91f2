/*
 * Shows a full-screen dialog that hosts a web view opening the passport service's
 * device-management page. Callers set the appearance, then call show with the SSO token, extra
 * parameter and game id. onCreate then builds the web view and applies any appearance overrides.
 * It loads the page with version and family headers, using a URL that carries the token, game id
 * and guest device id.
 */
package com.garbelix.sdk.account.devices.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garbelix.sdk.GPCWebViewLayout;
import com.garbelix.sdk.account.devices.manager.bean.GPCLoginedDevicesManagerAppearance;
import com.garbelix.sdk.misc.R;
import com.garbelix.sdk.utils.common.webview.CommonWebViewLayout;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.InsetsHelper;

import java.util.HashMap;
import java.util.Map;

public class LoginedDevicesManagerPanel extends Dialog {

    public static final String TAG = "DevicesManagerPanel";
    public CommonWebViewLayout webViewLayout;
    public GPCLoginedDevicesManagerAppearance appearance;
    public String gameId;

    public String ssoToken;

    public String extraParam;
    public RelativeLayout rootLayout;

    /**
     * The context must be an Activity, because it is cast to one and becomes the owner activity
     * that onCreate passes to the web view layout.
     */
    public LoginedDevicesManagerPanel(Context context) {
        super(context, R.style.FullScreenDialogTheme);

        this.setOwnerActivity((Activity) context);
    }

    public LoginedDevicesManagerPanel(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public LoginedDevicesManagerPanel(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gpc_a_core_login_devices_manager_panel);
        rootLayout = findViewById(R.id.rl_content_root);
        InsetsHelper.enableEdgeToEdge(getWindow());

        webViewLayout = new CommonWebViewLayout(getOwnerActivity());
        rootLayout.addView(webViewLayout);
        // Closing the page dismisses the dialog, and any link the page navigates to is loaded in
        // the same web view.
        webViewLayout.setWebViewState(new GPCWebViewLayout.WebViewState() {
            @Override
            public void closeButtonClickListener() {
                dismiss();
            }

            @Override
            public void shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            }
        });

        // Appearance is read here, so setAppearance must be called before the dialog is first
        // shown for it to take effect.
        GPCLoginedDevicesManagerAppearance appearance = this.appearance;
        if (appearance != null) {
            // Icon values of zero or less are ignored and no icon override is applied.
            if (appearance.getBackBtnIcon() > 0) {
                webViewLayout.setBackBtnIcon(this.appearance.getBackBtnIcon());
            }

            if (appearance.getCloseBtnIcon() > 0) {
                webViewLayout.setCloseBtnIcon(this.appearance.getCloseBtnIcon());
            }

            // Only a non-empty value starting with '#', such as "#1A1A1A", is passed on; any other
            // value is ignored.
            if (!TextUtils.isEmpty(appearance.getHeaderBackgroundColor()) && appearance.getHeaderBackgroundColor().startsWith("#")) {
                webViewLayout.setHeaderViewBackgroundColor(this.appearance.getHeaderBackgroundColor());
            }
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("x-gpc-ver", "1.0");
        headers.put("x-gpc-family", ModulesManager.getLocalConfigManager().getIdAlias());
        String managerUrl = ModulesManager.getLocalConfigManager().getWebUrl("passport").URL() + "/game/device/entry";
        webViewLayout.loadUrl(buildDeviceUrl(managerUrl), headers);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setAppearance(GPCLoginedDevicesManagerAppearance appearance) {
        this.appearance = appearance;
    }

    /**
     * Stores the values that buildDeviceUrl reads before show triggers onCreate, which builds and
     * loads the page URL.
     */
    public void show(String ssoToken, String extraParam, String gameId) {
        this.ssoToken = ssoToken;
        this.extraParam = extraParam;
        this.gameId = gameId;
        show();
    }

    /**
     * Appends the query parameters through Uri.Builder, which encodes them. For example, ssoToken
     * "abc" and gameId "7" yield "…/entry?sso_token=abc&gpc_game_id=7&gpc_udid=" followed by the
     * guest device id.
     */
    public final String buildDeviceUrl(String url) {
        String udid = ModulesManager.dataCenterModule().getGuestDeviceId();
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        // sso_token
        uriBuilder.appendQueryParameter("sso_token", ssoToken);
        // game_id
        uriBuilder.appendQueryParameter("gpc_game_id", gameId);
        // udid
        uriBuilder.appendQueryParameter("gpc_udid", udid);
        Uri devicesManagerUri = uriBuilder.build();
        return devicesManagerUri.toString();
    }
}
