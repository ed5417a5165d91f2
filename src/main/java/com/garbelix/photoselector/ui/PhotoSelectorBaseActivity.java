/*
 * Runs a screen for choosing photos, or photos and videos, from the device's media, with a grid of
 * items, a slide-up album list and a permission tip bar. onCreate reads the intent extras (pick
 * limit, preselected paths, item id, mode), builds the views, then calls the init() hook.
 * initPhotoData picks a domain by mode and asks it for recent media and for albums; results come
 * back through reccentListener and albumListener, which fill the grid and album adapters.
 * initPhotoData must run after initView, because those listeners use both adapters and the tip
 * bar. Check changes pass through onCheckedChanged, which enforces the size and count limits and
 * keeps the ordered selection, and results reach subclasses through the empty hook methods.
 */
package com.garbelix.photoselector.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.photoselector.base.BaseActivity;
import com.garbelix.photoselector.domain.MixedSelectorDomain;
import com.garbelix.photoselector.domain.PhotoSelectorDomain;
import com.garbelix.photoselector.domain.SelectorDomain;
import com.garbelix.photoselector.model.AlbumModel;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.util.AnimationUtil;
import com.garbelix.photoselector.util.BitmapManager;
import com.garbelix.photoselector.util.CommonUtils;
import com.garbelix.photoselector.util.InsetsHelper;
import com.garbelix.sdk.utils.common.LanguageUtils;
import com.photoselectorforts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择界面
 */
