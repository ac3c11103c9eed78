/*
 * Fills each item_solid_store row with a store's banner, rounded by DensityUtils.getDip2px(5),
 * plus its name, category title, distance, money and detail address. Every value is written
 * straight from a SolidStoreBean field with no formatting or visibility logic.
 */
package com.v.shortvideo.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.common.util.DensityUtils
import com.v.common.util.loadRoundCornerImage
import com.v.shortvideo.R
import com.v.shortvideo.bean.SolidStoreBean

/**
 * 实体门店
 */
class SolidStoreAdapter : BaseQuickAdapter<SolidStoreBean, BaseViewHolder>(R.layout.item_solid_store) {
    override fun convert(holder: BaseViewHolder, item: SolidStoreBean) {
        loadRoundCornerImage(context,holder.getView(2131296814), item.banner,DensityUtils.getDip2px(5))
        holder.setText(R.id.tv_title,item.storeName)
        holder.setText(com.tencent.live.R.id.tv_type,item.classifyTitle)
        holder.setText(R.id.tv_distance,item.distance)
        holder.setText(2131297661,item.money)
        holder.setText(R.id.tv_address,item.detailAddress)
    }
}
