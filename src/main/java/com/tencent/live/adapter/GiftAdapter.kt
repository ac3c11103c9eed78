/*
 * Renders the gift grid, writing each gift's name, price label and image into the cell. The price
 * text and the image are each written to two views, and lay_cover is visible only on the cell
 * whose position equals selectedIndex.
 */
package com.tencent.live.adapter

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.live.R
import com.tencent.live.bean.GiftBean
import com.v.common.util.loadNormalImg

class GiftAdapter : BaseQuickAdapter<GiftBean, BaseViewHolder>(R.layout.item_gift) {

    /**
     * -1 means no cell is selected. Setting it redraws every row, so both the old and the new
     * selection update.
     */
    var selectedIndex = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: GiftBean) {
        holder.setText(R.id.tv_gift_name, item.giftName)
        // rechargeType "1" labels the price in 积分; any other value, null included, labels it 钻石.
        // For example, priceAmount 50 with type "1" shows 50积分.
        val priceType = if (item.rechargeType == "1") "积分" else  "钻石"
        val priceType1 = if (item.rechargeType == "1") "积分" else  "钻石"
        holder.setText(R.id.tv_price, "${item.priceAmount}${priceType}")
        holder.setText(R.id.tv_price_1, "${item.priceAmount}${priceType1}")
        context.loadNormalImg(holder.getView(R.id.iv_gift), item.giftUrl)
        context.loadNormalImg(holder.getView(R.id.iv_gift_1), item.giftUrl)
        holder.getView<LinearLayout>(R.id.lay_cover).visibility = if (selectedIndex == holder.adapterPosition) View.VISIBLE else View.GONE
    }


}
