/*
 * Binds each team member row by copying four bean fields (level, mobile, performance amount and
 * join time) straight into text views without formatting.
 */
package com.v.shortvideo.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.shortvideo.R
import com.v.shortvideo.bean.TeamBean

class MyTeamAdapter : BaseQuickAdapter<TeamBean, BaseViewHolder>(R.layout.item_my_team) {
    override fun convert(holder: BaseViewHolder, item: TeamBean) {
        holder.setText(R.id.tv_level, item.vip)
        holder.setText(R.id.tv_phone, item.mobile)
        holder.setText(R.id.tv_achievement, item.performanceMoney)
        holder.setText(R.id.tv_joining_time, item.createTime)
    }
}
