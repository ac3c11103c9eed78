/*
 * Binds each friend to a row showing the avatar loaded from headUrl and the name, with no other
 * state or click handling.
 */
package com.v.shortvideo.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.common.util.loadHeadImg
import com.v.common.weight.atfriend.FriendBean
import com.v.shortvideo.R

class FriendListAdapter : BaseQuickAdapter<FriendBean, BaseViewHolder>(R.layout.item_friend) {
    override fun convert(holder: BaseViewHolder, item: FriendBean) {
        loadHeadImg(context, holder.getView(R.id.iv_header), item.headUrl)
        holder.setText(R.id.tv_user_name, item.name)
    }
}
