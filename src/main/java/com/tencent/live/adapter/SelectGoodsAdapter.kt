/*
 * Lists goods for single selection, showing each row's image, title and v点 price. The selection
 * icon shows whether the row's position matches selectedIndex, which setSelectedIndex changes.
 */
package com.tencent.live.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.live.R
import com.tencent.live.bean.GoodsBean
import com.v.common.util.loadNormalImg

class SelectGoodsAdapter : BaseQuickAdapter<GoodsBean, BaseViewHolder>(R.layout.item_select_goods), LoadMoreModule {

    /**
     * -1 means nothing is selected, so every row starts with the default icon.
     */
    private var selectedIndex = -1

    override fun convert(holder: BaseViewHolder, item: GoodsBean) {
        context.loadNormalImg(holder.getView(R.id.iv_goods), item.bannerUrl)
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_price, "v点：${item.price}")
        holder.getView<ImageView>(R.id.iv_select).setImageResource(if (selectedIndex ==  holder.adapterPosition) R.mipmap.ic_goods_select else R.mipmap.ic_goods_default)
    }


    /**
     * Redraws all rows so the previously and newly selected rows both swap icons. An index outside
     * the list leaves every row on the default icon.
     */
    fun setSelectedIndex(selectedIndex: Int){
        this.selectedIndex = selectedIndex
        notifyDataSetChanged()
    }
}
