/*
 * A dialog that loads one URL in a JavaScript-enabled WebView, with a progress bar and a tappable
 * close area. Callers set the URL and close-icon options before show, because onCreate reads them
 * once when the dialog is first shown. Links stay inside the view, while iggsdk-scheme links are
 * intercepted, and one of them closes the dialog. Every dismissal, whether from the close area,
 * the back key when cancelable, an in-page link or an outside dismiss call, is reported through
 * IGGWebViewerListener.onClose.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvitia.sdk.R;
import com.syvitia.sdk.utils.common.WebViewClientRecordException;
import com.syvitia.util.LogUtils;

public class IGGWebViewer extends Dialog implements View.OnClickListener {
    private static final String TAG = "IGGWebViewer";

    public interface IGGWebViewerListener{
        void onClose();
    }

    private RelativeLayout backLayout;
    private ImageView closeIcon;
    private ProgressBar progressBar;
    private WebView webView;

    private IGGWebViewerListener listener;

    private String url;

    /**
     * Passed straight to View.setVisibility on the close area, so it takes VISIBLE, INVISIBLE or
     * GONE.
     */
    private int closeIconVisible = View.VISIBLE;

    private int closeIconResId = R.drawable.iggsdk_a_core_webviewer_close;

    public IGGWebViewer(@NonNull Context context) {
        super(context);
    }

    public IGGWebViewer(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected IGGWebViewer(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.iggsdk_a_core_web_viewer);

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        closeIcon = (ImageView) findViewById(R.id.iv_back);
        progressBar = (ProgressBar) findViewById(R.id.pb_web_content_load_progress);
        webView = (WebView) findViewById(R.id.wv_auth_content);

        // Visibility applies to the whole tappable layout, so GONE removes the close action, not
        // just the icon.
        backLayout.setVisibility(closeIconVisible);
        closeIcon.setBackgroundResource(closeIconResId);

        backLayout.setOnClickListener(this);

        //设定网页支持js
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClientRecordException(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String uri) {
                //解析
                Uri url = Uri.parse(uri);

                if (url.getScheme().equals("iggsdk")) {
                    if (url.getAuthority().equals("account.emailauthentication")) {
                        String action = url.getPath();
                        action = action.replace("/", "");
                        if (action.equals("close_actived_dialog")) {
                            dismiss();
                        }
                    }

                    return true;
                }

                // Every non-iggsdk link is loaded in this same WebView rather than handed to
                // another app.
                view.loadUrl(uri);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value, such as the next page's first update,
                // shows it again before setting the value.
                if (newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                }else {
                    if (progressBar.getVisibility() == View.GONE){
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Registered here so every dismissal path, including the manager's close calls and the
        // in-page close link, reaches the listener.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null){
                    listener.onClose();
                }
            }
        });

        // Loaded last so the clients set above already handle the first page's links and progress;
        // url must be set before show.
        webView.loadUrl(url);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_back){
            dismiss();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIGGWebViewerListener(IGGWebViewerListener listener){
        this.listener = listener;
    }

    public void setCloseIconVisible(int closeIconVisible) {
        this.closeIconVisible = closeIconVisible;
    }

    public void setCloseIconResId(int closeIconResId) {
        try{
            // Resolving the drawable first checks the id: an unknown id such as 0 throws and is
            // logged, and the previous or default icon is kept.
            this.getContext().getResources().getDrawable(closeIconResId);

            this.closeIconResId = closeIconResId;
        }catch (Exception e){
            LogUtils.e(TAG,"",e);
            //Ignore
        }
    }
}
