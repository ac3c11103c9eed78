/*
 * Creates three TCVideoView tiles in layout_video_link and assigns them to users by userID. A tile
 * is free while its userID is null.
 */
package com.tencent.live.common.widget.video

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout

import com.tencent.live.R

/**
 * 连麦者画面池（最多3个），放在页面的 layout_video_link 里
 */
class TCVideoViewMgr(activity: Activity, listener: TCVideoView.OnRoomViewListener?) {

    private val mVideoViews = ArrayList<TCVideoView>()

    init {
        // If the page lacks this container, the tiles are still created and assigned but are never
        // attached.
        val container = activity.findViewById<ViewGroup?>(R.id.layout_video_link)
        val density = activity.resources.displayMetrics.density
        for (i in 0 until 3) {
            val view = TCVideoView(activity, listener)
            container?.addView(view, LinearLayout.LayoutParams((density * 100).toInt(), (density * 160).toInt()))
            mVideoViews.add(view)
        }
    }

    /**
     * 该用户已有画面则返回它，否则分配一个空闲的；都被占用时返回 null
     */
    fun applyVideoView(userID: String?): TCVideoView? {
        if (userID == null) return null
        // Matching ignores case, so "Bob" and "bob" share one tile. With all three tiles taken, a
        // new user gets null.
        mVideoViews.firstOrNull { userID.equals(it.userID, ignoreCase = true) }?.let { return it }
        val free = mVideoViews.firstOrNull { it.userID == null } ?: return null
        free.userID = userID
        return free
    }

    fun recycleVideoView(userID: String?) {
        // A null userID recycles nothing.
        mVideoViews.filter { userID != null && userID.equals(it.userID, ignoreCase = true) }.forEach { it.recycle() }
    }

    fun recycleVideoView() {
        mVideoViews.forEach { it.recycle() }
    }
}
