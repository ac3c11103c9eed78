/*
 * Lists video categories by className and marks at most one row. That row is tracked by position
 * in selectedIndex, where -1 means none is marked.
 */
package com.v.shortvideo.ui.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.shortvideo.R
import com.v.shortvideo.bean.VideoTypeBean

/**
 * 视频分类
 */
class VideoTypeAdapter : BaseQuickAdapter<VideoTypeBean, BaseViewHolder>(R.layout.item_video_classify) {
    private var selectedIndex = -1

    override fun convert(holder: BaseViewHolder, item: VideoTypeBean) {
        holder.setText(R.id.tv_type_name, item.className)
        holder.getView<ImageView>(R.id.iv_select).visibility =
            if (selectedIndex == holder.adapterPosition) View.VISIBLE else View.GONE

    }

    fun setSelectedIndex(position: Int) {
        selectedIndex = position
        // A full rebind is needed because the previously selected row must also redraw to hide its
        // mark.
        notifyDataSetChanged()
    }
}
