/*
 * Bottom dialog that lists report reasons and hands the tapped one to an OnSelectListener before
 * closing. newInstance stores the type in arguments, mType reads it back lazily, and initData
 * picks the reason list from it. convertView wires the cancel button, the list and its data each
 * time it runs.
 */
package com.v.common.ui.dialog

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.common.R
import com.v.common.ui.adapter.ReportType
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder

class ReportCommentDialog : BaseDialog() {
    private var mSelectListener: OnSelectListener? = null

    /**
     * Lazy, so the same adapter and its click handler are reused across convertView calls.
     */
    private val mAdapter: ReportTypeAdapter by lazy {
        ReportTypeAdapter()
    }

    /**
     * Null when newInstance got a null type, because the key is then never stored.
     */
    private val mType:String? by lazy {
        arguments?.getString("type")
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_report_type
    }

    override var mShowBottomEnable = true
    override var mMargin: Int = 15

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        // view!! assumes the dialog's view already exists when convertView runs; the passed holder
        // is not used.
        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        initRecyclerView()
        initData()
    }

    private fun initRecyclerView() {
        view!!.findViewById<RecyclerView>(R.id.rv_visible).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rv_visible).adapter = mAdapter
        // The listener gets the tapped item and its index, for example index 2 and id 3 in the
        // comment list, and then the dialog closes; no selection is kept.
        mAdapter.setOnItemClickListener { _, _, position ->
            mSelectListener?.onResult(mAdapter.data[position],position)
            dismiss()
        }
    }

    private fun initData() {
        // "1" gives the six comment reasons; "2", null or any other value gives the eight-item
        // list.
        if (mType == TYPE_COMMENT){
            mAdapter.setList(
                mutableListOf(
                    ReportType(1, "淫秽色情"),
                    ReportType(2, "营销广告"),
                    ReportType(3, "侮辱谩骂"),
                    ReportType(4, "违法信息"),
                    ReportType(5, "政治反动"),
                    ReportType(6, "虚假谣言")
                )
            )
        }else{
            mAdapter.setList(
                mutableListOf(
                    ReportType(1, "色情低俗"),
                    ReportType(2, "政治敏感"),
                    ReportType(3, "违法犯罪"),
                    ReportType(4, "侮辱谩骂"),
                    ReportType(5, "欺诈/售假"),
                    ReportType(6, "声音违规"),
                    ReportType(7, "引导私下交易"),
                    ReportType(8, "其他")
                )
            )
        }


    }

    fun setOnSelectListener(selectListener: OnSelectListener?): ReportCommentDialog {
        this.mSelectListener = selectListener
        return this
    }

    class ReportTypeAdapter : BaseQuickAdapter<ReportType, BaseViewHolder>(R.layout.item_report) {

        private var selectedIndex = -1

        override fun convert(holder: BaseViewHolder, item: ReportType) {
            holder.setText(R.id.tv_type, item.name)
        }

        fun setSelectedIndex(position: Int) {
            selectedIndex = position
            notifyDataSetChanged()
        }
    }

    interface OnSelectListener {
        /**
         * Both parameters are nullable, yet the click handler always passes an item and an index.
         */
        fun onResult(bean: ReportType?, position: Int?)
    }

    companion object {
        const val TYPE_COMMENT = "1"
        const val TYPE_LIVE = "2"

        fun newInstance(type:String?): ReportCommentDialog {
            val dialog = ReportCommentDialog()
            val bundle = Bundle()
            // The bundle is attached even when it is empty, so arguments is never null and mType
            // falls back to null.
            type?.also {
                bundle.putString("type",type)
            }
            dialog.arguments = bundle
            return dialog
        }
    }
}
