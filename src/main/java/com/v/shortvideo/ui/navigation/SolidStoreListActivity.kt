/*
 * Shows a paged list of physical stores from the storeClassifyQuery endpoint, filtered by the
 * launching intent's classify id, an optional sub-category and a nearby toggle. initView sets up
 * the list, pull-to-refresh and load-more, the filter controls and item clicks, then loads page 1.
 * Every filter change resets mPage to 1 and calls getStoreList, whose callback replaces or appends
 * adapter data depending on mPage. mPage, mNearby and mStoreType are shared state that is read
 * each time a request is built.
 */
package com.v.shortvideo.ui.navigation

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.v.common.data.Constants
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.common.weight.TitleBarView
import com.v.shortvideo.R
import com.v.shortvideo.bean.SolidStoreBean
import com.v.shortvideo.bean.StoreTypeBean
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.ui.adapter.SolidStoreAdapter
import com.v.shortvideo.utils.route.RouterUtil

/**
 * 实体门店列表
 */
class SolidStoreListActivity : BaseActivity() {

    /**
     * Top-level classify id, read once from the launching intent's "type" extra; it is sent as
     * classifyId on every request and passed to the classify picker.
     */
    private val mClassifyId : String? by lazy { intent.getStringExtra("type") }

    private val mTitle : String? by lazy { intent.getStringExtra("title") }

    private val mAdapter : SolidStoreAdapter by lazy { SolidStoreAdapter() }

    /**
     * Sub-category set in onActivityResult; it stays null until then, so earlier requests send
     * childClassifyId as null.
     */
    private var mStoreType : StoreTypeBean ? = null

    /**
     * Page to request; the success callback treats 1 as replace and any higher value as append.
     */
    private var mPage = 1
    private var mSize = 10

    //是否显示附近的
    private val IS_NEARBY = "1"
    private val NO_NEARBY = "0"

    /**
     * Sent as the request's type field; it flips between NO_NEARBY and IS_NEARBY on each tap of
     * tv_nearby.
     */
    private var mNearby = "0"

    override val layoutId: Int = R.layout.activity_shop_list

    override val darkMode: Boolean = true

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)

        // Inflated without a parent and kept in emptyView so onSuccess can attach it when the
        // first page comes back empty.
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null)

        emptyView?.apply {
            val tvContent: TextView? = findViewById(com.v.common.R.id.tv_content)
            tvContent?.text = "暂无数据"
        }


        mTitle?.let {
            val titleBarView: TitleBarView = findViewById(R.id.title_view)
            titleBarView.setTitle(it)
        }


        val recycler: RecyclerView = findViewById(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = mAdapter

        // 线
        val divider = DividerItemDecoration(
           this,
                DividerItemDecoration.VERTICAL
        )
        divider.setDrawable(resources.getDrawable(R.drawable.shape_line_gray7))
        recycler.addItemDecoration(divider)

        val refreshLayout : SmartRefreshLayout = findViewById(R.id.refreshLayout)

        // Pull-down restarts at page 1; pull-up asks for the next page, which onError rolls back
        // if the request fails.
        refreshLayout.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPage = 1
                getStoreList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPage++
                getStoreList()
            }

        })

        //选择分类
        val tvType : TextView = findViewById(R.id.tv_type)
        tvType.setOnClickListener {
            RouterUtil.startSelectStoreClassifyActivity(this, mClassifyId)
        }

        //附近的
        val tvNearby : TextView = findViewById(R.id.tv_nearby)
        tvNearby.setOnClickListener {
            mPage = 1
            // Each tap flips the filter and reloads from page 1; for example, going from "0" to
            // "1" turns the label orange and sends type "1".
            if (mNearby == IS_NEARBY) {
                mNearby = NO_NEARBY
                tvNearby.setTextColor(resources.getColor(R.color.color_black))
                getStoreList()
            } else {
                mNearby = IS_NEARBY
                tvNearby.setTextColor(resources.getColor(R.color.color_orange))

                getStoreList()
            }
        }


        // Uses the tapped row's offlineStoreId from the adapter's current data to open the store
        // detail.
        mAdapter.setOnItemClickListener { _, _, position ->
            RouterUtil.startSolidStoreDetailActivity(this, mAdapter.data[position].offlineStoreId)
        }

        // First load: page 1, no sub-category, nearby off.
        getStoreList()
    }

    var emptyView : View? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for Constants.REQ_CODE_CHOOSE_STORE_CLASSIFY changes the
        // sub-category.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQ_CODE_CHOOSE_STORE_CLASSIFY) {
            // Reads the chosen StoreTypeBean from the "extra_store_type" extra; its classifyId
            // becomes childClassifyId and its title labels tv_type.
            mStoreType = data?.getSerializableExtra("extra_store_type") as StoreTypeBean

            val tvType : TextView = findViewById(R.id.tv_type)
            tvType.text = mStoreType?.title

            // A new sub-category makes the loaded pages stale, so the list restarts at page 1.
            mPage = 1
            getStoreList()
        }
    }

 
    private fun getStoreList() {

        // Posts the current filters and page; city, lat and lng are read from MainActivity's
        // fields at call time, so each request uses whatever values they hold then.
        RetrofitClient.getInstance()
                .invokePost(this, "api/aggregation/storeClassifyQuery",
                        mutableMapOf(
                                "childClassifyId" to mStoreType?.classifyId,
                                "classifyId" to mClassifyId,
                                "city" to MainActivity.mCity,
                                "lat" to MainActivity.mLat,
                                "lng" to MainActivity.mLng,
                                "page" to mPage,
                                "size" to mSize,
                                "type" to mNearby

                        )
                )
                .subscribe(object : CommonSubscriber<BaseResponse<List<SolidStoreBean>>>(this, false, false) {
                    override fun onSuccess(t: BaseResponse<List<SolidStoreBean>>?) {

                        val refreshLayout : SmartRefreshLayout = findViewById(R.id.refreshLayout)
                        // Both finish calls run whichever action started the load, so neither the
                        // refresh nor the load-more indicator keeps spinning.
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()

                        // Page 1 replaces the list and sets the empty view if nothing came back;
                        // later pages append, and null data adds nothing.
                        if (mPage == 1) {
                            if (t?.data.isNullOrEmpty()) {
                                emptyView?.let {
                                    mAdapter.setEmptyView(it)
                                }
                            }
                            mAdapter.setList(t?.data)
                        }else {
                            t?.data?.let { mAdapter.addData(it) }
                        }

                    }

                    override fun onError(msg: String?, code: String?) {
                        val refreshLayout : SmartRefreshLayout = findViewById(R.id.refreshLayout)
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                        // Undoes the increment from onLoadMore so the failed page is requested
                        // again: if loading page 3 fails, mPage returns to 2 and the next pull-up
                        // asks for 3 again. Page 1 is never decremented.
                        if (mPage > 1) mPage--
                        showCenterToast(msg)
                    }

                })

    }

}
