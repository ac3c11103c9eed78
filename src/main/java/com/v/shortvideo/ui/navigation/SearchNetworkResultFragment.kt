/*
 * Shows a paged list of goods matching a search term and one type code, fetched from the
 * searchBoxQuery endpoint. newInstance stores the type and term in the arguments, which are read
 * lazily on first use. init wires the list, load-more and item taps, and initData requests the
 * first page. The request and its callbacks share mPage: load-more advances it before the request,
 * the error path rolls it back, and the success path uses it to choose between replacing and
 * appending rows.
 */
package com.v.shortvideo.ui.navigation

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.live.bean.GoodsBean
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.fragment.BaseLazyFragment
import com.v.common.util.RouteUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.ui.adapter.FootprintListAdapter

class SearchNetworkResultFragment : BaseLazyFragment() {

    private var mPage = 1

    private var mSize = 20

    companion object {
        fun newInstance(type: Int, content: String?): SearchNetworkResultFragment {
            val fragment = SearchNetworkResultFragment()
            val bundle = Bundle()
            bundle.putInt("home_type", type)
            bundle.putString("content", content)
            fragment.arguments = bundle
            return fragment
        }

    }


    private val mGoodsAdapter: FootprintListAdapter by lazy { FootprintListAdapter() }
    /**
     * Gives 0 when the key is missing from a non-null bundle, and null only when no arguments were
     * set.
     */
    private val mType: Int? by lazy { arguments?.getInt("home_type") }
    private val mContent: String? by lazy { arguments?.getString("content") }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_result
    }

    override fun init() {
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = mGoodsAdapter

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                mPage++
                getSearchResult()
            }
        // Pull-to-refresh is off, so load-more is the only way to fetch again.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)

        // Opens the goods detail page in a web screen, using a URL built from the configured base,
        // the tapped row's id and the user token, e.g. base + "?id=42&_t=" + token. Nothing
        // happens when no detail URL is configured or the fragment has no activity.
        mGoodsAdapter?.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
            UserProfileData.getShopUrlInfo()?.goodsDetailUrl?.let {
                activity?.let { activity ->
                    RouteUtil.startWebActivity(
                        activity,
                        it + "?id=" + mGoodsAdapter.data[i].id + "&_t=" + (UserDao.getUserToken())
                    )
                }
            }
        }
    }

    override fun initData() {
        getSearchResult()
    }

    private fun getSearchResult() {
        // City and coordinates are read from MainActivity's shared values, so each request uses
        // whatever those hold at that moment.
        RetrofitClient.getInstance().invokePost(
            context, "api/aggregation/searchBoxQuery", mutableMapOf(
                "city" to MainActivity.mCity,
                "page" to mPage,
                "size" to mSize,
                "type" to mType,
                "lat" to MainActivity.mLat,
                "lng" to MainActivity.mLng,
                "search" to mContent,
            )
        ).subscribe(object : CommonSubscriber<BaseResponse<List<GoodsBean>>>(context, true, false) {
            override fun onError(msg: String?, code: String?) {
                // Undoes the load-more increment so the next pull retries the same page: a failed
                // page 3 sets mPage back to 2, and the next load-more asks for 3 again.
                if (mPage > 1) mPage--
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<List<GoodsBean>>?) {
                // The view may already be gone when the response arrives, hence the safe calls;
                // the load-more footer is stopped on both the success and error paths.
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                if (mPage == 1) {
                    mGoodsAdapter?.setList(t?.data)
                } else {
                    t?.data?.let { mGoodsAdapter?.addData(it) }
                }
            }

        })
    }

}
