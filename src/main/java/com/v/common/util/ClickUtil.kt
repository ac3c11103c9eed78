/*
 * Throttles clicks through one timestamp shared by every caller. After a click is accepted at 1000
 * ms, a call at 1400 is refused and a call at 1500 is accepted.
 */
package com.v.common.util

import android.os.SystemClock

object ClickUtil {

    private const val MIN_CLICK_DELAY_TIME = 500L

    private var lastClickTime = 0L

    /**
     * 防止重复点击：距上次可点击不足500ms时返回false
     */
    fun canClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return false
        }
        lastClickTime = now
        return true
    }
}
