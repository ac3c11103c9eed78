/*
 * Lists team members of one kind, paging through "api/user/myNewTeam" for the diamond type or
 * "api/user/myIntegralTeam" for any other type. The type comes from the arguments set by
 * newInstance. Refresh resets to page 1 and load-more moves to the next page. A first-page
 * response also fills the grade text and pushes the team count into the host's title. The host
 * activity must be MyTeamActivity, because the fragment casts to it.
 */
package com.v.shortvideo.ui.mine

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
import com.v.shortvideo.bean.MyTeamResponse
import com.v.shortvideo.ui.adapter.MyTeamAdapter
import kotlinx.android.synthetic.main.fragment_my_team.*

class MyTeamFragment:BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_my_team

    private var mPageSize = 20
    private var mPage = 1
    private val mAdapter: MyTeamAdapter by lazy {
        MyTeamAdapter()
    }
    companion object {
        val TYPE_INTEGRAL = 1
        val TYPE_DIAMOND = 2
        /**
         * Stores the type under the key that mType reads back, so a fragment built any other way
         * has no type.
         */
        fun newInstance(type: Int): MyTeamFragment {
            val fragment = MyTeamFragment()
            val bundle = Bundle()
            bundle.putInt("account_detail_type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
    // Read once, on the first request; with no arguments it is null, and with arguments that lack
    // the key Bundle.getInt gives 0.
    private val mType: Int? by lazy {
        arguments?.getInt("account_detail_type")
    }
    override fun init() {
        rv_team.layoutManager = LinearLayoutManager(context)
        rv_team.adapter = mAdapter
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPage = 1
                getMyTeamList()
            }
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPage++
                getMyTeamList()
            }
        })
        // autoRefresh runs onRefresh, which makes the first request with mPage at 1.
        refreshLayout.autoRefresh()
    }
    private fun getMyTeamList() {
        RetrofitClient.getInstance().invokePost(
            context,
            if (mType != null && mType == TYPE_DIAMOND) "api/user/myNewTeam" else "api/user/myIntegralTeam",
            mutableMapOf<String, Any>(
                "page" to mPage,
                "size" to mPageSize
            )
        ).subscribe(object : CommonSubscriber<BaseResponse<MyTeamResponse>>(
            context, false, false
        ) {

            override fun onSuccess(t: BaseResponse<MyTeamResponse>?) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                // Only page 1 updates the grade and the title, since they describe the whole team
                // rather than one page.
                if (mPage == 1) {
                    tv_grade.text = t?.data?.myVip

                    // When teamNum is null the title is left as it was.
                    t?.data?.teamNum?.let {
                        (activity as MyTeamActivity).setTitleNum(it)
                    }
                    mAdapter.setList(t?.data?.list)
                } else {
                    t?.data?.list?.let { mAdapter.addData(it) }
                }
            }

            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
                // Rolls back the load-more increment, so page 2 failing returns mPage to 1 for a
                // retry.
                if (mPage > 1) mPage--
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
            }
        })
    }

}
