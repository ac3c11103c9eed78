/*
 * Shows the user's goods as a paged list from "api/shop/selectGoods", lets them pick one and
 * returns it to the caller as a Serializable extra with RESULT_OK. The page number mPage drives
 * each fetch. onResume and pull-to-refresh reset it to 1, load-more increments it, and a failed
 * load rolls it back. A result for page 1 replaces the list, or shows the inflated empty view when
 * there is nothing; later pages append. A row tap stores the chosen GoodsBean, and the forward
 * button, visible only after a non-empty first page, sends it back.
 */
package com.v.shortvideo.ui.publish

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.tencent.live.adapter.SelectGoodsAdapter
import com.tencent.live.bean.GoodsBean
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.RouteUtil
import com.v.common.util.Router
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R

/**
 * 选择商品页面
 */
class SelectGoodsActivity : BaseActivity() {

    /**
     * Goods the user tapped; it stays null until a tap and is reset to null when page 1 comes back
     * empty, so onSubmit refuses to finish.
     */
    private var mGoods: GoodsBean? = null
    override val layoutId = R.layout.activity_select_goods
    override val darkMode = true
    private val mAdapter by lazy { SelectGoodsAdapter() }
    /**
     * Empty-state view inflated once in initView and handed to the adapter only when page 1 has no
     * data.
     */
    private var mView: View? = null

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            finish()
        }

        val mContext: Context = this
        val inflater = LayoutInflater.from(mContext)
        mView = inflater.inflate(R.layout.empty_view_select_goods, null)
        mView?.findViewById<TextView>(R.id.tv_add)?.setOnClickListener {
            // The add link opens the shop's add-goods page in a web view with the user token
            // appended as the _t query parameter; nothing happens if the shop info or its
            // addGoodsUrl is null.
            val shopUrlInfo = UserProfileData.getShopUrlInfo()
            shopUrlInfo?.apply {
                addGoodsUrl?.apply {
                    RouteUtil.startWebActivity(
                        this@SelectGoodsActivity,
                        "$this?_t=${UserDao.getUserToken()}",
                        null
                    )
                }
            }
        }

        findViewById<TextView>(R.id.tv_forward).setOnClickListener {
            onSubmit()
        }

        // Stays hidden until onSuccess receives a non-empty first page, so submitting cannot start
        // before any goods are listed.
        findViewById<TextView>(R.id.tv_forward).visibility = View.GONE

        val divider = DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)
        divider.setDrawable(resources.getDrawable(R.drawable.shape_line_gray))
        findViewById<RecyclerView>(R.id.recycler).addItemDecoration(divider)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        // A tap highlights the row in the adapter and remembers its bean for onSubmit.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            mAdapter.setSelectedIndex(position)
            mGoods = mAdapter.data[position] as GoodsBean
        }

        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refreshing restarts at page 1, which makes onSuccess replace the list rather
                // than append to it.
                mPage = 1
                getData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before fetching; onError undoes this so the next load-more
                // asks for the same page again.
                mPage++
                getData()
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads the first page, so returning from the add-goods web page shows a
        // fresh list.
        mPage = 1
        getData()
    }

    /**
     * 单选
     */
    private fun onSubmit() {
        if (mGoods == null) {
            showCenterToast("请选择商品")
            return
        }
        endSubmit()
    }

    private fun endSubmit() {
        val bundle = Bundle()
        // The chosen bean travels back under the key "extra_goods".
        bundle.putSerializable("extra_goods", mGoods)
        Router.back(this, RESULT_OK, bundle)
    }

    private var mPage = 1
    /**
     * Number of rows requested per page, sent with every call.
     */
    private var mSize = 10
    private fun getData() {
        RetrofitClient.getInstance()
            .invokePost(
                this@SelectGoodsActivity,
                "api/shop/selectGoods",
                mutableMapOf("page" to mPage, "size" to mSize)
            )
            .subscribe(object : CommonSubscriber<BaseResponse<List<GoodsBean>>>(this, false, false) {
                override fun onError(msg: String, code: String) {
                    // Undoes the load-more increment while page 1 stays at 1. For example, if
                    // loading page 3 fails, mPage drops back to 2 and the next load-more asks for
                    // 3 again.
                    if (mPage > 1) mPage--
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<List<GoodsBean>>?) {
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    if (mPage == 1) {
                        // An empty first page clears the list, drops any earlier selection, hides
                        // the forward button and shows the empty view.
                        if (t?.data.isNullOrEmpty()) {
                            mAdapter.setList(null)
                            mGoods = null
                            findViewById<TextView>(R.id.tv_forward).visibility = View.GONE
                            mView?.apply { mAdapter.setEmptyView(this) }
                        } else {
                            mAdapter.setList(t?.data)
                            findViewById<TextView>(R.id.tv_forward).visibility = View.VISIBLE
                        }
                    } else {
                        // Later pages are appended; a null data list leaves the list as it is.
                        t?.data?.apply { mAdapter.addData(this) }
                    }

                }
            })

    }


}
