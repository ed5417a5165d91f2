package com.garbelix.operations.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garbelix.operations.sdk.R;
import com.garbelix.photoselector.base.BaseDialog;

/**
 * A dialog that fills the screen width and sits at the bottom. The layout is inflated and
 * initView run at construction, so a subclass's views (in view) can be used before show.
 */
public abstract class BaseBottomDialog extends BaseDialog {

    protected View view;

    public BaseBottomDialog(Context context) {
        this(context, R.style.OpsBottomDialog);
    }

    public BaseBottomDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Runs inside the base constructor, before a subclass's field initializers, so getLayoutId
        // and initView cannot rely on the subclass's own fields.
        view = View.inflate(getContext(), getLayoutId(), null);
        initView();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the view inflated at construction rather than inflating again.
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
}
