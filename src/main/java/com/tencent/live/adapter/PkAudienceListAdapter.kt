/*
 * Shows audience heads in a PK view, loading an avatar into each cell. The first three positions
 * also get a numbered ranking badge and a colored avatar background.
 */
package com.tencent.live.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.live.R
import com.tencent.live.common.msg.TCSimpleUserInfo
import com.v.common.util.loadHeadImg

class PkAudienceListAdapter :
    BaseQuickAdapter<TCSimpleUserInfo, BaseViewHolder>(R.layout.item_pk_audience_head) {

    override fun convert(holder: BaseViewHolder, item: TCSimpleUserInfo) {
        val ivAvatar = holder.getView<ImageView>(R.id.iv_avatar)
        val ivRanking = holder.getView<ImageView>(R.id.iv_ranking)
        context.loadHeadImg(ivAvatar, item.avatar)
        // Every branch sets both the badge and the background, so a recycled view never keeps an
        // earlier row's rank styling.
        when (holder.adapterPosition) {
            0 -> {
                ivRanking.setImageResource(R.mipmap.ic_num_1)
                ivAvatar.background =
                    context.resources.getDrawable(R.drawable.bg_yellow_head_image)
            }
            1 -> {
                ivRanking.setImageResource(R.mipmap.ic_num_2)
                ivAvatar.background = context.resources.getDrawable(R.drawable.bg_blue_head_image)
            }
            2 -> {
                ivRanking.setImageResource(R.mipmap.ic_num_3)
                ivAvatar.background =
                    context.resources.getDrawable(R.drawable.bg_orange_head_image)
            }
            else -> {
                // Rows past the third clear both the badge and the background, leaving only the
                // avatar.
                ivRanking.setImageDrawable(null)
                ivAvatar.background = null
            }
        }
    }
}