public class PhotoSelectorBaseActivity extends BaseActivity
        implements PhotoItem.onItemClickListener, PhotoItem.onPhotoItemCheckedListener, AdapterView.OnItemClickListener,
        View.OnClickListener {

    private static final String TAG = "PhotoSelectorActivity";

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes; PIC_MAX_SIZE_M holds the same limit in megabytes for
     * the toast text.
     */
    private static final long PIC_MAX_SIZE = 100 * 1024 * 1024;
    private static final long PIC_MAX_SIZE_M = 100;

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes; VIDEO_MAX_SIZE_M is the matching megabyte figure shown
     * to the user.
     */
    private static final long VIDEO_MAX_SIZE = 50 * 1024 * 1024;
    private static final long VIDEO_MAX_SIZE_M = 50;

    /**
     * select_paths：已选中的相片路径
     * TYPE类型：
     * 0 照片
     * 1 照片+视频
     * 2 照片+视频(降级)
     * 3 头像
     */
    public static final String ITEM_ID = "item_id";
    public static final String LIMIT_SELECT_COUNT = "limit_select_count";
    public static final String SELECTED_PHOTOS = "photos";
    /**
     * The initial 3 is always replaced in initData, by the extra or by its default of 9.
     */
    private int limitSelectCount = 3;
    public static final String SELECT_PATHS = "select_paths";
    /**
     * Filled from the SELECT_PATHS extra; isSelected compares grid items against these paths by
     * absolute file path.
     */
    private List<String> selectedPaths = new ArrayList<>();
    //挑选模式， 0 照片    1 照片+视频
    public final static String TYPE = "TYPE";
    /**
     * Only TYPE_MIXED selects the mixed domain and the photo-and-video tip text, and only
     * TYPE_AVATAR sets avatar mode; any other value, including null or "2", is handled as
     * photo-only.
     */
    public final static String TYPE_IMAGE = "0";
    public final static String TYPE_MIXED = "1";
    public final static String TYPE_MIXED_DEGRADATION = "2";
    public final static String TYPE_AVATAR = "3";
    private String itemId;
    /**
     * Its tag is set to true once the user taps the go-to-settings link, and reccentListener reads
     * that tag on the next load.
     */
    protected LinearLayout layoutAuthorizeTip;
    private TextView tvAuthorizeTip;
    private TextView tvGoAuthorize;
    private ImageView ivClose;
    private TextView tvTitle;
    private TextView tvTitleVb;

    /**
     * Single-pick mode: the OK button is hidden, the preview button does nothing, and tapping a
     * photo hands it straight to onPhotoSelected.
     */
    private boolean isTypeAvatar = false;
    private String type;
    private GridView gvPhotos;
    private ListView lvAlbum;

    private TextView tvAlbum;
    private TextView tvPreview;
    private TextView btnOk;
    private RelativeLayout layoutAlbum;

    /**
     * The checked items in the order they were checked; onCheckedChanged renumbers each item's
     * index to its 1-based position in this list.
     */
    private ArrayList<PhotoModel> selected;
    private PhotoSelectorAdapter photoAdapter;
    private AlbumAdapter albumAdapter;

    private SelectorDomain photoSelectorDomain;

    /**
     * Wraps the context in the locale chosen by the i18n helper; if that throws, the plain context
     * is used so the activity can still start.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            super.attachBaseContext(LanguageUtils.attachLanguages(newBase, GPCI18NHelper.getLocaleByCurrentI18NItem()));
        } catch (Exception e) {
            Log.e("PhotoSelectorActivity", String.valueOf(e.getMessage()));
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InsetsHelper.enableEdgeToEdge(getWindow());
        setContentView(R.layout.ops_a_activity_ts_photoselector_base);

        // initData must come first because initView reads type and isTypeAvatar; init() runs last
        // so subclasses find every view and adapter ready.
        initData();
        initView();
        init();
    }

    /**
     * Both queries share the same callbacks: getReccent delivers media to reccentListener, and
     * updateAlbum delivers the album list to albumListener.
     */
    protected void initPhotoData() {
        if (TYPE_MIXED.equals(type)) {
            photoSelectorDomain = new MixedSelectorDomain(getApplicationContext());
        } else {
            photoSelectorDomain = new PhotoSelectorDomain(getApplicationContext());
        }

        photoSelectorDomain.getReccent(reccentListener);
        photoSelectorDomain.updateAlbum(albumListener);
    }

    private void initData() {
        selected = new ArrayList<>();
        // Falls back to 9 when the caller passes no limit.
        limitSelectCount = getIntent().getIntExtra(LIMIT_SELECT_COUNT, 9);

        List<String> selects = getIntent().getStringArrayListExtra(SELECT_PATHS);
        if (selects != null) {
            selectedPaths.addAll(selects);
        }

        itemId = getIntent().getStringExtra(ITEM_ID);

        type = getIntent().getStringExtra(TYPE);
        if (TYPE_AVATAR.equals(type)) {
            isTypeAvatar = true;
        }
    }

    private void initView() {
        layoutAuthorizeTip = findViewById(R.id.layout_authorize_tip);
        tvAuthorizeTip = findViewById(R.id.tv_authorize_tip);
        tvGoAuthorize = findViewById(R.id.tv_go_authorize);
        tvGoAuthorize.setText(GPCI18NHelper.getString("ops_a_goto_setting"));
        tvGoAuthorize.setOnClickListener(this);

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        if (TYPE_MIXED.equals(type)) {
            tvAuthorizeTip.setText(GPCI18NHelper.getString("ops_a_allow_to_access_photos_and_videos"));
        } else {
            tvAuthorizeTip.setText(GPCI18NHelper.getString("ops_a_allow_to_access_photos"));
        }

        tvTitleVb = (TextView) findViewById(R.id.tv_title_vb);
        tvTitleVb.setText(GPCI18NHelper.getString("ops_a_common_back"));

        tvTitle = (TextView) findViewById(R.id.tv_title_lh);
        tvTitle.setText(GPCI18NHelper.getString("ops_a_recent_pictures"));

        gvPhotos = (GridView) findViewById(R.id.gv_photos_ar);
        lvAlbum = (ListView) findViewById(R.id.lv_ablum_ar);

        btnOk = (TextView) findViewById(R.id.btn_right_lh);
        btnOk.setText(GPCI18NHelper.getString("ops_a_ok"));
        tvAlbum = (TextView) findViewById(R.id.tv_album_ar);
        tvAlbum.setText(GPCI18NHelper.getString("ops_a_recent_pictures"));

        tvPreview = (TextView) findViewById(R.id.tv_preview_ar);
        tvPreview.setText(GPCI18NHelper.getString("ops_a_pic_preview"));
        layoutAlbum = (RelativeLayout) findViewById(R.id.layout_album_ar);

        // A tap on the album panel's own area closes it; taps on list rows go to
        // onItemClick(AdapterView...) instead.
        layoutAlbum.setOnClickListener(view -> {
            hideAlbum();
        });

        btnOk.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);
        tvPreview.setOnClickListener(this);

        // The adapter starts empty and is filled by reccentListener; this activity serves as both
        // its click and check listener, and the final flag is false only in avatar mode.
        photoAdapter = new PhotoSelectorAdapter(getApplicationContext(), new ArrayList<PhotoModel>(), CommonUtils.getWidthPixels(this), this, this, !isTypeAvatar);
        gvPhotos.setAdapter(photoAdapter);

        albumAdapter = new AlbumAdapter(getApplicationContext(), new ArrayList<AlbumModel>());
        lvAlbum.setAdapter(albumAdapter);
        lvAlbum.setOnItemClickListener(this);

        findViewById(R.id.bv_back_lh).setOnClickListener(this);

        // The casts require these drawable resources to be ripple drawables; any other drawable
        // type throws ClassCastException here.
        RippleDrawable confirmBtnDrawable = (RippleDrawable) ContextCompat.getDrawable(this, R.drawable.ops_a_btn_green_ripple_radius_4);
        btnOk.setBackground(confirmBtnDrawable);
        RippleDrawable backBtnDrawable = (RippleDrawable) ContextCompat.getDrawable(this, R.drawable.ops_a_btn_black_ripple);
        findViewById(R.id.bv_back_lh).setBackground(backBtnDrawable);

        RippleDrawable closeAuthorizeDrawable = (RippleDrawable) ContextCompat.getDrawable(this, R.drawable.ops_a_bg_ripple_gray_bg_white);
        ivClose.setBackground(closeAuthorizeDrawable);
        RippleDrawable goAuthorizeDrawable = (RippleDrawable) ContextCompat.getDrawable(this, R.drawable.ops_a_bg_ripple_gray_bg_white);
        tvGoAuthorize.setBackground(goAuthorizeDrawable);

        // Avatar mode has no confirm step, because a single tap already delivers the photo.
        if (isTypeAvatar) {
            btnOk.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_lh) {
            onPhotoSelectFinish(selected);
        } else if (v.getId() == R.id.tv_album_ar) {
            album();
        } else if (v.getId() == R.id.tv_preview_ar) {
            if (!isTypeAvatar) {
                preview();
            }
        } else if (v.getId() == R.id.bv_back_lh) {
            // The bitmap cache is released before the cancel hook runs, and the same order is used
            // in handleOnBackPressed.
            BitmapManager.preRelease();
            onPhotoSelectCancel();
        } else if (v.getId() == R.id.iv_close) {
            hideAuthorizeTip();
        } else if (v.getId() == R.id.tv_go_authorize) {
            // Marks that the user went to grant access, so that a later load with a different item
            // count hides the tip.
            layoutAuthorizeTip.setTag(true);
            gotoAuthorize(v, type);
        }
    }

    private void preview() {
        Bundle bundle = new Bundle();
        // The live selection list goes into the bundle as a Serializable, so every PhotoModel in
        // it must be serializable at runtime.
        bundle.putSerializable(SELECTED_PHOTOS, selected);
        CommonUtils.launchActivity(this, MixedPreviewActivity.class, bundle);
    }

    private void album() {
        if (layoutAlbum.getVisibility() == View.GONE) {
            popAlbum();
        } else {
            hideAlbum();
        }
    }

    private void popAlbum() {
        layoutAlbum.setVisibility(View.VISIBLE);
        AnimationUtil animationUtil = new AnimationUtil(getApplicationContext(), R.anim.ops_a_translate_up_current);
        animationUtil.setLinearInterpolator().startAnimation(layoutAlbum);
    }

    /**
     * Starts the slide-down animation and sets the panel to GONE straight away.
     */
    private void hideAlbum() {
        AnimationUtil animationUtil = new AnimationUtil(getApplicationContext(), R.anim.ops_a_translate_down);
        animationUtil.setLinearInterpolator().startAnimation(layoutAlbum);
        layoutAlbum.setVisibility(View.GONE);
    }

    /**
     * Runs after every grid load, so picks made in one album or load do not carry over to the next
     * list.
     */
    protected void reset() {
        selected.clear();
        tvPreview.setText(GPCI18NHelper.getString("ops_a_pic_preview"));
        tvPreview.setEnabled(false);
    }

    @Override
    public void onItemClick(int position) {
        // Videos always open VideoPreviewActivity. Photos go to onPhotoSelected in avatar mode and
        // to PhotoPreviewActivity otherwise. Both previews receive the item URI string under the
        // "PlayUri" key.
        PhotoModel photoModel = (PhotoModel) photoAdapter.getItem(position);
        if ("video".equals(photoModel.getType())) {
            Bundle mBundle = new Bundle();
            String openFileLocalPath = Uri.parse(photoModel.getUri()).toString();
            mBundle.putString("PlayUri", openFileLocalPath);
            CommonUtils.launchActivity(this, VideoPreviewActivity.class, mBundle);
        } else {
            if (isTypeAvatar) {
                onPhotoSelected(photoModel);
            } else {
                Bundle mBundle = new Bundle();
                String openFileLocalPath = Uri.parse(photoModel.getUri()).toString();
                mBundle.putString("PlayUri", openFileLocalPath);
                CommonUtils.launchActivity(this, PhotoPreviewActivity.class, mBundle);
            }
        }
    }

    /**
     * Linear scan over the preselected paths; TextUtils.equals treats two nulls as equal and a
     * null against a non-null as unequal.
     */
    private boolean isSelected(PhotoModel photoModel) {
        for (String path : selectedPaths) {
            if (TextUtils.equals(path, photoModel.getAbsoluteFileSystemPath())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Size caps use >=, so a video of exactly 52,428,800 bytes is refused. In each refusal the
     * item is unchecked and the grid is redrawn to undo the tick.
     */
    @Override
    public void onCheckedChanged(PhotoModel photoModel, CompoundButton buttonView, boolean isChecked) {
        //检查文件大小限制
        if ("video".equals(photoModel.getType())) {
            if (photoModel.getSize() >= VIDEO_MAX_SIZE) {
                Toast.makeText(this, GPCI18NHelper.getString("ops_a_send_file_error_for_too_large", VIDEO_MAX_SIZE_M), Toast.LENGTH_LONG).show();
                photoModel.setChecked(false);
                photoAdapter.notifyDataSetChanged();
                return;
            }
        } else {
            if (photoModel.getSize() >= PIC_MAX_SIZE) {
                Toast.makeText(this, GPCI18NHelper.getString("ops_a_send_file_error_for_too_large", PIC_MAX_SIZE_M), Toast.LENGTH_LONG).show();
                photoModel.setChecked(false);
                photoAdapter.notifyDataSetChanged();
                return;
            }
        }

        // The flag is set before the count check, and the count check sets it back to false if the
        // limit is already reached.
        photoModel.setChecked(isChecked);
        Log.i(TAG, "isSelected:"+isSelected(photoModel));
        Log.i(TAG, "selected.size():"+selected.size());
        Log.i(TAG, "limitSelectCount:"+limitSelectCount);

        // Example with limit 3: when 3 items are picked, checking a fourth shows the toast and
        // reverts it. Unchecking one of the three passes here because isChecked is false.
        if (selected.size() == limitSelectCount && isChecked) {
            Toast.makeText(this, GPCI18NHelper.getString("ops_a_limit_select_by_count", limitSelectCount), Toast.LENGTH_LONG).show();
            photoAdapter.limitSelect();
            photoModel.setChecked(false);
            photoAdapter.notifyDataSetChanged();
            return;
        }

        photoAdapter.enableSelect();
        if (isChecked) {
            // Guards against adding the same model twice if a checked event repeats.
            if (!selected.contains(photoModel))
                selected.add(photoModel);
            tvPreview.setEnabled(true);
        } else {
            selected.remove(photoModel);
        }
        // Renumbers after every change. For example, unchecking B from [A, B, C] leaves [A, C]
        // with indexes 1 and 2.
        int index = 1;
        for (PhotoModel item : selected) {
            Log.i(TAG, "item path:"+item.getAbsoluteFileSystemPath());
            Log.i(TAG, "index:"+index);
            item.setIndex(index);
            index++;
        }

        // Re-applies the limit after the change, because enableSelect above unlocked the grid
        // unconditionally.
        if (selected.size() >= limitSelectCount) {
            photoAdapter.limitSelect();
        } else {
            photoAdapter.enableSelect();
        }

        photoAdapter.notifyDataSetChanged();
        tvPreview.setText(GPCI18NHelper.getString("ops_a_pic_preview"));

        if (selected.isEmpty()) {
            tvPreview.setEnabled(false);
            tvPreview.setText(GPCI18NHelper.getString("ops_a_pic_preview"));
        }
    }

    /**
     * Returns true after only closing an open album panel; otherwise it releases bitmaps, calls
     * the cancel hook and returns false.
     */
    @Override
    protected boolean handleOnBackPressed() {
        if (layoutAlbum.getVisibility() == View.VISIBLE) {
            hideAlbum();
            return true;
        }
        BitmapManager.preRelease();
        onPhotoSelectCancel();
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the tapped row ends up checked; every other row is cleared in the loop.
        AlbumModel albumModel = (AlbumModel) parent.getItemAtPosition(position);

        for (int i = 0; i < parent.getCount(); i++) {
            AlbumModel model = (AlbumModel) parent.getItemAtPosition(i);
            if (i == position) {
                model.setCheck(true);
            } else {
                model.setCheck(false);
            }
        }

        albumAdapter.notifyDataSetChanged();
        hideAlbum();
        tvAlbum.setText(albumModel.getName());
        tvTitle.setText(albumModel.getName());

        // An album whose name equals the localized recent-pictures text reloads recent media; any
        // other name queries that album. Both results go to reccentListener.
        if (TextUtils.equals(albumModel.getName(), GPCI18NHelper.getString("ops_a_recent_pictures"))) {
            photoSelectorDomain.getReccent(reccentListener);
        } else {
            photoSelectorDomain.getAlbum(albumModel.getName(), reccentListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap cache after the framework's own teardown.
        BitmapManager.release();
    }

    /**
     * Hook that runs at the end of onCreate, after the views and adapters exist.
     */
    protected void init() {

    }

    /**
     * Called with the current mode from the go-to-settings link, after the tip has been tagged.
     */
    public void gotoAuthorize(View view, String type) {
        //子类重写跳转方法
    }

    /**
     * Does nothing if the tip is absent or already showing. On the next layout pass it moves the
     * bar down by its measured height, then animates translationY back to 0 over 500 ms, so the
     * bar slides up into place. The listener removes itself, so the animation runs once per call.
     */
    public void showAuthorizeTip() {
        if (layoutAuthorizeTip == null) {
            return;
        }

        if (layoutAuthorizeTip.getVisibility() == View.VISIBLE) {
            return;
        }

        layoutAuthorizeTip.setVisibility(View.VISIBLE);
        tvTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //将监听从tvTitle上移除
                tvTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutAuthorizeTip.setTranslationY(layoutAuthorizeTip.getMeasuredHeight());

                ObjectAnimator animator = ObjectAnimator
                        .ofFloat(layoutAuthorizeTip, "translationY", 0);
                //设置动画时间
                animator.setDuration(500);
                //要执行动画，不要忘记
                animator.start();
            }
        });
    }

    /**
     * Slides the bar down by its own height over 500 ms and sets it to GONE only when the
     * animation ends; showAuthorizeTip resets the offset before the next slide-in.
     */
    public void hideAuthorizeTip() {
        if (layoutAuthorizeTip == null) {
            return;
        }

        if (layoutAuthorizeTip.getVisibility() == View.GONE) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator
                .ofFloat(layoutAuthorizeTip, "translationY", layoutAuthorizeTip.getHeight());
        //设置动画时间
        animator.setDuration(500);
        //监听整个动画过程
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layoutAuthorizeTip.setVisibility(View.GONE);
            }
        });
        //要执行动画，不要忘记
        animator.start();
    }

    /**
     * Receives the activity's own selection list, the same object the field refers to.
     */
    protected void onPhotoSelectFinish(ArrayList<PhotoModel> selected) {
        //子类重载
    }

    /**
     * Reached only in avatar mode, from a photo tap.
     */
    protected void onPhotoSelected(PhotoModel photoModel) {
        //子类重载
    }

    /**
     * Reached from the back button and from handleOnBackPressed, in both cases after the bitmap
     * release.
     */
    protected void onPhotoSelectCancel() {
        //子类重载
    }

    private PhotoSelectorActivity.OnLocalAlbumListener albumListener = new PhotoSelectorActivity.OnLocalAlbumListener() {
        @Override
        public void onAlbumLoaded(List<AlbumModel> albums) {
            albumAdapter.update(albums);
        }
    };

    /**
     * When the new item count differs from the grid's count and the tip was tagged, the tip is
     * hidden. For example, 0 items before access is granted and 20 after gives a differing count.
     * The grid is then replaced and the selection reset.
     */
    private PhotoSelectorActivity.OnLocalReccentListener reccentListener = new PhotoSelectorActivity.OnLocalReccentListener() {
        @Override
        public void onPhotoLoaded(List<PhotoModel> photos) {
            if (photos.size() != photoAdapter.getCount()) {
                // 数量变化且已前往授权时，隐藏授权提示
                if (layoutAuthorizeTip.getTag() != null) {
                    hideAuthorizeTip();
                }
            }

            photoAdapter.update(photos);
            reset();
        }
    };
}
