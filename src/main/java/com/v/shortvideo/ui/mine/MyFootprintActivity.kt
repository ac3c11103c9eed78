/*
 * Shows a paged list of goods loaded from "api/user/goodsVisitorList", where pull-to-refresh
 * reloads the first page and load-more fetches the next one. mPage is shared by the refresh
 * listener and the response callbacks: page 1 replaces the adapter's list and later pages are
 * appended. A failed load-more steps the page back. Tapping an item opens its detail URL in a web
 * activity with the user token added.
 */
package com.v.shortvideo.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.tencent.live.bean.GoodsBean
import com.v.common.data.UserDao
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.ui.adapter.FootprintListAdapter
import kotlinx.android.synthetic.main.activity_my_footprint.*

class MyFootprintActivity : BaseActivity() {
    override val layoutId: Int = R.layout.activity_my_footprint

    override val darkMode: Boolean = true

    // Page number sent with each request; a failed load-more lowers it by one, so the next
    // load-more asks for the same page again.
    private var mPage = 1
    private var mPageSize = 20
    private val mAdapter: FootprintListAdapter by lazy {
        FootprintListAdapter()
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        rv_footprint.layoutManager = LinearLayoutManager(this@MyFootprintActivity)
        rv_footprint.adapter = mAdapter
        // Reads the bean at the tapped position; items whose goodsDetailUrl is null do nothing.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val item: GoodsBean = mAdapter.data[position]
            item.goodsDetailUrl?.let {
                // The token is joined as an extra _t parameter after "&", so a URL ending "?id=5"
                // becomes "?id=5&_t=" followed by the token.
                RouteUtil.startWebActivity(this@MyFootprintActivity,"$it&_t=${UserDao.getUserToken()}")
            }
        }

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPage = 1
                getFootprintList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request is sent; onError undoes this if the request fails.
                mPage++
                getFootprintList()
            }
        })
        // The first load runs straight away with mPage still 1, without the refresh animation.
        getFootprintList()
    }

    private fun getFootprintList() {
        RetrofitClient.getInstance().invokePost(
            this,
            "api/user/goodsVisitorList",
            mutableMapOf<String, Any>(
                "page" to mPage,
                "size" to mPageSize
            )
        ).subscribe(object : CommonSubscriber<BaseResponse<MutableList<GoodsBean>>>(
            this, false, false
        ) {
            override fun onSuccess(t: BaseResponse<MutableList<GoodsBean>>?) {
                // Both finish calls run because one callback serves refresh and load-more alike.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                // On page 1 a null data field is passed on to setList, while later pages skip the
                // append when data is null.
                if (mPage == 1) {
                    mAdapter.setList(t?.data)
                } else {
                    t?.data?.let { mAdapter.addData(it) }
                }

            }

            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
                // For example, if loading page 3 fails, mPage goes back to 2; page 1 is never
                // lowered.
                if (mPage > 1) mPage--
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
            }
        })
    }
}
