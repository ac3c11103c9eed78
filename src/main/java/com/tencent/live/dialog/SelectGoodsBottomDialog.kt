/*
 * Bottom sheet that lists goods page by page from api/shop/selectGoods. Tapping an item selects it
 * by id, and the confirm button passes that GoodsBean to the listener and closes the sheet. The
 * preselected id arrives through arguments, stays valid across pages, and is highlighted again
 * each time a page loads.
 */
package com.tencent.live.dialog

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.tencent.live.R
import com.tencent.live.adapter.SelectGoodsAdapter
import com.tencent.live.bean.GoodsBean
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.dialog.base.BaseBottomSheetDialogFragment
import com.v.common.util.showCenterToast

import kotlinx.android.synthetic.main.dialog_select_goods.*

/**
 * 选择直播间商品（单选），确定后回调选中的商品
 */
class SelectGoodsBottomDialog(private val mActivity: AppCompatActivity? = null) : BaseBottomSheetDialogFragment() {

    companion object {
        /**
         * The activity goes in through the constructor and the preselected id through arguments.
         * If the fragment is recreated through its no-argument constructor, mActivity is null and
         * requests use the attached activity instead.
         */
        fun newInstance(selectedId: String?, activity: AppCompatActivity): SelectGoodsBottomDialog {
            return SelectGoodsBottomDialog(activity).apply {
                arguments = Bundle().apply { putString("selectedId", selectedId) }
            }
        }
    }

    private val mAdapter by lazy { SelectGoodsAdapter() }
    private var mSelectedId: String? = null
    private var onSureListener: ((GoodsBean) -> Unit)? = null
    // Pages start at 1, and each load-more request asks for the next 10 items.
    private var mPage = 1
    private val mPageSize = 10

    override fun getLayoutId(): Int {
        return R.layout.dialog_select_goods
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
        mSelectedId = arguments?.getString("selectedId")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_goods.layoutManager = LinearLayoutManager(context)
        rv_goods.adapter = mAdapter
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            mPage++
            getGoodsList()
        }
        // Selection is stored as the goods id, not the position, so it still matches after more
        // pages are appended.
        mAdapter.setOnItemClickListener { _, _, position ->
            mSelectedId = mAdapter.data[position].id
            mAdapter.setSelectedIndex(position)
        }
        tv_sure.setOnClickListener {
            // Items with a null id never match, so confirming with nothing selected only shows a
            // toast.
            val goods = mAdapter.data.firstOrNull { it.id != null && it.id == mSelectedId }
            if (goods == null) {
                showCenterToast("请选择商品")
            } else {
                onSureListener?.invoke(goods)
                dismiss()
            }
        }
        getGoodsList()
    }

    private fun getGoodsList() {
        RetrofitClient.getInstance()
            .invokePost(mActivity ?: activity, "api/shop/selectGoods", mutableMapOf("page" to mPage, "size" to mPageSize))
            .subscribe(object : CommonSubscriber<BaseResponse<List<GoodsBean>>>(context, false, false) {
                override fun onSuccess(t: BaseResponse<List<GoodsBean>>?) {
                    mAdapter.loadMoreModule.loadMoreComplete()
                    // Page 1 replaces the list and later pages are appended. An empty or missing
                    // page ends load-more.
                    if (mPage == 1) {
                        mAdapter.setList(t?.data)
                    } else {
                        t?.data?.let { mAdapter.addData(it) }
                    }
                    if (t?.data.isNullOrEmpty()) {
                        mAdapter.loadMoreModule.loadMoreEnd(false)
                    }
                    // Highlights the selected goods again; indexOfFirst gives -1 while that item
                    // is not among the loaded ones.
                    mAdapter.setSelectedIndex(mAdapter.data.indexOfFirst { it.id != null && it.id == mSelectedId })
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                    // Steps the page back so the next load-more retries it. A failed page 3 leaves
                    // mPage at 2, and the retry asks for page 3 again.
                    if (mPage > 1) mPage--
                    mAdapter.loadMoreModule.loadMoreFail()
                }
            })
    }

    fun setOnSureListener(sureListener: (GoodsBean) -> Unit): SelectGoodsBottomDialog {
        onSureListener = sureListener
        return this
    }
}
