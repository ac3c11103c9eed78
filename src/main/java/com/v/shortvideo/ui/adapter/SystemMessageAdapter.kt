/*
 * Binds each system message's title, content and createTime into its row as plain text, with no
 * formatting or state of its own.
 */
package com.v.shortvideo.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.shortvideo.R
import com.v.shortvideo.bean.SystemMessageBean

class SystemMessageAdapter : BaseQuickAdapter<SystemMessageBean, BaseViewHolder>(R.layout.item_system_message) {
    override fun convert(holder: BaseViewHolder, item: SystemMessageBean) {
        holder.setText(R.id.tv_title,item.title)
        holder.setText(R.id.tv_msg,item.content)
        holder.setText(R.id.tv_time,item.createTime)
    }

}
