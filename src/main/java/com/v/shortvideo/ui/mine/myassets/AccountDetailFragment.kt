/*
 * Shows one account type's balance changes in a paged list with pull-to-refresh and load-more. The
 * type comes from the fragment arguments set by newInstance. init wires up the list and refresh
 * layout and starts the first refresh. Each refresh or load-more sets mPage and calls
 * getDetailList, whose reply replaces the list on page 1 and is appended after it.
 */
package com.v.shortvideo.ui.mine.myassets

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.fragment.BaseFragment
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.AccountDetailBean
import com.v.shortvideo.ui.adapter.AccountDetailListAdapter
import kotlinx.android.synthetic.main.fragment_account_detail.*

/**
 * One page of MyAccountDetailListActivity: the balance changes of one account type.
 */
class AccountDetailFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_account_detail

    private var mPageSize = 20
    private var mPage = 1
    private val mAdapter: AccountDetailListAdapter by lazy {
        AccountDetailListAdapter()
    }

    companion object {
        /**
         * Type codes sent to the server as "type".
         */
        val TYPE_INTEGRAL = 1
        val TYPE_DIAMOND = 2
        val TYPE_V_COIN = 3
        fun newInstance(type: Int): AccountDetailFragment {
            val fragment = AccountDetailFragment()
            val bundle = Bundle()
            // The same key is read back by mType.
            bundle.putInt("account_detail_type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Null only when there are no arguments; getDetailList then falls back to TYPE_DIAMOND. A
    // bundle without the key gives 0, which is sent as-is.
    private val mType: Int? by lazy {
        arguments?.getInt("account_detail_type")
    }

    override fun init() {
        rv_detail.layoutManager = LinearLayoutManager(context)
        rv_detail.adapter = mAdapter
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh restarts at page 1 so the reply replaces the list.
                mPage = 1
                getDetailList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page goes up before the request; onError takes it back if the request fails.
                mPage++
                getDetailList()
            }
        })
        // Fires onRefresh, which loads the first page.
        refreshLayout.autoRefresh()
    }

    private fun getDetailList() {
        RetrofitClient.getInstance().invokePost(
            context,
            "api/account/userMoneyChangeDetailList",
            mutableMapOf<String, Any>(
                "page" to mPage,
                "size" to mPageSize,
                "type" to (mType ?: TYPE_DIAMOND)
            )
        ).subscribe(object : CommonSubscriber<BaseResponse<List<AccountDetailBean>>>(
            context, false, false
        ) {

            override fun onSuccess(t: BaseResponse<List<AccountDetailBean>>?) {
                // One callback serves both gestures, so both are finished; only the one running
                // has any effect.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if (mPage == 1) {
                    mAdapter.setList(t?.data)
                } else {
                    // Null data on a later page appends nothing.
                    t?.data?.let { mAdapter.addData(it) }
                }
            }

            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
                // Rolls the page back so the next load-more asks for the same page again. Example:
                // page 3 fails, mPage goes back to 2, and the next load-more requests 3 again; a
                // failed page 1 stays at 1.
                if (mPage > 1) mPage--
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
            }
        })
    }

}
