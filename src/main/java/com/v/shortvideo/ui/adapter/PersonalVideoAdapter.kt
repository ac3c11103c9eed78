/*
 * Binds a user's videos as a cover plus a formatted play count, and removes a video from the list
 * by its id.
 */
package com.v.shortvideo.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.common.util.NumberUtil
import com.v.common.util.loadSmallVideoImg
import com.v.shortvideo.R
import com.v.shortvideo.bean.VideoBean

class PersonalVideoAdapter : BaseQuickAdapter<VideoBean, BaseViewHolder>(R.layout.item_personal_video), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: VideoBean) {
        loadSmallVideoImg(context, holder.getView(R.id.iv_bg), item.imageUrl)
        holder.setText(R.id.tv_playback_times, NumberUtil.formatNum(item.playNum))
    }

    fun delete(videoId: String?) {
        if (data != null && itemCount > 0) {
            // Only the first match is removed. The break is needed because removeAt shifts the
            // later rows while the index range was fixed at the start, so looping on could run
            // past the end. A null videoId matches a row whose videoId is null.
            for (i in data.indices) {
                if (videoId == data[i].videoId) {
                    removeAt(i)
                    break
                }
            }
        }
    }
}
