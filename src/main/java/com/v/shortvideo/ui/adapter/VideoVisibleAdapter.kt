/*
 * Lists video visibility options with their type and detail text, marking the chosen option by
 * adapter position.
 */
package com.v.shortvideo.ui.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.shortvideo.R
import com.v.shortvideo.bean.VideoVisibleBean

//视频可见性设置
class VideoVisibleAdapter : BaseQuickAdapter<VideoVisibleBean, BaseViewHolder>(R.layout.item_video_visible) {
    /**
     * Starts at -1 so nothing is marked until setSelectedIndex is called.
     */
    private var selectedIndex = -1
    override fun convert(holder: BaseViewHolder, item: VideoVisibleBean) {
        holder.setText(com.tencent.live.R.id.tv_type,item.type)
        holder.setText(R.id.tv_detail,item.detail)
        holder.getView<ImageView>(R.id.iv_select).visibility =
            if (selectedIndex == holder.adapterPosition) View.VISIBLE else View.GONE
    }

    fun setSelectedIndex(position: Int) {
        selectedIndex = position
        // Rebinds all rows so both the newly chosen option and the previously chosen one update
        // their iv_select.
        notifyDataSetChanged()
    }
}
