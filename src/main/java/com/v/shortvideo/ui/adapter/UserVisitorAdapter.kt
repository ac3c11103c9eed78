/*
 * Shows a visitor's avatar and name and picks a gender icon for each row.
 */
package com.v.shortvideo.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.common.util.loadHeadImg
import com.v.shortvideo.R
import com.v.shortvideo.bean.UserVisitorBean

class UserVisitorAdapter : BaseQuickAdapter<UserVisitorBean,BaseViewHolder>(R.layout.item_user_visitor){
    override fun convert(holder: BaseViewHolder, item: UserVisitorBean) {
        loadHeadImg(context,holder.getView(R.id.iv_head),item.headUrl)
        holder.setText(R.id.tv_name,item.name)
        val sex = holder.getView<ImageView>(R.id.iv_sex)
        // Only sex "0" gives the female icon; "1", null or any other value falls to the male icon.
        sex.setImageResource(if (item.sex == "0") R.mipmap.ic_female else R.mipmap.ic_male)
    }

}
