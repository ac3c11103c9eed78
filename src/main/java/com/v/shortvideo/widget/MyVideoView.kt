/*
 * A video view that logs each new video size and picks the screen scale type from the
 * width-to-height ratio.
 */
package com.v.shortvideo.widget

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.VideoView

class MyVideoView(context: Context) : VideoView<AbstractPlayer>(context) {

    override fun onVideoSizeChanged(videoWidth: Int, videoHeight: Int) {
        super.onVideoSizeChanged(videoWidth, videoHeight)
        LogUtils.e("视频宽度：${videoWidth} 视频高度：${videoHeight}")
        // 宽高比大于0.7时使用默认缩放，否则裁剪铺满
        if (videoWidth.toDouble() / videoHeight > 0.7){
            LogUtils.e("test","视频大小--大于")
            mCurrentScreenScaleType = 0
        }
        else
        {
            LogUtils.e("test","视频大小--小于")
            mCurrentScreenScaleType = 5
        }

    }
}
