/*
 * Binds a recommended anchor card. It shows the banner image in the head view, a gender icon left
 * of the name and the online audience count. A follow marker appears only when isEach is "1".
 */
package com.tencent.live.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.liteav.demo.beauty.utils.ResourceUtils
import com.tencent.live.R
import com.tencent.live.bean.RecommendAnchor
import com.v.common.util.loadHeadImg

class RecommendAnchorAdapter :
    BaseQuickAdapter<RecommendAnchor, BaseViewHolder>(R.layout.item_recommend_anchor),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: RecommendAnchor) {
        context.loadHeadImg(holder.getView(R.id.iv_head), item.bannerUrl)
        // sex "1" picks the male icon; any other value, null included, picks the female icon.
        val sex: Drawable = ResourceUtils.getResources().getDrawable(
            if (item.sex == "1") R.mipmap.ic_male else R.mipmap.ic_female
        )
        // Bounds use the drawable's minimum width and height, so the icon is drawn at that size.
        sex.setBounds(
            0,
            0,
            sex.minimumWidth,
            sex.minimumHeight
        ) //setCompoundDrawables 需要先设置边界
        holder.getView<TextView>(R.id.tv_name).setCompoundDrawables(sex, null, null, null)
        holder.setText(R.id.tv_name, item.userName)
        // For example, onlineNum 12 shows 12观众.
        holder.setText(R.id.tv_num, "${item.onlineNum}观众")
        // Any isEach other than "1" hides the marker.
        holder.getView<TextView>(R.id.tv_follow_status).visibility =
            if (item.isEach == "1") View.VISIBLE else View.GONE
    }

}
