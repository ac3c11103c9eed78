/*
 * Binds an anchor search result with its image, a gender icon beside the name, the V号 invite code
 * and the fan count. It also shows one of two mutually exclusive views, tv_invitation or
 * tv_status, chosen by isClose.
 */
package com.tencent.live.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.liteav.demo.beauty.utils.ResourceUtils
import com.tencent.live.R
import com.tencent.live.bean.RecommendAnchor
import com.v.common.util.loadHeadImg

class SearchAnchorAdapter :
    BaseQuickAdapter<RecommendAnchor, BaseViewHolder>(R.layout.item_search_anchor), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: RecommendAnchor) {
        context.loadHeadImg(holder.getView(R.id.iv_head), item.bannerUrl)
        // sex "1" picks the male icon; any other value picks the female icon.
        val sex = ResourceUtils.getResources().getDrawable(
            if (item.sex == "1") R.mipmap.ic_male else R.mipmap.ic_female
        )
        sex.setBounds(
            0,
            0,
            sex.minimumWidth,
            sex.minimumHeight
        ) //setCompoundDrawables 需要先设置边界
        holder.getView<TextView>(R.id.tv_name).setCompoundDrawables(sex, null, null, null)
        holder.setText(R.id.tv_name, item.userName)
        // For example, inviteCode 123 shows V号：123.
        holder.setText(R.id.tv_v_code, "V号：${item.inviteCode}")
        holder.setText(R.id.tv_fans_num, "粉丝数：${item.fansUserNum}")
        // isClose "1" shows tv_invitation and hides tv_status, and any other value does the
        // reverse. Both views are set in each branch so recycled rows do not keep stale
        // visibility.
        if (item.isClose == "1") {
            holder.getView<TextView>(R.id.tv_invitation).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tv_status).visibility = View.GONE
        } else {
            holder.getView<TextView>(R.id.tv_invitation).visibility = View.GONE
            holder.getView<TextView>(R.id.tv_status).visibility = View.VISIBLE
        }
    }


}
