package com.v.shortvideo.widget.video.controller

import android.content.Context
import com.dueeeke.videoplayer.controller.BaseVideoController

/**
 * A controller with no views of its own; the page overlays are added as its components.
 */
class TikTokController(context: Context) : BaseVideoController(context) {
    override fun getLayoutId(): Int = 0
}
