/*
 * Provides the gift banner animations that GiftFrameLayout calls: slide in, slide up on exit, and
 * the combo count. Each method returns its AnimatorSet so the caller can listen on it, and
 * GiftFrameLayout resets the banner only when the end set finishes.
 */
package com.tencent.live.weight.gift;

import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

/**
 * 横幅动画：从左侧飞入，连击数放大跳动，向上淡出
 */
public class CustormAnim implements ICustormAnim {

    @Override
    public AnimatorSet startAnim(GiftFrameLayout giftFrameLayout, View view) {
        // Before layout the width is 0, so the screen width is used. On a 1080-px screen the
        // banner then starts at -1080, fully off the left edge.
        int width = giftFrameLayout.getWidth() > 0 ? giftFrameLayout.getWidth()
                : giftFrameLayout.getResources().getDisplayMetrics().widthPixels;
        AnimatorSet set = new AnimatorSet();
        set.play(GiftAnimationUtil.createFlyFromLtoR(view, -width, 0, 400, new OvershootInterpolator()));
        set.start();
        return set;
    }

    @Override
    public AnimatorSet endAnim(GiftFrameLayout giftFrameLayout, View view) {
        AnimatorSet set = new AnimatorSet();
        // Moves the content from 0 up by its own height over 400 ms.
        set.play(GiftAnimationUtil.createFadeAnimator(view, 0, -view.getHeight(), 400, 0));
        set.start();
        return set;
    }

    @Override
    public AnimatorSet comboAnim(GiftFrameLayout giftFrameLayout, View view, boolean isAnim) {
        TextView tvNum = (TextView) view;
        // The text always shows the frame's current combo, so a combo of 3 reads "x3".
        tvNum.setText("x" + giftFrameLayout.getCombo());
        AnimatorSet set = new AnimatorSet();
        if (isAnim) {
            set.play(GiftAnimationUtil.scaleGiftNum(tvNum));
            set.start();
        }
        // When isAnim is false the returned set is empty and never started.
        return set;
    }
}
