package com.garbelix.operations.utils;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Full-screen windows do not shrink for the soft keyboard (Android issue 5497); this resizes the
 * content to the visible frame so the focused field stays above the keyboard.
 */
public class AndroidBug5497Workaround {

    private final View childOfContent;
    private int usableHeightPrevious;

    /**
     * The instance is held only by its layout listener, so it lives as long as that view.
     */
    public static void assistDialog(Dialog dialog) {
        // A dialog without a window, or with empty content, keeps its layout as it is.
        if (dialog.getWindow() == null) {
            return;
        }
        FrameLayout content = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            new AndroidBug5497Workaround(content.getChildAt(0));
        }
    }

    private AndroidBug5497Workaround(View childOfContent) {
        this.childOfContent = childOfContent;
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChild();
            }
        });
    }

    private void resizeChild() {
        Rect visible = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(visible);
        // bottom rather than height is used, so an area above the frame, like a status bar, still
        // counts as usable.
        int usableHeightNow = visible.bottom;
        // Layout passes without a change stop here, so setting the params does not loop the
        // listener.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
        int fullHeight = childOfContent.getRootView().getHeight();
        // A gap of more than a quarter of the screen is taken as the keyboard.
        params.height = fullHeight - usableHeightNow > fullHeight / 4 ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
        childOfContent.setLayoutParams(params);
        childOfContent.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}
