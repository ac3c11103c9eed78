/*
 * Binds each ranking entry to a row with its user name, price text and head image, with no styling
 * based on position.
 */
package com.tencent.live.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.live.R
import com.tencent.live.bean.RankingBean
import com.v.common.util.loadHeadImg

class RankListAdapter :
    BaseQuickAdapter<RankingBean, BaseViewHolder>(R.layout.item_live_ranking) {

    override fun convert(holder: BaseViewHolder, item: RankingBean) {
        holder.setText(R.id.tv_nickname, item.userName)
        holder.setText(R.id.tv_prive, item.price)
        context.loadHeadImg(holder.getView(R.id.iv_head), item.headUrl)
    }

}
