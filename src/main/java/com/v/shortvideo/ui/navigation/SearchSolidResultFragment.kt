/*
 * Shows store search results page by page, loading more when the user swipes up. init wires the
 * list, the tap-to-detail handler and the load-more listener, with pull-to-refresh turned off.
 * initData fetches the first page. Every response goes through the same request method: page 1
 * replaces the list, and later pages append to it. A failed load-more moves the page counter back.
 */
package com.v.shortvideo.ui.navigation

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.fragment.BaseLazyFragment
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.SolidStoreBean
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.ui.adapter.SolidStoreAdapter
import com.v.shortvideo.utils.route.RouterUtil

class SearchSolidResultFragment : BaseLazyFragment() {

    /**
     * The page of the latest request. Load-more raises it before sending, and a failure lowers it
     * again, so a retry asks for the same page.
     */
    private var mPage = 1
    private var mSize = 20
    private val mSolidStoreAdapter by lazy { SolidStoreAdapter() }
    private val mType by lazy { arguments?.getInt("home_type") }
    private val mContent by lazy { arguments?.getString("content") }

    override fun getLayoutId(): Int = R.layout.fragment_search_result

    override fun init() {
        view?.findViewById<RecyclerView>(R.id.recycler)?.layoutManager = LinearLayoutManager(context)
        view?.findViewById<RecyclerView>(R.id.recycler)?.adapter = mSolidStoreAdapter
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            // After page 1 loads, a swipe sets this to 2 and requests; if that fails, onError puts
            // it back to 1.
            mPage ++
            getSearchResult()
        }
        // Only load-more is active, so page 1 is fetched only through initData.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(false)
        mSolidStoreAdapter.setOnItemClickListener { adapter, view, position ->
            activity?.let {
                RouterUtil.startSolidStoreDetailActivity(it, mSolidStoreAdapter.data[position].offlineStoreId)
            }
        }
    }

    override fun initData() {
        // mPage is still 1 here, so the first response replaces the adapter's list.
        getSearchResult()
    }

    /**
     *  按页获取门店搜索结果
     */
    private fun getSearchResult() {
        RetrofitClient.getInstance().invokePost(context,"api/aggregation/searchBoxQuery",
            mutableMapOf("city" to MainActivity.mCity,
                "page" to mPage,
                "size" to mSize,
                "type" to mType,
                "lat" to MainActivity.mLat,
                "lng" to MainActivity.mLng,
                "search" to mContent)
        ).subscribe(object : CommonSubscriber<BaseResponse<List<SolidStoreBean>>>(context,true,false){
            override fun onSuccess(t: BaseResponse<List<SolidStoreBean>>?) {
                // The footer is closed on both success and error, so the load-more spinner always
                // stops.
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                // Page 1 replaces the list, even with null data. Later pages append, and a null
                // body adds nothing.
                if (mPage == 1) {
                    mSolidStoreAdapter.setList(t?.data)
                } else {
                    t?.data?.let {
                        mSolidStoreAdapter.addData(it)
                    }
                }
            }
            override fun onError(msg: String?, code: String?) {
                // The guard keeps the counter from going below 1.
                if (mPage > 1) mPage --
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                showCenterToast(msg)
            }
        })
    }

    companion object{
        /**
         * These keys match the lazy reads of mType and mContent.
         */
        fun newInstance(type: Int,content: String?): SearchSolidResultFragment{
            val fragment = SearchSolidResultFragment()
            val bundle = Bundle()
            bundle.putInt("home_type",type)
            bundle.putString("content",content)
            fragment.arguments = bundle
            return fragment
        }
    }
}
