/*
 * Shows one image full screen from a URI string passed in the launching intent's extras. The base
 * context is localised before creation, and labels come from GPCI18NHelper. onCreate() binds the
 * views, initialises the image loader and reads the URI, then play() hands it to the PhotoPreview
 * view. Both the back and OK buttons simply finish the activity.
 */
package com.garbelix.photoselector.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.photoselector.util.ImageLoaderHelper;
import com.garbelix.sdk.utils.common.LanguageUtils;
import com.photoselectorforts.R;

/**
 * 照片预览Activity
 *
 */
public class PhotoPreviewActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "PhotoPreviewActivity";
    private RelativeLayout layoutTop;
    private ImageView btnBack;
    private TextView tvPercent;
    /**
     * Stays null when the intent carries no non-empty "PlayUri" extra, and play() then shows
     * nothing.
     */
    protected Uri playUri;
    private PhotoPreview photoPreview;
    private Button select;

    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            // The base context is wrapped with the current I18N locale so layout strings match
            // GPCI18NHelper; if that fails the activity starts with the unwrapped context.
            super.attachBaseContext(LanguageUtils.attachLanguages(newBase, GPCI18NHelper.getLocaleByCurrentI18NItem()));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏窗口title, 在setContentView()之前调用,不然APP可能会崩溃
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 显示布局
        setContentView(R.layout.ops_a_activity_ts_photopreview);

        layoutTop = findViewById(R.id.layout_top_app);
        btnBack = findViewById(R.id.btn_back_app);
        findViewById(R.id.btn_back_root).setOnClickListener(this);
        select = findViewById(R.id.bt_select);
        // The button text is set from GPCI18NHelper at runtime instead of coming from the layout.
        select.setText(GPCI18NHelper.getString("ops_a_ok"));
        tvPercent = findViewById(R.id.tv_percent_app);
        photoPreview = findViewById(R.id.view_photo_preview);

        // 隐藏百分比显示
        tvPercent.setVisibility(View.GONE);

        // 设置按钮监听
        select.setOnClickListener(this);

        // 初始化ImageLoader
        ImageLoaderHelper.initImageLoader(this);

        // 从intent中获取要预览的图片Uri
        Bundle bd = getIntent().getExtras();//获得bundle
        if (bd != null) {
            // The extra is read as a string and parsed; an empty or missing value leaves playUri
            // unset rather than parsing an empty URI.
            String filePath = bd.getString("PlayUri");
            if (!TextUtils.isEmpty(filePath)) {
                playUri = Uri.parse(filePath);
            }

        }
        // Applies the fade-in enter animation, with 0 meaning no exit animation for the previous
        // activity.
        overridePendingTransition(
                R.anim.ops_a_activity_alpha_action_in,0);//activity动态切换效果 进入效果
        // 加载图片
        play();
    }

    /**
     * 加载预览图片
     */
    public void play() {
        // 判断是否有要预览的图片
        if (playUri != null) {
            // play() is public, so calling it again reloads whatever playUri currently holds.
            photoPreview.loadImage(playUri);
        }
    } // end for play()

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id, since this one listener is shared by the back area and
        // the OK button.
        int viewId = v.getId();

        // 点击返回按钮
        if (viewId == R.id.btn_back_root || viewId == R.id.bt_select) {
            // Back and OK both leave the preview; the picks stay as they were.
            finish();
        }

    } // end for onClick()

}
