/*
 * Builds a TranslateAnimation from the given types and deltas, starts it on the layout at once
 * from the constructor, and listens for its own end. Because fill-after is off, the view would
 * snap back when the slide finishes, so onAnimationEnd moves it for real through margins. This
 * needs the layout's params to be FrameLayout.LayoutParams.
 */
package com.ixnolia.myHOApro;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Slides the panel open and, when the slide ends, keeps it open by margins (panelWidth to the
 * left), which CollapseAnimation sets back to 0.
 */
public class ExpandAnimation extends TranslateAnimation implements Animation.AnimationListener {

    int panelWidth;
    private LinearLayout slidingLayout;

    public ExpandAnimation(LinearLayout slidingLayout, int slidingLayoutWidth, int type, float fromXDelta, int type2, float toXDelta,
                           int type3, float fromYDelta, int type4, float toYDelta) {
        super(type, fromXDelta, type2, toXDelta, type3, fromYDelta, type4, toYDelta);

        this.slidingLayout = slidingLayout;
        this.panelWidth = slidingLayoutWidth;

        // The slide takes 400 ms, easing in and out.
        this.setDuration(400);
        this.setFillAfter(false);
        this.setInterpolator(new AccelerateDecelerateInterpolator());
        this.setAnimationListener(this);
        slidingLayout.startAnimation(this);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingLayout
                .getLayoutParams();
        // Equal and opposite margins shift the layout right without shrinking it, e.g. a width of
        // 250 gives left 250 and right -250.
        params.leftMargin = panelWidth;
        params.rightMargin = -panelWidth;
        // The finished translation is cleared before the new params apply, so it is not drawn on
        // top of the new position.
        slidingLayout.clearAnimation();
        slidingLayout.setLayoutParams(params);
        slidingLayout.requestLayout();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

}
