/*
 * Binds ReportType items to item_report_type rows, showing the row at selectedIndex with its state
 * icon selected.
 */
package com.v.common.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.common.R

class ReportAdapter : BaseQuickAdapter<ReportType, BaseViewHolder>(R.layout.item_report_type) {

    /**
     * -1 matches no row; each assignment redraws all rows so the old row loses its mark.
     */
    var selectedIndex = -1
        set(position) {
            field = position
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: ReportType) {
        holder.setText(R.id.tv_name, item.name)
        val ivState = holder.getView<ImageView>(R.id.iv_state)
        // Both branches are needed because holders are reused across rows.
        if (selectedIndex == holder.adapterPosition){
            ivState.isSelected = true
        }else{
            ivState.isSelected = false
        }
    }
}
