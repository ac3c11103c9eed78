/*
 * Binds each goods entry to a banner with rounded corners (radius argument 6), its title, and its
 * price after a fixed prefix; LoadMoreModule lets the list load more items.
 */
package com.v.shortvideo.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.live.bean.GoodsBean
import com.v.common.util.loadRoundCornerImage
import com.v.shortvideo.R

class FootprintListAdapter : BaseQuickAdapter<GoodsBean, BaseViewHolder>(R.layout.item_my_footprint), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: GoodsBean) {
        loadRoundCornerImage(context, holder.getView(R.id.iv_goods_icon), item.bannerUrl, 6)
        holder.setText(R.id.tv_goods_name, item.title)
        holder.setText(R.id.tv_goods_price, "V点：" + item.price)
    }
}
