/*
 * Recomputes the image tint and alpha on every drawable state change from two settings: a press
 * color and the disabled fade.
 */
package com.syvitia.android.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 按下时显示按下颜色的图片按钮; tintDisabled 时不可用状态半透明
 */
public class PressedImageButton extends ImageButton {
    /**
     * 102 of 255, which is about 40 percent opacity.
     */
    private static final int DISABLED_ALPHA = 102;
    private int mPressColor;
    private boolean mTintDisabled;

    public PressedImageButton(Context context) {
        super(context);
    }

    public PressedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param color 按下时的颜色 (颜色值)
     */
    public void setPressColorId(int color) {
        mPressColor = color;
        // refreshDrawableState triggers drawableStateChanged, so the new setting shows at once.
        refreshDrawableState();
    }

    public void setTintDisabled(boolean tintDisabled) {
        mTintDisabled = tintDisabled;
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A press color of 0 means no tint; SRC_ATOP paints the color only over the image's own
        // pixels, so transparent areas stay clear.
        if (isPressed() && mPressColor != 0) {
            setColorFilter(mPressColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
        // Alpha is reset to 255 whenever the fade does not apply.
        setImageAlpha(mTintDisabled && !isEnabled() ? DISABLED_ALPHA : 255);
    }
}
