/*
 * Fills an audience ranking row with a one-based rank number, nickname, value text and avatar,
 * then styles the rank number by row position. The first three rows each get their own color in
 * bold italic, and every later row stays gray bold.
 */
package com.tencent.live.adapter

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.live.R
import com.tencent.live.common.msg.TCSimpleUserInfo
import com.v.common.util.loadHeadImg

class AudienceListAdapter :
    BaseQuickAdapter<TCSimpleUserInfo, BaseViewHolder>(R.layout.item_audience), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: TCSimpleUserInfo) {
        // adapterPosition is zero-based, so row 0 shows "1" and row 9 shows "10".
        holder.getView<TextView>(R.id.tv_num).text = (holder.adapterPosition + 1).toString()
        holder.getView<TextView>(R.id.tv_nickname).text = item.nickname
        holder.getView<TextView>(R.id.iv_value).text = item.price
        context.loadHeadImg(holder.getView(R.id.iv_head), item.avatar)
        // Defaults are set before the when so any position past 2 falls back to gray bold, and a
        // recycled view that earlier held a top-three row is reset.
        var color = R.color.color_text_gray3
        var itemStyle = Typeface.BOLD
        when (holder.adapterPosition) {
            0 -> {
                color = R.color.color_orange2
                itemStyle = Typeface.BOLD_ITALIC
            }
            1 -> {
                color = R.color.color_text_blue1
                itemStyle = Typeface.BOLD_ITALIC
            }
            2 -> {
                color = R.color.color_orange1
                itemStyle = Typeface.BOLD_ITALIC
            }
        }
        holder.getView<TextView>(R.id.tv_num).apply {
            // color holds a resource id and is resolved to an actual color through the adapter's
            // context here.
            setTextColor(this@AudienceListAdapter.context.resources.getColor(color))
            setTypeface(Typeface.DEFAULT, itemStyle)
        }
    }

}
