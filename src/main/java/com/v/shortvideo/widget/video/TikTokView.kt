/*
 * Serves as a control component of the dueeeke video player. The controller calls attach to hand
 * over a ControlWrapper, then reports play-state changes, which this view uses only to show the
 * cover while idle and hide it once playback starts. The whole overlay is the click target.
 */
package com.v.shortvideo.widget.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView
import com.v.shortvideo.R

/**
 * The overlay of one video page; its children come from the item layout. A tap pauses or resumes,
 * and the cover (iv_thumb) hides while the video plays.
 */
open class TikTokView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IControlComponent {

    private var controlWrapper: ControlWrapper? = null

    init {
        // A tap anywhere toggles playback, but before attach the wrapper is null and a tap does
        // nothing.
        setOnClickListener { controlWrapper?.togglePlay() }
    }

    override fun attach(controlWrapper: ControlWrapper) {
        this.controlWrapper = controlWrapper
    }

    override fun getView(): View = this

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
    }

    override fun onPlayStateChanged(playState: Int) {
        when (playState) {
            // Other states, such as paused or buffering, leave the cover as it was, and a layout
            // without iv_thumb is skipped.
            VideoView.STATE_IDLE -> findViewById<View>(R.id.iv_thumb)?.visibility = View.VISIBLE
            VideoView.STATE_PLAYING -> findViewById<View>(R.id.iv_thumb)?.visibility = View.GONE
        }
    }

    override fun onPlayerStateChanged(playerState: Int) {
    }

    override fun setProgress(duration: Int, position: Int) {
    }

    override fun onLockStateChanged(isLocked: Boolean) {
    }
}
