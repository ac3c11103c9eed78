/*
 * Sliding-window rate limit: canTrigger allows at most counts calls within any span of that many
 * seconds, and records the time of each allowed call.
 */
package com.tencent.live.audience

import java.util.LinkedList

/**
 * 频率控制：seconds 秒内最多触发 counts 次
 */
class TCFrequeControl {
    private var mCounts = 1
    private var mMillis = 1000L
    private val mTriggers = LinkedList<Long>()

    fun init(counts: Int, seconds: Int) {
        mCounts = counts
        mMillis = seconds * 1000L
        mTriggers.clear()
    }

    fun canTrigger(): Boolean {
        val now = System.currentTimeMillis()
        // Drops timestamps that have left the window. After init(3, 1), three quick calls pass,
        // and a fourth fails until the oldest one is 1000 ms old.
        while (mTriggers.isNotEmpty() && now - mTriggers.first >= mMillis) {
            mTriggers.removeFirst()
        }
        if (mTriggers.size >= mCounts) return false
        mTriggers.addLast(now)
        return true
    }
}
