/*
 * Binds nearby videos with paging: the cover, the uploader's avatar, the like count passed through
 * NumberUtil.formatNum, the distance and description as given, and a goods tag whose visibility
 * depends on isHaveGoods.
 */
package com.v.shortvideo.ui.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.common.util.NumberUtil
import com.v.common.util.loadHeadImg
import com.v.common.util.loadSmallVideoImg
import com.v.shortvideo.R
import com.v.shortvideo.bean.VideoBean

class NearbyAdapter : BaseQuickAdapter<VideoBean, BaseViewHolder>(R.layout.item_nearby), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: VideoBean) {
        loadSmallVideoImg(context, holder.getView(R.id.iv_bg), item.imageUrl)
        loadHeadImg(context, holder.getView(R.id.iv_header), item.headUrl)
        holder.setText(R.id.tv_num, NumberUtil.formatNum(item.likeNum))
        holder.setText(R.id.tv_distance, item.distance)
        holder.setText(R.id.tv_name, item.descrip)
        // Only isHaveGoods "0" hides the goods tag. Any other value, including null, shows
        // the goods tag.
        if (item.isHaveGoods == "0") {
            // Visibility is set in both branches because a recycled holder keeps the previous
            // row's state.
            holder.getView<TextView>(R.id.tv_goods).visibility = View.GONE
        } else {
            holder.getView<TextView>(R.id.tv_goods).visibility = View.VISIBLE
        }
    }
}
