/*
 * Binds each audience member to a list cell that shows only their avatar, loaded through the
 * shared head-image loader, with load-more paging from the mixed-in module.
 */
package com.tencent.live.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.live.R
import com.tencent.live.common.msg.TCSimpleUserInfo
import com.v.common.util.loadHeadImg

class AudienceAvatarListAdapter :
    BaseQuickAdapter<TCSimpleUserInfo, BaseViewHolder>(R.layout.item_user_avatar), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: TCSimpleUserInfo) {
        context.loadHeadImg(holder.getView(R.id.iv_avatar), item.avatar)
    }

}
