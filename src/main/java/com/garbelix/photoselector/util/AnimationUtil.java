/*
 * Loads an anim resource once, lets the caller set the interpolator and fill-after in a chain,
 * then starts the animation on a view.
 */
package com.garbelix.photoselector.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Chainable wrapper around a view animation loaded from an anim resource.
 */
public class AnimationUtil {

    /**
     * The same Animation object is used for every start, so two views started from one instance
     * share it.
     */
    private final Animation animation;

    public AnimationUtil(Context context, int animResId) {
        animation = AnimationUtils.loadAnimation(context, animResId);
    }

    public AnimationUtil setLinearInterpolator() {
        animation.setInterpolator(new LinearInterpolator());
        // Returns this so settings can be chained before startAnimation.
        return this;
    }

    public AnimationUtil setInterpolator(Interpolator interpolator) {
        animation.setInterpolator(interpolator);
        return this;
    }

    public AnimationUtil setFillAfter(boolean fillAfter) {
        animation.setFillAfter(fillAfter);
        return this;
    }

    /**
     * Settings must be applied before this call to affect the run.
     */
    public void startAnimation(View view) {
        view.startAnimation(animation);
    }
}
