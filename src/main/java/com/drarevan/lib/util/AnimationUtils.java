/*
 * Builds four-second fade animations and attaches them to a view: fadeIn raises alpha from 0 to 1
 * on a decelerating curve, and fadeOut lowers it from 1 to 0 on an accelerating one. Each fade is
 * wrapped in a one-item set and handed to the view through setAnimation.
 */
package com.drarevan.lib.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

public class AnimationUtils {
    public static void fadeIn(View target_view, int start_delay){
        Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
        animation1.setInterpolator(new DecelerateInterpolator());
        animation1.setDuration(4000);

        // Passing false keeps the child's own interpolator for the set instead of a shared one.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(animation1);
        target_view.setAnimation(animation);
    }

    public static void fadeOut(View target_view, int start_delay){
        Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
        animation1.setInterpolator(new AccelerateInterpolator());
        animation1.setDuration(4000);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(animation1);
        target_view.setAnimation(animation);
    }
}
