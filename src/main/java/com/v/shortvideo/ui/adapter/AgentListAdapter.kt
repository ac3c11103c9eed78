/*
 * Binds each agent entry to a row of creation time, name, type, recharge amount and commission,
 * copied straight from the bean with no formatting.
 */
package com.v.shortvideo.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.shortvideo.R
import com.v.shortvideo.bean.AgentBean

class AgentListAdapter : BaseQuickAdapter<AgentBean, BaseViewHolder>(R.layout.item_agent_child_content) {

    override fun convert(holder: BaseViewHolder, item: AgentBean) {
        // item is non-null by its type, so these safe calls never take the null branch.
        holder.setText(R.id.tv_time, item?.createTime)
        holder.setText(R.id.tv_title, item?.name)
        holder.setText(R.id.tv_type, item?.type)
        holder.setText(R.id.tv_num, item?.rechargetAcmount)
        holder.setText(R.id.tv_commission, item?.getAcmount)
    }
}
