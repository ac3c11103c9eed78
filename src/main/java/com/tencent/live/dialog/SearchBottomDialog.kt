/*
 * Lets the user search anchors by the text typed in et_search and pick one from paged results of
 * the searchAnchor endpoint, reporting the pick to one callback and then closing. Nothing is
 * requested until the search button is pressed with non-empty text. That press stores the query in
 * mContent and resets mPage to 1. Load-more reuses the stored query with the next page, so edits
 * to the field take effect only at the next search press. A failed request shows the message as a
 * toast and steps the page back.
 */
package com.tencent.live.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.tencent.live.R
import com.tencent.live.adapter.SearchAnchorAdapter
import com.tencent.live.bean.RecommendAnchor
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.dialog.base.BaseBottomSheetDialogFragment
import com.v.common.util.SoftInputUtil
import com.v.common.util.showCenterToast
import kotlinx.android.synthetic.main.dialog_search_bottom.*

class SearchBottomDialog : BaseBottomSheetDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_search_bottom
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    private var onSureListener: ((RecommendAnchor) -> Unit)? = null

    private val mAdapter by lazy {
        SearchAnchorAdapter()
    }

    // Placeholder the adapter shows when the first page of a search comes back empty. Unlike the
    // other fields, it is public.
    var emptyView: View? = null

    private var mPage: Int = 1

    private var mPageSize: Int = 20

    // Query sent under the "v" key. It is null until the first submitted search.
    private var mContent: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView = LayoutInflater.from(actContext).inflate(R.layout.empty_view, null)
        emptyView?.findViewById<TextView>(R.id.tv_content)?.text = "暂无数据"
        rv_anchor.layoutManager = LinearLayoutManager(context)
        rv_anchor.adapter = mAdapter
        mAdapter.loadMoreModule?.setOnLoadMoreListener {
            // Advances to the page being requested, which is sent with the same stored query.
            mPage++
            getSearchList()
        }
        mAdapter.addChildClickViewIds(R.id.tv_invitation)
        // 邀请
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_invitation -> {
                    // Row of the tapped invitation button. The pick goes to the callback and then
                    // this sheet closes.
                    val item = mAdapter.data[position]
                    onSureListener?.invoke(item)
                    dismiss()
                }
            }
        }
        iv_back.setOnClickListener {
            dismiss()
        }
        tv_search.setOnClickListener {
            mContent = et_search.text.toString()
            // An empty field shows a toast and sends nothing, leaving the current list and page
            // untouched.
            if (mContent.isNullOrEmpty()) {
                "请输入您需要搜索的主播V号".showCenterToast()
                return@setOnClickListener
            }
            // Resetting to page 1 makes onSuccess replace the list rather than append to a
            // previous query's results.
            mPage = 1
            getSearchList()
        }
    }

    private fun getSearchList() {
        RetrofitClient.getInstance()
            .invokePost(
                context, "api/livePK/searchAnchor",
                mutableMapOf(
                    "page" to mPage,
                    "size" to mPageSize,
                    "v" to mContent
                )
            )
            .subscribe(object :
                CommonSubscriber<BaseResponse<List<RecommendAnchor>>>(context, false, false) {
                override fun onSuccess(t: BaseResponse<List<RecommendAnchor>>?) {
                    mAdapter.loadMoreModule?.loadMoreComplete()
                    // The keyboard is hidden only after a successful response, so it stays up if
                    // the search fails.
                    SoftInputUtil.hideKeyboardFrom(actContext, et_search)
                    // The first page sets the list and shows emptyView when the result is empty.
                    // Later pages append.
                    if (mPage == 1) {
                        if (t?.data.isNullOrEmpty()) {
                            emptyView?.let {
                                mAdapter.setEmptyView(it)
                            }
                        }
                        mAdapter.setList(t?.data)
                    } else {
                        t?.data?.let {
                            mAdapter.addData(it)
                        }
                    }
                    // Any empty or missing page ends load-more for the current query.
                    if (t?.data.isNullOrEmpty()) {
                        mAdapter.loadMoreModule?.loadMoreEnd(false)
                    }
                }

                override fun onError(msg: String, code: String) {
                    msg.showCenterToast()
                    // For example, if a load-more for page 3 fails, mPage returns to 2 and the
                    // next load-more asks for page 3 again. A failed first page keeps mPage at 1.
                    if (mPage > 1) {
                        mPage--
                    }
                    mAdapter.loadMoreModule?.loadMoreFail()
                }
            })
    }

    // Returns this so it can be chained before show(), as PkBottomDialog does.
    fun setOnSureListener(sureListener: ((RecommendAnchor) -> Unit)): SearchBottomDialog {
        onSureListener = sureListener
        return this
    }

}
