/*
 * Lets the user pick a video's visibility from three fixed options shown in a list. newInstance
 * can store the current type, and convertView sets up the RecyclerView, fills it and preselects
 * the row for that type. Tapping a row marks it selected, reports the bean and its position to the
 * OnSelectListener, then dismisses the dialog. Type values match the bean ids 1 to 3, which sit at
 * list positions 0 to 2.
 */
package com.v.shortvideo.ui.dialog

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder
import com.v.shortvideo.R
import com.v.shortvideo.bean.VideoVisibleBean
import com.v.shortvideo.ui.adapter.VideoVisibleAdapter

class VisibleDialog() : BaseDialog() {

    companion object {

        /**
         * A null type leaves the key out, so mType later reads 0 and no row is preselected.
         */
        fun newInstance(type: Int?): VisibleDialog {
            val dialog = VisibleDialog()
            val bundle = Bundle()
            type?.let { bundle.putInt("type", it) }
            dialog.arguments = bundle
            return dialog
        }
    }

    private val mAdapter by lazy { VideoVisibleAdapter() }

    private val mType by lazy {
        // getInt returns 0 for a missing key; the value is null only when arguments is null.
        arguments?.getInt("type")
    }

    private var mSelectListener: OnSelectListener? = null

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        initRecyclerView()
        initData()
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_visible
    }

    private fun initRecyclerView() {
        view.findViewById<RecyclerView>(R.id.rv_visible).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rv_visible).adapter = mAdapter
        DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            setDrawable(resources.getDrawable(R.drawable.shape_line_gray))
        }.let {
            view.findViewById<RecyclerView>(R.id.rv_visible).addItemDecoration(it)
        }
        // The adapter's selection is updated before the callback, and the dialog is dismissed even
        // when no listener is set.
        mAdapter.setOnItemClickListener { _, _, i ->
            mAdapter.setSelectedIndex(i)
            mSelectListener?.onResult(mAdapter.data[i], i)
            dismiss()
        }
    }

    private fun initData() {
        // The order matters: each position equals the id minus one, and the preselection below
        // relies on that.
        mAdapter.setList(mutableListOf<VideoVisibleBean>().apply {
            add(VideoVisibleBean(
                    id = 1,
                    type = "公开",
                    detail = "所有人可见"
            ))
            add(VideoVisibleBean(
                    id = 2,
                    type = "好友可见",
                    detail = "互相关注好友可见"
            ))
            add(VideoVisibleBean(
                    id = 3,
                    type = "私密",
                    detail = "仅自己可见"
            ))
        })
        // For example, type 2 selects index 1, the friends-only row; 0 means no type was stored.
        if (mType != 0) {
            mType?.let {
                mAdapter.setSelectedIndex(it-1)
            }
        }
    }

    /**
     * Returns this for chaining; it must be set before a row is tapped, or the choice is not
     * reported.
     */
    fun setOnSelectListener(selectListener: OnSelectListener) : VisibleDialog {
        mSelectListener = selectListener
        return this
    }

    interface OnSelectListener {

        /**
         * The only call here passes the tapped item from the adapter's data and its index.
         */
        fun onResult(bean: VideoVisibleBean?, position: Int?)
    }

}
