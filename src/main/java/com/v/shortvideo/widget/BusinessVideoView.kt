package com.v.shortvideo.widget

import android.content.Context
import android.util.AttributeSet
import com.v.shortvideo.widget.video.TikTokView

/**
 * The overlay of one store video page: cover (iv_thumb) and page counter (tv_index).
 */
class BusinessVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TikTokView(context, attrs)
