/*
 * Shows the first page of a combined search as two sections: a goods list and an offline store
 * list, each with its own title, list and divider. init hides both sections, wires the lists and
 * their click handlers, then posts the query. The response goes to bindAllData, which fills both
 * adapters and reveals only the sections that have rows. The search type and text come from the
 * arguments bundle built by newInstance. City and coordinates are read from MainActivity at
 * request time.
 */
package com.v.shortvideo.ui.navigation

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.fragment.BaseFragment
import com.v.common.util.RouteUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.SearchAllBean
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.ui.adapter.FootprintListAdapter
import com.v.shortvideo.ui.adapter.SolidStoreAdapter
import com.v.shortvideo.utils.route.RouterUtil

class SearchResultAllFragment : BaseFragment() {



    /**
     * Page and size are vals, so every request from this fragment asks for page 1 with 20 rows.
     */
    private val mPage = 1
    private val mSize = 20
    /**
     * Read lazily from the bundle set in newInstance. Without arguments the value is null; if the
     * key alone is missing, getInt gives 0.
     */
    private val mType by lazy { arguments?.getInt("home_type") }
    private val mContent by lazy { arguments?.getString("content") }
    private val mGoodsAdapter by lazy { FootprintListAdapter()}
    private val mStoreAdapter by lazy { SolidStoreAdapter() }



    override fun getLayoutId(): Int = R.layout.fragment_search_result_all

    override fun init() {
        // Both sections start hidden, so no empty titles show before the response arrives.
        // bindAllData later decides what becomes visible.
        setViewGone()
        // Each lookup goes through the fragment's view; if it is null, these calls do nothing and
        // the lists stay unwired.
        view?.findViewById<RecyclerView>(R.id.recycler_solid_store)?.layoutManager = LinearLayoutManager(context)
        view?.findViewById<RecyclerView>(R.id.recycler_solid_store)?.adapter = mStoreAdapter
        view?.findViewById<RecyclerView>(R.id.recycler_network_store)?.layoutManager = LinearLayoutManager(context)
        view?.findViewById<RecyclerView>(R.id.recycler_network_store)?.adapter = mGoodsAdapter
        mStoreAdapter.setOnItemClickListener { adapter, view, position ->
            activity?.let {
                // Opens the detail screen with the offlineStoreId of the tapped row in the
                // adapter's current data.
                RouterUtil.startSolidStoreDetailActivity(it, mStoreAdapter.data[position].offlineStoreId)
            }
        }
        mGoodsAdapter?.setOnItemClickListener { adapter, view, position ->
            UserProfileData.getShopUrlInfo()?.goodsDetailUrl?.let { url ->
                activity?.let {
                    // The row id and the user token are appended as query parameters. For id 42
                    // the suffix is "?id=42&_t=" followed by the token.
                    RouteUtil.startWebActivity(it, "$url?id=${mGoodsAdapter.data[position].id}&_t=${UserDao.getUserToken()}")

                }
            }
        }
        // The request is issued last, after the adapters and listeners are in place, so results
        // bind to ready lists.
        getSearchResult()
    }

    /**
     *  获取搜索结果
     */
    fun getSearchResult(){
        LogUtils.e("搜索的关键词：$mContent")
        // MainActivity's city, lat and lng are read when this map is built, so a later location
        // change needs a new call.
        RetrofitClient.getInstance().invokePost(context,"api/aggregation/searchBoxQuery",

            mutableMapOf("page" to mPage,
                "size" to mSize,
                "type" to mType,
                "lat" to MainActivity.mLat,
                "lng" to MainActivity.mLng,
                "search" to mContent,
                "city" to MainActivity.mCity)
        ).subscribe(object : CommonSubscriber<BaseResponse<SearchAllBean>>(context,true,false){
            override fun onSuccess(t: BaseResponse<SearchAllBean>?) {
                // The body's data may be null; bindAllData treats that as both lists empty.
                bindAllData(t?.data)
            }
            override fun onError(msg: String?, code: String?) {
                // On failure only a toast is shown, and the sections keep their current
                // visibility.
                showCenterToast(msg)
            }
        })
    }

    private fun setViewGone() {

        //网点
        view?.findViewById<TextView>(R.id.tv_network_title)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.recycler_network_store)?.visibility = View.GONE
        view?.findViewById<View>(R.id.line_network)?.visibility = View.GONE
        //门店
        view?.findViewById<TextView>(R.id.tv_solid_title)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.recycler_solid_store)?.visibility = View.GONE
        view?.findViewById<View>(R.id.line_solid)?.visibility = View.GONE
    }
    /**
     * Each section is shown only when its list is non-null and non-empty. For example, 3 goods and
     * an empty offline list show the goods title, list and divider, and hide the store section.
     * The goods list lives under the network ids.
     */
    private fun bindAllData(bean: SearchAllBean?) {

        mGoodsAdapter?.setList(bean?.goods)
        mStoreAdapter.setList(bean?.offline)
        if (bean?.goods == null || bean.goods?.size == 0) {
            //网点
            view?.findViewById<TextView>(R.id.tv_network_title)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.recycler_network_store)?.visibility = View.GONE
            view?.findViewById<View>(R.id.line_network)?.visibility = View.GONE

        } else {
            //网点
            view?.findViewById<TextView>(R.id.tv_network_title)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.recycler_network_store)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.line_network)?.visibility = View.VISIBLE
        }

        if (bean?.offline == null || bean.offline?.size == 0) {
            //门店
            view?.findViewById<TextView>(R.id.tv_solid_title)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.recycler_solid_store)?.visibility = View.GONE
            view?.findViewById<View>(R.id.line_solid)?.visibility = View.GONE
        } else {
            //门店
            view?.findViewById<TextView>(R.id.tv_solid_title)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.recycler_solid_store)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.line_solid)?.visibility = View.VISIBLE
        }
    }
    companion object{
        /**
         * The bundle keys must match those read by the lazy mType and mContent properties.
         */
        fun newInstance(type: Int,content: String?): SearchResultAllFragment{
            val fragment = SearchResultAllFragment()
            val bundle = Bundle()
            bundle.putInt("home_type",type)
            bundle.putString("content",content)
            fragment.arguments = bundle
            return fragment
        }
    }
}
