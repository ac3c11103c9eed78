/*
 * Shows TestBean items as a one-line list, each row's platform text view set to the item's name.
 */
package com.v.shortvideo.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.shortvideo.bean.TestBean

/**
 * A plain list of names.
 */
class TestAdapter : BaseQuickAdapter<TestBean, BaseViewHolder>(android.R.layout.simple_list_item_1) {
    override fun convert(holder: BaseViewHolder, item: TestBean) {
        holder.setText(android.R.id.text1, item.name)
    }
}
