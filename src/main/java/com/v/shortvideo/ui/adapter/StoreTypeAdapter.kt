/*
 * Lists store categories with at most one row marked as selected. The selected position lives only
 * in selectedIndex, not in the beans.
 */
package com.v.shortvideo.ui.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.shortvideo.R
import com.v.shortvideo.bean.StoreTypeBean

/**
 * 门店分类
 */
class StoreTypeAdapter : BaseQuickAdapter<StoreTypeBean, BaseViewHolder>(R.layout.item_store_classify) {
    /**
     * -1 means no row is marked, since no adapterPosition equals it.
     */
    private var selectedIndex = -1

    override fun convert(holder: BaseViewHolder, item: StoreTypeBean) {
        holder.setText(R.id.tv_type_name, item.title)
        //判断是否有子集
        holder.getView<ImageView>(R.id.iv_arrow).visibility =
            if (item.parentId.isNullOrEmpty()) View.VISIBLE else View.GONE

        holder.getView<ImageView>(R.id.iv_select).visibility =
            if (selectedIndex == holder.adapterPosition) View.VISIBLE else View.GONE

    }

    fun setSelectedIndex(position: Int) {
        selectedIndex = position
        // Rebinds every row so the previous mark clears; moving from 2 to 5 hides row 2's
        // iv_select and shows row 5's.
        notifyDataSetChanged()
    }
}
