/*
 * Plays a live stream URL through a TXLivePlayer that renders into the layout's TXCloudVideoView,
 * and moves or resizes that view within a RelativeLayout. init must run before any other call,
 * because it finds the view and builds the player. Each resize first edits the current layout
 * params, then copies them into fresh RelativeLayout params with a 126dp top margin and one
 * alignment rule. Switching URL starts the new stream and then picks the centered or full-size
 * layout.
 */
package com.tencent.live.ui.viewholder

import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ScreenUtils
import com.tencent.live.R
import com.tencent.rtmp.TXLivePlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import com.v.common.util.DensityUtils

class LiveRoomPlayViewHolder(context: AppCompatActivity, parentView: ViewGroup?) :
    BaseViewHoler(context, parentView) {
    private var mTXCloudVideoView: TXCloudVideoView? = null
    /**
     * Stays null until init runs, so the safe calls here do nothing before then.
     */
    private var mLivePlayer: TXLivePlayer? = null
    override fun getLayoutId(): Int {
        return R.layout.layout_live_play
    }

    override fun init() {
        mTXCloudVideoView = findViewById(R.id.video_view) as TXCloudVideoView
        mLivePlayer = TXLivePlayer(mContext)
        mLivePlayer?.setPlayerView(mTXCloudVideoView)
    }

    fun play(playUrl: String?) {
        // A null URL is ignored, and whatever stream is already playing keeps going.
        if (playUrl == null) return
        mLivePlayer?.startPlay(playUrl, 1)
    }

    fun changeMixedUrl(playUrl: String?){
        play(playUrl)
        showVideoViewToCenter()
    }

    fun changeNormalUrl(playUrl: String?){
        play(playUrl)
        changeVideoViewToBig()
    }

    fun stop() {
        mLivePlayer?.stopPlay(true)
        mTXCloudVideoView?.onDestroy()
    }

    fun showVideoViewToLeft(){
        // The integer math runs left to right: a 1080px-wide screen gives width 540 and height
        // 540*16/9 = 960.
        val screenWidth = ScreenUtils.getScreenWidth()
        val params = mTXCloudVideoView?.layoutParams
        params?.width = screenWidth/2
        params?.height = screenWidth/2 * 16/9
        mTXCloudVideoView?.layoutParams = params

        // The new params start with no rules, so an earlier center or right rule is not carried
        // into this left placement.
        val params1 = RelativeLayout.LayoutParams(mTXCloudVideoView?.layoutParams)
        params1.setMargins(0,DensityUtils.getDip2px(126),0,0)
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        mTXCloudVideoView?.layoutParams = params1
    }
    /**
     * Width stays as it was, and the new params carry only a horizontal centering rule, which
     * clears an earlier left or right rule.
     */
    fun showVideoViewToCenter(){
        val screenWidth = ScreenUtils.getScreenWidth()
        val params = mTXCloudVideoView?.layoutParams
        params?.height = screenWidth/2 * 16/9
        mTXCloudVideoView?.layoutParams = params

        val params1 = RelativeLayout.LayoutParams(mTXCloudVideoView?.layoutParams)
        params1.setMargins(0,DensityUtils.getDip2px(126),0,0)
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL)
        mTXCloudVideoView?.layoutParams = params1
    }
    /**
     * Mirrors showVideoViewToLeft, using ALIGN_PARENT_RIGHT as the only rule.
     */
    fun showVideoViewToRight(){
        val screenWidth = ScreenUtils.getScreenWidth()
        val params = mTXCloudVideoView?.layoutParams
        params?.width = screenWidth/2
        params?.height = screenWidth/2 * 16/9
        mTXCloudVideoView?.layoutParams = params

        val params1 = RelativeLayout.LayoutParams(mTXCloudVideoView?.layoutParams)
        params1.setMargins(0,DensityUtils.getDip2px(126),0,0)
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        mTXCloudVideoView?.layoutParams = params1
    }

    fun changeVideoViewToBig(){
        val params = mTXCloudVideoView?.layoutParams
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        mTXCloudVideoView?.layoutParams = params

        // With no alignment rule and zero margins, the view drops the 126dp offset and fills its
        // parent.
        val params1 = RelativeLayout.LayoutParams(mTXCloudVideoView?.layoutParams)
        params1.setMargins(0,0,0,0)
        mTXCloudVideoView?.layoutParams = params1
    }
}
