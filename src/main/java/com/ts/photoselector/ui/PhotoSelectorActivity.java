/*
 * Lets the user pick device photos, up to a limit, from a grid. The user can switch albums from a
 * slide-up list, preview the picks and return them to the caller. onCreate reads the limit, the
 * preselected paths and an item id from the intent, wires the views to PhotoSelectorAdapter and
 * AlbumAdapter, and asks PhotoSelectorDomain for the recent photos and the album list, whose
 * results arrive through the two listener fields. Checkbox changes land in onCheckedChanged, which
 * keeps the ordered selected list, renumbers it and toggles the adapter's limit flag. Every photo
 * load replaces the grid and clears the selection through reset, and ok returns the selection with
 * the item id echoed back.
 */
package com.ts.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelix.photoselector.domain.PhotoSelectorDomain;
import com.garbelix.photoselector.model.AlbumModel;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.AlbumAdapter;
import com.garbelix.photoselector.ui.MixedPreviewActivity;
import com.garbelix.photoselector.ui.PhotoItem;
import com.garbelix.photoselector.ui.PhotoPreviewActivity;
import com.garbelix.photoselector.util.AnimationUtil;
import com.garbelix.photoselector.util.CommonUtils;
import com.photoselectorforts.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorActivity extends Activity implements PhotoItem.onItemClickListener, PhotoItem.onPhotoItemCheckedListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "PhotoSelectorActivity";
    /**
     * These are the intent and result extra keys. SELECTED_PHOTOS also keys the list handed to
     * MixedPreviewActivity.
     */
    public static final String SELECTED_PHOTOS= "photos";
    public static final String LIMIT_SELECT_COUNT= "limit_select_count";
    public static final String SELECT_PATHS= "select_paths";
    public static final String ITEM_ID= "item_id";

    private TextView tvTitle;
    private Button btnOk;

    private TextView tvPreview;
    private TextView tvAlbum;
    private RelativeLayout layoutAlbum;

    private PhotoSelectorDomain photoSelectorDomain;

    private AlbumAdapter albumAdapter;
    private PhotoSelectorAdapter photoAdapter;


    /**
     * Photos checked in this session, in the order they were checked; a photo's position here plus
     * one is the number drawn on its tile, and this list is what ok returns and priview shows.
     */
    private ArrayList<PhotoModel> selected;

    private GridView gvPhotos;
    private ListView lvAblum;

    /**
     * Maximum number of photos that may be checked; onCreate overwrites it from the intent, using
     * 9 when the extra is absent.
     */
    private int limitSelectCount =3;
    /**
     * Paths supplied by the caller through SELECT_PATHS; isSelected is their only reader.
     */
    private List<String> selectedPaths =new ArrayList<>();

    /**
     * Caller value received under ITEM_ID and returned unchanged with the result; null when the
     * caller gave none.
     */
    private String itemId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ts_photoselector);

        photoSelectorDomain =new PhotoSelectorDomain(getApplicationContext());
        selected = new ArrayList<>();

        limitSelectCount = getIntent().getIntExtra(LIMIT_SELECT_COUNT,9);
        ArrayList<String> listExtra = getIntent().getStringArrayListExtra(SELECT_PATHS);
        if(listExtra!=null)
            selectedPaths.addAll(listExtra);
        itemId = getIntent().getStringExtra(ITEM_ID);

        tvTitle = (TextView)findViewById(R.id.tv_title_lh);
        gvPhotos = (GridView) findViewById(R.id.gv_photos_ar);
        lvAblum = (ListView)findViewById(R.id.lv_ablum_ar);
        btnOk = (Button) findViewById(R.id.btn_right_lh);

        tvAlbum = (TextView)findViewById(R.id.tv_album_ar);
        tvPreview = (TextView)findViewById(R.id.tv_preview_ar);
        layoutAlbum = (RelativeLayout) findViewById(R.id.layout_album_ar);

        btnOk.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);
        tvPreview.setOnClickListener(this);

        // The activity acts as both the checkbox listener and the tap callback; the grid starts
        // empty until the recent photos arrive.
        photoAdapter = new PhotoSelectorAdapter(getApplicationContext(), new ArrayList<PhotoModel>(), CommonUtils.getWidthPixels(this),this,this);
        gvPhotos.setAdapter(photoAdapter);

        albumAdapter = new AlbumAdapter(getApplicationContext(), new ArrayList<AlbumModel>());
        lvAblum.setAdapter(albumAdapter);
        lvAblum.setOnItemClickListener(this);

        this.findViewById(R.id.bv_back_lh).setOnClickListener(this);

        // Both loads report back through the listener fields below: recent photos fill the grid
        // and albums fill the slide-up list.
        photoSelectorDomain.getReccent(reccentListener);

        photoSelectorDomain.updateAlbum(albumListener);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_right_lh){
            ok();
        } else if(v.getId() == R.id.tv_album_ar){
            album();
        } else if(v.getId() == R.id.tv_preview_ar){
            priview();
        } else if(v.getId() == R.id.bv_back_lh){
            finish();
        }
    }

    /**
     * With nothing checked, cancels with no data; otherwise returns RESULT_OK with the selected
     * list under SELECTED_PHOTOS and the item id under ITEM_ID. It closes the activity in either
     * case.
     */
    private void ok(){
        if (selected.isEmpty()){
            setResult(Activity.RESULT_CANCELED);
        }else{
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(SELECTED_PHOTOS, selected);
            bundle.putString(ITEM_ID,itemId);
            data.putExtras(bundle);
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }
    /**
     * reset and onCheckedChanged disable the preview label while the selection is empty, so this
     * is normally reached with at least one photo chosen.
     */
    private void priview(){
        Bundle bundle = new Bundle();
        bundle.putSerializable(SELECTED_PHOTOS, selected);
        CommonUtils.launchActivity(PhotoSelectorActivity.this, MixedPreviewActivity.class, bundle);
    }

    /**
     * GONE is treated as the closed state of the album panel; any other visibility counts as open.
     */
    private void album(){
        if (layoutAlbum.getVisibility() == View.GONE) {
            popAlbum();
        } else {
            hideAlbum();
        }
    }

    private void popAlbum() {
        layoutAlbum.setVisibility(View.VISIBLE);
        AnimationUtil animationUtil = new AnimationUtil(getApplicationContext(), R.anim.translate_up_current);
        animationUtil.setLinearInterpolator().startAnimation(layoutAlbum);
    }

    private void hideAlbum() {
        AnimationUtil animationUtil = new AnimationUtil(getApplicationContext(), R.anim.translate_down);
        animationUtil.setLinearInterpolator().startAnimation(layoutAlbum);
        layoutAlbum.setVisibility(View.GONE);
    }

    /**
     * Runs after every photo load, so switching albums discards the earlier picks and returns the
     * preview label to its plain, disabled state.
     */
    private void reset() {
        selected.clear();
        tvPreview.setText("预览");
        tvPreview.setEnabled(false);
    }

    /**
     * Opens the preview of the tapped photo, handed on under "PlayUri" as the preview reads it.
     */
    public void onItemClick(int position){
        Bundle bundle = new Bundle();
        bundle.putString("PlayUri", ((PhotoModel) photoAdapter.getItem(position)).getUri());
        CommonUtils.launchActivity(PhotoSelectorActivity.this, PhotoPreviewActivity.class, bundle);
    }

    /**
     * True when the photo's original path matches one of the caller's preselected paths;
     * TextUtils.equals also counts two nulls as a match.
     */
    private boolean isSelected(PhotoModel model){

        for (String path : selectedPaths) {
            if(TextUtils.equals(path,model.getOriginalPath()))
                return true;
        }
        return false;
    }

    /**
     * Keeps selected in step with checkbox changes. A check beyond the limit is undone: with a
     * limit of 9 and 9 already chosen, checking a tenth shows a toast, clears the model's flag and
     * redraws, leaving the list unchanged. Otherwise the model is added once or removed, and every
     * selected photo is renumbered from 1 in list order. The adapter is then told to gray
     * unchecked tiles once the count reaches the limit.
     */
    public void onCheckedChanged(PhotoModel model,CompoundButton buttonView, boolean isChecked) {
        model.setChecked(isChecked);
        Log.i(TAG, "isSelected:" + isSelected(model));
        Log.i(TAG, "selected.size():" + selected.size());
        Log.i(TAG, "limitSelectCount:" + limitSelectCount);
        /*已达到限选条件 点击此图还选中 则取消选中并退出*/
        if(selected.size()==limitSelectCount&&isChecked){
            Toast.makeText(this, getString(R.string.limit_select_by_count,limitSelectCount),Toast.LENGTH_LONG).show();
            photoAdapter.limitSelect();
            model.setChecked(false);
            photoAdapter.notifyDataSetChanged();

            return ;
        }else{
            photoAdapter.enableSelect();
        }

        /*处理选中和未选中逻辑*/
        if (isChecked) {
            if (!selected.contains(model)) {
                selected.add(model);
            }

            tvPreview.setEnabled(true);
        } else {
            selected.remove(model);
        }

        // Example: with A, B and C numbered 1, 2 and 3, unchecking B leaves A as 1 and C as 2.
        int index = 1;
        /*整理索引*/
        for (PhotoModel photoWallModel : selected) {
            Log.i(TAG, "item path:" + photoWallModel.getOriginalPath());
            Log.i(TAG, "index:" + index);
            photoWallModel.setIndex(index++);
        }

        /*提示限选状态*/
        if(selected.size()>= limitSelectCount){
            photoAdapter.limitSelect();
        }else{
            photoAdapter.enableSelect();
        }

        photoAdapter.notifyDataSetChanged();
        // The label shows the selection size; the empty case below replaces it with the bare label
        // and disables preview.
        tvPreview.setText("预览(" + selected.size() + ")");

        if(selected.isEmpty()){
            tvPreview.setEnabled(false);
            tvPreview.setText("预览");
        }
    }

    /**
     * Back first closes the album panel if it is showing, so only a second press leaves the
     * activity.
     */
    public  void onBackPressed() {

        if (layoutAlbum.getVisibility() == View.VISIBLE) {
            hideAlbum();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Marks only the tapped album as checked, closes the panel, shows the album's name in both
     * labels and reloads the grid. The recent-pictures entry is recognised by its name matching
     * the recent_pictures string, and any other name goes to getAlbum. Both paths report to
     * reccentListener, so the selection is reset either way.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlbumModel albumModel = (AlbumModel) parent.getItemAtPosition(position);
        for (int i = 0; i < parent.getCount(); i++) {
            AlbumModel dir = (AlbumModel) parent.getItemAtPosition(i);
            if (i == position) {
                dir.setCheck(true);
            } else {
                dir.setCheck(false);
            }
        }

        albumAdapter.notifyDataSetChanged();
        hideAlbum();

        tvAlbum.setText(albumModel.getName());
        tvTitle.setText(albumModel.getName());

        if(TextUtils.equals(albumModel.getName(),getString(R.string.recent_pictures)))
            photoSelectorDomain.getReccent(reccentListener);
        else
            photoSelectorDomain.getAlbum(albumModel.getName(),reccentListener);

    }

    /**
     * Receives the album list from updateAlbum and passes it to the album list's adapter.
     */
    private OnLocalAlbumListener albumListener =new OnLocalAlbumListener() {

        @Override
        public void onAlbumLoaded(List<AlbumModel> albums) {
            albumAdapter.update(albums);
        }
    };

    /**
     * Receives photos from getReccent or getAlbum, replaces the grid contents, scrolls back to the
     * first tile and clears the selection.
     */
    private OnLocalReccentListener reccentListener = new OnLocalReccentListener() {
        public void onPhotoLoaded(List<PhotoModel> list) {
            photoAdapter.update(list);
            gvPhotos.smoothScrollToPosition(0);
            reset();
        }
    };


    /**
     * Extends the same-named interface nested in the library's PhotoSelectorActivity; instances of
     * these two types are what this activity hands to PhotoSelectorDomain.
     */
    public interface OnLocalAlbumListener extends com.garbelix.photoselector.ui.PhotoSelectorActivity.OnLocalAlbumListener {
        void onAlbumLoaded(List<AlbumModel> list);
    }

    public interface OnLocalReccentListener extends com.garbelix.photoselector.ui.PhotoSelectorActivity.OnLocalReccentListener {
        void onPhotoLoaded(List<PhotoModel> list);
    }
}
