/*
 * Binds each live room to a row with a banner whose corners are rounded by 5 converted through
 * DensityUtils.getDip2px, the host's avatar, the host name, the room name and the online count as
 * given; LoadMoreModule adds paging.
 */
package com.v.shortvideo.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.common.util.DensityUtils
import com.v.common.util.loadHeadImg
import com.v.common.util.loadRoundCornerImage
import com.v.shortvideo.R
import com.v.shortvideo.bean.LiveBean

class LiveListAdapter : BaseQuickAdapter<LiveBean, BaseViewHolder>(R.layout.item_index_live), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: LiveBean) {
        loadRoundCornerImage(context, holder.getView(R.id.iv_bg), item.bannerUrl, DensityUtils.getDip2px(5))
        loadHeadImg(context, holder.getView(R.id.iv_header), item.headUrl)
        holder.setText(R.id.tv_name, item.userName)
        holder.setText(R.id.tv_live_name, item.roomName)
        holder.setText(R.id.tv_num, item.onlineNum)
    }
}
