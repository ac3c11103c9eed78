/*
 * Binds each account-detail entry to a row that shows its remark, its time and a signed amount:
 * type "0" is shown with a minus sign in the orange text color, and any other type with a plus
 * sign in green.
 */
package com.v.shortvideo.ui.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.shortvideo.R
import com.v.shortvideo.bean.AccountDetailBean

class AccountDetailListAdapter : BaseQuickAdapter<AccountDetailBean, BaseViewHolder>(R.layout.item_account_detail) {

    override fun convert(holder: BaseViewHolder, item: AccountDetailBean) {
        holder.setText(R.id.tv_title, item.remark)
        holder.setText(R.id.tv_time, item.createTime)
        holder.setText(R.id.tv_num, item.money)
        holder.getView<TextView>(R.id.tv_num).setTextColor(if (item.type == "0") context.resources.getColor(R.color.color_text_orange) else context.resources.getColor(R.color.color_text_green))
        // Only the exact string "0" takes the minus branch; null or any other value, such as "1",
        // takes the plus branch.
        if (item.type=="0"){
            holder.setText(R.id.tv_num, "- " + item.money)
            holder.getView<TextView>(R.id.tv_num).setTextColor(context.resources.getColor(R.color.color_text_orange))
        }else{
            holder.setText(R.id.tv_num,"+ "+ item.money)
            holder.getView<TextView>(R.id.tv_num).setTextColor(context.resources.getColor(R.color.color_text_green))
        }
    }
}
