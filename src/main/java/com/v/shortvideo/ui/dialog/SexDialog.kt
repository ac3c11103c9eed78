/*
 * Gender picker that fills a list with two fixed entries and marks the one whose id equals the
 * integer passed to the factory. Each tapped row and its position are reported to a listener. The
 * adapter keeps one selected index and rebinds all rows when it changes, so at most one row
 * appears selected. Picking a row does not close the dialog; only tv_cancel does.
 */
package com.v.shortvideo.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder
import com.v.shortvideo.R

class SexDialog : BaseDialog() {

    private var mSelectListener: OnSelectListener? = null
    private val mAdapter: SexAdapter by lazy { SexAdapter() }
    /**
     * getInt returns -1 when newInstance got null and stored no "type". Since -1 matches neither
     * id, no row starts selected.
     */
    private val mType: Int? by lazy { arguments?.getInt("type", -1) }

    companion object {
        fun newInstance(type: Int?): SexDialog {
            val dialog = SexDialog()
            val bundle = Bundle()
            type?.let { bundle.putInt("type", type) }
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_sex
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        initRecyclerView()
        initData()
    }

    private fun initRecyclerView() {
        view.findViewById<RecyclerView>(R.id.rv_sex).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rv_sex).adapter = mAdapter
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.shape_line_gray))
        view.findViewById<RecyclerView>(R.id.rv_sex).addItemDecoration(dividerItemDecoration)
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The highlight is updated first, then the listener gets the bean at that
                // position. For example, position 1 gives the entry with id "0".
                mAdapter.setSelectedIndex(position)
                mSelectListener?.onResult(mAdapter.data[position], position)
            }
        })
    }

    private fun initData() {
        val list = mutableListOf<SexBean>()
        list.add(SexBean("男", "1"))
        list.add(SexBean("女", "0"))
        mAdapter.setList(list)
        // Ids are strings, so they are converted with toInt for the comparison. For example,
        // newInstance(1) selects index 0 and newInstance(0) selects index 1. The list is set
        // first, so the rebind from setSelectedIndex covers both rows.
        for (index in 0 until list.size) {
            if (mType != null && mType == list[index].id.toInt()) {
                mAdapter.setSelectedIndex(index)
            }
        }
    }

    interface OnSelectListener {
        fun onResult(bean: SexBean?, position: Int?)
    }

    fun setOnSelectListener(selectListener: OnSelectListener?): SexDialog? {
        this.mSelectListener = selectListener
        return this
    }

    data class SexBean(val sex: String, val id: String)

    class SexAdapter : BaseQuickAdapter<SexBean, BaseViewHolder>(R.layout.item_sex) {

        private var selectedIndex: Int = -1 // Define a member variable to track the selected index

        override fun convert(holder: BaseViewHolder, item: SexBean) {
            holder.setText(R.id.tv_sex, item.sex)
            // Comparing with the holder's adapter position sets the selected state on the label
            // and the icon only for the chosen row.
            holder.getView<TextView>(R.id.tv_sex).isSelected = selectedIndex == holder.adapterPosition
            holder.getView<ImageView>(R.id.iv_state).isSelected = selectedIndex == holder.adapterPosition
        }

        fun setSelectedIndex(position: Int) {
            selectedIndex = position
            // Rebinding every row also clears the selected state of the previously chosen row.
            notifyDataSetChanged()
        }
    }
}
