/*
 * Turns a horizontal swipe into showing or hiding one view by sliding it a screen width sideways.
 * The caller feeds its touch events to processEvent.
 */
package com.tencent.live.common.widget

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * 左右滑动隐藏/显示控制层：右滑移出屏幕，左滑移回
 */
class TCSwipeAnimationController(context: Context) {

    private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val mScreenWidth = context.resources.displayMetrics.widthPixels
    private var mAnimationView: View? = null
    private var mDownX = 0f
    private var mShown = true

    fun setAnimationView(view: View?) {
        mAnimationView = view
    }

    fun processEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = event.x
                // Claims the gesture at down and records where it started.
                return true
            }
            MotionEvent.ACTION_UP -> {
                val dx = event.x - mDownX
                // A movement no longer than the system touch slop counts as a tap and returns
                // false.
                if (Math.abs(dx) > mTouchSlop) {
                    // Leftward movement (negative dx) shows the view and rightward movement hides
                    // it. A swipe toward the state the view is already in starts no animation.
                    val show = dx < 0
                    if (show != mShown) {
                        mShown = show
                        mAnimationView?.animate()
                            ?.translationX(if (show) 0f else mScreenWidth.toFloat())
                            ?.setDuration(300)
                            ?.start()
                    }
                    return true
                }
            }
        }
        return false
    }
}
