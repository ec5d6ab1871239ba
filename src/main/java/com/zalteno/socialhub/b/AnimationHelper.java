/*
 * Builds an alpha fade from one opacity to another over a given number of milliseconds; the caller
 * must start it on the view. When it ends, the listener hides the view and clears its animation.
 */
package com.zalteno.socialhub.b;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationHelper {
    public static AlphaAnimation createFadeAnimation(final View view, float from, float to, long duration) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This runs whatever the target alpha is, so even a fade from 0f to 1f leaves the
                // view GONE at the end.
                view.setVisibility(View.GONE);
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }
}
