/*
 * One co-anchor tile that stacks a video view, a centered spinner and a top-end kick button. It
 * starts hidden; startLoading shows it, stopLoading decides on the kick button, and recycle frees
 * and hides it.
 */
package com.tencent.live.common.widget.video

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import com.tencent.live.R
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * 一个连麦者的小画面：视频、加载中、踢出按钮
 */
class TCVideoView(context: Context, private val mListener: OnRoomViewListener?) : FrameLayout(context) {

    @JvmField
    val videoView: TXCloudVideoView = TXCloudVideoView(context)
    private val mLoading = ProgressBar(context)
    private val mKick = ImageView(context)

    /**
     * 占用这个画面的用户，null 表示空闲
     */
    var userID: String? = null

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(mLoading, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        mKick.setImageResource(R.drawable.live_shape_kick)
        val size = (resources.displayMetrics.density * 20).toInt()
        addView(mKick, LayoutParams(size, size, Gravity.TOP or Gravity.END))
        // Reports whichever userID holds the tile at click time, which is null after recycle.
        mKick.setOnClickListener { mListener?.onKickUser(userID) }
        visibility = View.GONE
    }

    fun startLoading() {
        visibility = View.VISIBLE
        mLoading.visibility = View.VISIBLE
        mKick.visibility = View.GONE
    }

    fun stopLoading(success: Boolean) {
        mLoading.visibility = View.GONE
        // The kick button appears only after a successful load and only when a listener exists to
        // act on it.
        mKick.visibility = if (success && mListener != null) View.VISIBLE else View.GONE
    }

    fun recycle() {
        // Clearing userID marks the tile free for TCVideoViewMgr.applyVideoView.
        userID = null
        visibility = View.GONE
    }

    interface OnRoomViewListener {
        fun onKickUser(userID: String?)
    }
}
