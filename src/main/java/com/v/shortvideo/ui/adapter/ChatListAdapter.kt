/*
 * Shows chat entries with avatar, time and name, plus an unread marker shown only when unReadCount
 * is above zero. LoadMoreModule lets the list page in more entries.
 */
package com.v.shortvideo.ui.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.common.util.loadHeadImg
import com.v.shortvideo.R
import com.v.shortvideo.bean.ChatBean

class ChatListAdapter() : BaseQuickAdapter<ChatBean, BaseViewHolder>(R.layout.item_chat), LoadMoreModule {


    override fun convert(holder: BaseViewHolder, item: ChatBean) {
        context.loadHeadImg(holder.getView<ImageView>(R.id.iv_head), item?.headUrl)
        holder.setText(R.id.tv_time, item?.createTime)
        holder.setText(R.id.tv_title, item?.name)
        // A null count is read as "0", which hides the marker. INVISIBLE keeps the marker's space,
        // so rows stay aligned either way.
        holder.getView<View>(R.id.view_unread).visibility =
            if (Integer.parseInt(item.unReadCount ?: "0") > 0) View.VISIBLE else View.INVISIBLE

    }
}
