package com.lorlalia.helper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lorlalia.R;

public class AnimationHelper {

    /**
     * Show views with showViewEnterAnimtion animation
     * @param view grouped views
     */
    public static void showViewEnterAnimtion(View view) {
        showViewByAnimation(view, R.anim.slide_out_bottom);
    }
    /**
     * Hide views with hideViewExitEnterAnimtion animation
     * @param view grouped views
     */
    public static void hideViewExitEnterAnimtion(View view) {
        hideViewByAnimation(view, R.anim.slide_in_bottom);
    }

    /**
     * Show a view with animation from resource
     * @param view  view to show
     * @param animationId   resource id of animation
     */
    public static void showViewByAnimation(View view, int animationId) {
        Animation showAnim = AnimationUtils.loadAnimation(view.getContext(), animationId);
        // The view is made visible before the animation starts, so the animation is drawn from its
        // first frame.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(showAnim);
    }

    /**
     * Hide a view with animation from resource
     * @param view  view to hide
     * @param animationId   resource id of animation
     */
    public static void hideViewByAnimation(final View view, int animationId) {
        Animation hideAnim = AnimationUtils.loadAnimation(view.getContext(), animationId);
        // The listener hides the view only after the animation finishes; the view stays visible
        // while the exit animation plays.
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE also removes the view from layout, not just from drawing.
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(hideAnim);
    }
}
