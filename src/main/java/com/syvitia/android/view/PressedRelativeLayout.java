/*
 * Shows a solid background color while pressed and a transparent one otherwise.
 */
package com.syvitia.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 按下时显示按下颜色背景的布局
 */
public class PressedRelativeLayout extends RelativeLayout {
    private int mPressColor;

    public PressedRelativeLayout(Context context) {
        super(context);
    }

    public PressedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param color 按下时的颜色 (颜色值)
     */
    public void setPressColorId(int color) {
        // No state refresh happens here, so a new color shows on the next press.
        mPressColor = color;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every drawable state change and replaces any background drawable that was set
        // earlier.
        setBackgroundColor(isPressed() ? mPressColor : Color.TRANSPARENT);
    }
}
