/*
 * Each addFavor call adds a 28dp heart at the bottom center. Over 2 seconds it floats up, drifts
 * sideways and fades out, and then it is removed.
 */
package com.tencent.live.common.widget.like

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout

import com.tencent.live.R

import java.util.Random

/**
 * 点赞飘心：每次 addFavor 从底部飘起一颗心，渐隐后移除
 */
class TCHeartLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    private val mRandom = Random()

    fun addFavor() {
        val size = (resources.displayMetrics.density * 28).toInt()
        val heart = ImageView(context)
        heart.setImageResource(R.drawable.live_shape_heart)
        val lp = LayoutParams(size, size)
        lp.addRule(ALIGN_PARENT_BOTTOM)
        lp.addRule(CENTER_HORIZONTAL)
        addView(heart, lp)
        // Rises by the layout height minus the heart size, which brings it to the top. The
        // sideways drift is random in [-size, size), for example -56 to 55 px at density 2.
        heart.animate()
            .translationY(-(height - size).toFloat())
            .translationX((mRandom.nextInt(size * 2) - size).toFloat())
            .alpha(0f)
            .setDuration(2000)
            .withEndAction { removeView(heart) }
            .start()
    }
}
