/*
 * Binds recharge options: the amount with a unit chosen by rechargeType, the money with a currency
 * suffix, and a highlight on the one selected row.
 */
package com.v.shortvideo.ui.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.shortvideo.R
import com.v.shortvideo.bean.RechargeBean

class RechargeAdapter : BaseQuickAdapter<RechargeBean, BaseViewHolder>(R.layout.item_recharge) {
    /**
     * -1 means no row is selected, since no adapter position equals it.
     */
    private var selectedIndex = -1

    override fun convert(holder: BaseViewHolder, item: RechargeBean) {
        if (item.rechargeType == "1") {
            holder.setText(R.id.tv_vip, item.rechargeAmount + "积分")
        } else {
            holder.setText(R.id.tv_vip, item.rechargeAmount + "钻石")
        }
        holder.setText(R.id.tv_price, item.money + "元")
        // All three views are marked selected only when this row's position equals selectedIndex.
        holder.getView<TextView>(R.id.tv_vip).isSelected = selectedIndex == holder.adapterPosition
        holder.getView<TextView>(R.id.tv_price).isSelected = selectedIndex == holder.adapterPosition
        holder.getView<LinearLayout>(R.id.layout_item).isSelected = selectedIndex == holder.adapterPosition
    }

    fun setSelectedIndex(position: Int) {
        // The whole list is redrawn, so the row selected before is cleared as well as the new one
        // being marked.
        selectedIndex = position
        notifyDataSetChanged()
    }
}
