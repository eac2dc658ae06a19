/*
 * Animator listener that sets the fragment's content layout to a fixed color when the animation it
 * is attached to ends.
 */
package cn.bralaro.importdata;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class SetBackgroundColorListener extends AnimatorListenerAdapter {
        final int color;
        final NewPhoneReduplicateFragment fragment;

        SetBackgroundColorListener(NewPhoneReduplicateFragment fragment, int color) {
            this.fragment = fragment;
            this.color = color;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // The color is applied only at the end, so during the animation the layout keeps
            // whatever the animation itself draws.
            fragment.contentLayout.setBackgroundColor(color);
        }
    }
