/*
 * Defines three hooks that build AnimatorSets for a view inside a GiftFrameLayout: entry, exit,
 * and combo (with an animate flag).
 */
package com.tencent.live.weight.gift;

import android.animation.AnimatorSet;
import android.view.View;

public interface ICustormAnim {

    AnimatorSet startAnim(GiftFrameLayout giftFrameLayout, View view);

    AnimatorSet endAnim(GiftFrameLayout giftFrameLayout, View view);

    AnimatorSet comboAnim(GiftFrameLayout giftFrameLayout, View view, boolean isAnim);
}
