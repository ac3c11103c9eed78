package com.v.shortvideo.ui.mine

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * The scroll view of activity_other_userinfo. Once the pinned tab bar shows,
 * OtherUserInfoActivity turns its scrolling off so the pager below takes the gestures.
 */
class NeedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    private var needScroll = true

    fun setNeedScroll(needScroll: Boolean) {
        this.needScroll = needScroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return needScroll && super.onInterceptTouchEvent(ev)
    }
}
