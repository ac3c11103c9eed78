/*
 * Builds and starts property animations for gift views: a horizontal slide, a grow-then-shrink
 * pulse, a fade with vertical drift, and frame-by-frame playback. Some methods return animators
 * that are not yet started, so the caller can combine them. The startAnimation overloads chain
 * those animators in an AnimatorSet and start it. The fade-in and fade-out helpers build and start
 * their own sets, and the fade-out reports that it has finished through the callback's onRepeat.
 */
package com.tencent.live.weight.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.live.callback.GiftCallblack;

public class GiftAnimationUtil {
    /**
     * 水平平移动画
     */
    public static ObjectAnimator createFlyFromLtoR(View target, float sX, float lX, int time, TimeInterpolator interpolator) {
        // translationX is measured from the view's layout position, so sX and lX are offsets, not
        // screen coordinates.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", sX, lX);
        animator.setInterpolator(interpolator);
        animator.setDuration(time);
        return animator;
    }


    /**
     * 放大后还原
     */
    public static ObjectAnimator scaleGiftNum(TextView mTvGiftNum) {
        // The values 1.0, 1.5, 1.0 make the view grow to 1.5 during the 400 ms and return to
        // normal size by the end. Alpha stays at 1 throughout.
        ObjectAnimator animatorX = ObjectAnimator.ofPropertyValuesHolder(mTvGiftNum,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.5f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.5f, 1.0f),
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 1.0f, 1.0f));
        animatorX.setDuration(400L);
        return animatorX;
    }

    /**
     * 逐帧动画
     */
    public static AnimationDrawable startAnimationDrawable(ImageView mImageView) {
        // The cast requires the ImageView to hold an AnimationDrawable or no drawable at all. With
        // no drawable, the view is not made visible, nothing starts, and null is returned.
        AnimationDrawable anim = (AnimationDrawable) mImageView.getDrawable();
        if (anim != null) {
            mImageView.setVisibility(View.VISIBLE);
            anim.start();
        }
        return anim;
    }

    public static void setAnimationDrawable(ImageView giftIconimg, AnimationDrawable anim) {
        // The animation is set as the background, not as the image drawable that
        // startAnimationDrawable reads.
        giftIconimg.setBackground(anim);
    }


    /**
     * A TextView argument selects the more specific overload above. Other views get this smaller,
     * faster pulse, which peaks at 1.2 over 100 ms.
     */
    public static ObjectAnimator scaleGiftNum(View view) {
        ObjectAnimator animatorX = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.2f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.2f, 1.0f),
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 1.0f, 1.0f));
        animatorX.setDuration(100L);
        return animatorX;
    }

    /**
     * The view moves from sY to lY while fading from fully opaque to invisible. The delay runs
     * before the duration starts.
     */
    public static ObjectAnimator createFadeAnimator(View bkView, float sY, float lY, int time, int del) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(bkView,
                PropertyValuesHolder.ofFloat("translationY", sY, lY),
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
        animator.setStartDelay(del);
        animator.setDuration(time);
        return animator;
    }

    public static AnimatorSet startAnimation(ObjectAnimator aniFadeOut, ObjectAnimator animFadeOut2) {
        AnimatorSet animSet = new AnimatorSet();
        // The second animator starts only after the first one ends.
        animSet.play(aniFadeOut).before(animFadeOut2);
        animSet.start();
        return animSet;
    }

    public static AnimatorSet startAnimation(ObjectAnimator aniFadeOut0, ObjectAnimator aniFadeOut1, ObjectAnimator aniFadeOut2, ObjectAnimator aniFadeOut3, ObjectAnimator animFadeOut4) {
        AnimatorSet animSet = new AnimatorSet();
        // These four links play the five animators strictly in turn, 0 through 4, each starting
        // after the one before it ends.
        animSet.play(aniFadeOut0).before(aniFadeOut1);
        animSet.play(aniFadeOut2).after(aniFadeOut1);
        animSet.play(aniFadeOut3).after(aniFadeOut2);
        animSet.play(animFadeOut4).after(aniFadeOut3);
        animSet.start();
        return animSet;
    }

    public static void createFadeInAnimator(View bkView, int time, int del, int hy) {
        // The view slides from hy back to its layout position. Alpha is held at 1, so the view is
        // fully visible from the first frame.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(bkView,
                PropertyValuesHolder.ofFloat("translationY", hy, 0),
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 1.0f));
        animator.setStartDelay(del);
        animator.setDuration(time);
        AnimatorSet animSetX = new AnimatorSet();
        animSetX.play(animator);
        animSetX.start();

    }

    public static void createFadeOuitAnimator(View bkView, int time, int del, int hy, final GiftCallblack mCallblack) {
        // This mirrors the fade-in: the view rises from its layout position to hy above it while
        // fading out.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(bkView,
                PropertyValuesHolder.ofFloat("translationY", 0, -hy),
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
        animator.setStartDelay(del);
        animator.setDuration(time);
        AnimatorSet animSetX = new AnimatorSet();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This fires when the fade-out finishes, and also after a cancel, because a
                // cancelled animator still calls onAnimationEnd.
                mCallblack.onRepeat();
            }
        });
        animSetX.play(animator);
        animSetX.start();
    }
}
