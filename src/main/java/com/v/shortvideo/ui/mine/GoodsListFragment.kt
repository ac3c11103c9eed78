/*
 * Shows a paged list of one user's goods and opens a web detail page when an item is tapped. init
 * builds the empty view and the list, wires item clicks and load-more, then loads page 1. Each
 * load-more raises mPage before getGoodsList posts it, and the response callbacks use mPage to
 * choose between replacing and appending.
 */
package com.v.shortvideo.ui.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.fragment.BaseFragment
import com.v.common.util.RouteUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.GoodsResponse
import com.v.shortvideo.ui.adapter.FootprintListAdapter

/**
 * 用户商品
 */
class GoodsListFragment : BaseFragment() {

    companion object {
        /**
         * The id may be null. It is stored under user_id and read back lazily by mUserId.
         */
        fun newInstance(userId: String? = null) = GoodsListFragment().apply {
            arguments = Bundle().apply {
                putString("user_id", userId)
            }
        }
    }

    private val mUserId by lazy {
        arguments?.getString("user_id")
    }

    private val mAdapter by lazy {
        FootprintListAdapter()
    }

    /**
     * mPage is shared by the load-more listener, which raises it before a request, and onError,
     * which lowers it again, so a failed page is requested again on the next load-more.
     */
    private var mPageSize = 20
    private var mPage = 1

    private var mEmptyView: View? = null

    override fun getLayoutId() = R.layout.fragment_user_goods
    override fun init() {
        mEmptyView =
            LayoutInflater.from(context).inflate(R.layout.empty_view, null)
        mEmptyView?.findViewById<TextView>(com.v.common.R.id.tv_content)?.text = "暂无商品"

        requireView().findViewById<RecyclerView>(R.id.rv_goods).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_goods).adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, i ->
            UserProfileData.getShopUrlInfo()?.goodsDetailUrl?.let { url ->
                activity?.let {
                    // The clicked item's id and the current user token are added as query
                    // parameters, e.g. url?id=5&_t=token. Nothing opens when no detail URL or
                    // activity exists.
                    RouteUtil.startWebActivity(
                        it, "$url?id=${mAdapter.data[i].id}&_t=${UserDao.getUserToken()}"
                    )
                }
            }
        }
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            mPage += 1
            getGoodsList()
        }
        // Setting mPage to 1 makes the first response replace the list instead of appending to it.
        mPage = 1
        getGoodsList()
    }

    private fun getGoodsList() {
        RetrofitClient.getInstance().invokePost(
            context,
            "api/user/userGoodsList",
            mutableMapOf("page" to mPage, "size" to mPageSize, "userId" to mUserId)
        ).subscribe(object : CommonSubscriber<BaseResponse<GoodsResponse>>(context, false, false) {
            override fun onError(msg: String?, code: String?) {
                showCenterToast(msg)
                // Undoes the increment from the load-more listener. Page 1 is never lowered below
                // 1.
                if (mPage > 1) mPage -= 1
                mAdapter.loadMoreModule.loadMoreFail()
            }

            override fun onSuccess(t: BaseResponse<GoodsResponse>?) {
                // An empty or missing list on page 1 clears the adapter and shows the empty view.
                // On any page it marks loading as finished.
                if (t?.data?.list.isNullOrEmpty()) {
                    if (mPage == 1) {
                        mAdapter.setList(null)
                        mEmptyView?.let {
                            mAdapter.setEmptyView(it)
                        }
                    }
                    mAdapter.loadMoreModule.loadMoreEnd()
                } else {
                    if (mPage == 1) {
                        mAdapter.setList(t?.data?.list)
                    } else {
                        t?.data?.list?.let {
                            mAdapter.addData(it)
                        }
                    }
                    mAdapter.loadMoreModule.loadMoreComplete()
                }
            }
        })
    }
}
