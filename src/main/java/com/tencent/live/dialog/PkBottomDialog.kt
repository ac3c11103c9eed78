/*
 * Shows a bottom sheet of recommended anchors, fetched page by page from the recommendAnchor
 * endpoint, and hands the anchor the user picks to a single callback before closing itself. A pick
 * can come from a row's invitation button, from a random choice among the rows already loaded, or
 * from a nested SearchBottomDialog whose choice is forwarded to the same callback. Paging state
 * lives in mPage. The first request runs from onViewCreated with page 1, each load-more increments
 * the page first, and a failed request steps it back. The callback must be set through
 * setOnSureListener before the user picks, or choices are silently dropped.
 */
package com.tencent.live.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.tencent.live.R
import com.tencent.live.adapter.RecommendAnchorAdapter
import com.tencent.live.bean.RecommendAnchor
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.dialog.base.BaseBottomSheetDialogFragment
import com.v.common.util.SoftInputUtil
import com.v.common.util.showCenterToast
import kotlinx.android.synthetic.main.dialog_pk_bottom.*
import java.util.Random

class PkBottomDialog : BaseBottomSheetDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_pk_bottom
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    /**
     * Receives the chosen anchor. It stays null until setOnSureListener is called, and until then
     * every pick only dismisses the dialog.
     */
    private var onSureListener: ((RecommendAnchor) -> Unit)? = null

    private val mAdapter by lazy {
        RecommendAnchorAdapter()
    }

    private var mEmptyView: View? = null

    /**
     * One-based page of the current request. Only page 1 takes the list-replacing branch in
     * onSuccess.
     */
    private var mPage: Int = 1

    private var mPageSize: Int = 20

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inflated without a parent so the adapter can later attach it as its empty view when page
        // 1 returns nothing.
        mEmptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null)
        mEmptyView?.findViewById<TextView>(R.id.tv_content)?.text = "暂无主播"
        rv_anchor.layoutManager = LinearLayoutManager(context)
        rv_anchor.adapter = mAdapter
        mAdapter.loadMoreModule?.setOnLoadMoreListener {
            // Incremented before the request, so getAnchorList sends the page being loaded. For
            // example, after page 1 it asks for page 2.
            mPage++
            getAnchorList()
        }
        mAdapter.addChildClickViewIds(R.id.tv_invitation)
        // 邀请
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_invitation -> {
                    // position indexes the adapter's current data, so the item is the row the
                    // tapped button belongs to.
                    val item = mAdapter.data[position]
                    onSureListener?.invoke(item)
                    dismiss()
                }
            }
        }
        // 随机邀请
        iv_random.setOnClickListener {
            if (mAdapter.data.isEmpty()) return@setOnClickListener
            // Picks uniformly among the anchors loaded so far, not among every anchor the server
            // has. For example, with two pages of 20 loaded, the index lies in 0..39.
            val nextInt = Random().nextInt(mAdapter.data.size)
            onSureListener?.invoke(mAdapter.data[nextInt])
            dismiss()
        }
        // 设置
        iv_setting.setOnClickListener {
            val dialog = AnchorSettingDialog()
            dialog.show(activity?.supportFragmentManager)
            // This sheet closes once the settings dialog is shown, and nothing here reopens it
            // afterwards.
            dismiss()
        }
        // 搜索
        tv_search.setOnClickListener {
            activity?.supportFragmentManager?.let {
                SearchBottomDialog().setOnSureListener {
                    // Here it is the anchor picked in the search sheet, which closes itself after
                    // invoking this. Forwarding the anchor closes this sheet too, so both sheets
                    // end up dismissed.
                    onSureListener?.invoke(it)
                    dismiss()
                }.show(it, null)
            }
        }
        getAnchorList()
    }

    private fun getAnchorList() {
        RetrofitClient.getInstance()
            .invokePost(
                context, "api/livePK/recommendAnchor",
                mutableMapOf(
                    "page" to mPage,
                    "size" to mPageSize
                )
            )
            .subscribe(object :
                CommonSubscriber<BaseResponse<List<RecommendAnchor>>>(context, false, false) {
                override fun onSuccess(t: BaseResponse<List<RecommendAnchor>>?) {
                    activity?.let { SoftInputUtil.hideInput(it) }
                    mAdapter.loadMoreModule?.loadMoreComplete()
                    // Page 1 replaces the whole list and decides whether random invitation is
                    // offered. Later pages only append.
                    if (mPage == 1) {
                        if (t?.data.isNullOrEmpty()) {
                            iv_random.visibility = View.GONE
                            mEmptyView?.let {
                                mAdapter.setEmptyView(it)
                            }
                        } else {
                            iv_random.visibility = View.VISIBLE
                        }
                        mAdapter.setList(t?.data)
                    } else {
                        t?.data?.let {
                            mAdapter.addData(it)
                        }
                    }
                    // An empty or missing result on any page ends load-more, so the adapter stops
                    // asking for further pages.
                    if (t?.data.isNullOrEmpty()) {
                        mAdapter.loadMoreModule?.loadMoreEnd(false)
                    }
                }

                // Marks load-more as failed and steps mPage back so a retry requests the same page.
                override fun onError(msg: String, code: String) {
                    msg.showCenterToast()
                    if (mPage > 1) mPage--
                    mAdapter.loadMoreModule?.loadMoreFail()
                }
            })
    }

    /**
     * Returns this so the call can be chained with show(), as this class does with
     * SearchBottomDialog.
     */
    fun setOnSureListener(sureListener: ((RecommendAnchor) -> Unit)): PkBottomDialog {
        onSureListener = sureListener
        return this
    }

}
