/*
 * Shows the user's visitors as a paged list that supports pull-to-refresh, and opens a visitor's
 * profile when a row is tapped. initView sets up the adapter and refresh listeners, then loads the
 * first page. Every load goes through getUserVisitorList, which posts the current mPage and
 * mPageSize and then either replaces or extends the adapter's list. mPage is shared state: refresh
 * resets it, load-more raises it before the request, and errors undo that raise.
 */
package com.v.shortvideo.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.UserVisitorBean
import com.v.shortvideo.ui.adapter.UserVisitorAdapter
import com.v.shortvideo.utils.route.RouterUtil
import kotlinx.android.synthetic.main.activity_visitor_list.*

class VisitorListActivity : BaseActivity() {

    private var mPage = 1;
    private var mPageSize = 20

    private val mAdapter:UserVisitorAdapter by lazy {
        UserVisitorAdapter()
    }

    override val layoutId: Int get() {
        return R.layout.activity_visitor_list
    }

    override fun initView() {
        rv_visitor.layoutManager = LinearLayoutManager(this)
        rv_visitor.adapter = mAdapter
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val info = mAdapter.data[position]
            RouterUtil.startUserInfoActivity(this,info.userId)
        }
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPage = 1
                getUserVisitorList()
            }
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request so the post asks for the next page;
                // onError lowers it again if the load fails.
                mPage ++
                getUserVisitorList()
            }
        })
        getUserVisitorList()
    }

    private fun getUserVisitorList(){
        RetrofitClient.getInstance().invokePost(
            this,
            "api/user/userVisitorList",
            mutableMapOf(
                "page" to mPage,
                "size" to mPageSize
            )
        )
            .subscribe(object : CommonSubscriber<BaseResponse<List<UserVisitorBean>>>(this,false, false){

                override fun onError(msg: String, code: String) {
                    // Undoing the increment makes the next load-more retry the same page, and the
                    // check keeps mPage from going below 1.
                    if (mPage > 1) mPage--
                    showCenterToast(msg)
                    // Both indicators are stopped, since either a refresh or a load-more may have
                    // started this request.
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                }

                override fun onSuccess(t: BaseResponse<List<UserVisitorBean>>?) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // Page 1 replaces the whole list, so a refresh after loading pages 1 to 3 (60
                    // rows) shows only the new first page.
                    if (mPage == 1){
                        mAdapter.setList(t?.data)
                    }else{
                        // A null page past the first leaves the list as it was.
                        t?.data?.let {
                            mAdapter.addData(it)
                        }
                    }
                }

            })
    }
}
