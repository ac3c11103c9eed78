/*
 * Shows the user's friends in a paged list and returns the tapped friend to the calling screen.
 * Pull-to-refresh and load-more both call getFriendList, and they share the page counter mPage:
 * refresh resets it to 1, and load-more raises it before the request. The response either replaces
 * or extends the adapter's data, depending on that page. Tapping an item passes its FriendBean to
 * Router.back with RESULT_OK.
 */
package com.v.shortvideo.ui.publish

import android.app.Activity
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.Router
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.common.weight.atfriend.FriendBean
import com.v.shortvideo.R
import com.v.shortvideo.ui.adapter.FriendListAdapter
import kotlinx.android.synthetic.main.activity_call_friend.*

class CallFriendActivity : BaseActivity() {
    private var mPageSize = 20
    private var mPage = 1
    override val layoutId: Int get() {
        return R.layout.activity_call_friend
    }

    private val mAdapter by lazy {
        FriendListAdapter()
    }

    override val darkMode = false

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.layout_bg_black)
        rv_friends.layoutManager = LinearLayoutManager(this)
        rv_friends.adapter = mAdapter
        // Both callbacks set mPage before calling getFriendList, because the request reads the
        // page number at the moment it is sent.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPage = 1
                getFriendList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPage++
                getFriendList()
            }
        })

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = mAdapter.data.get(position)
            endSubmit(bean)
        }

        // Starts the first load of page 1 through onRefresh, so the list fills without a manual
        // pull.
        refreshLayout.autoRefresh()
    }

    private fun endSubmit(friendBean: FriendBean) {
        val bundle = Bundle()
        // The bean is stored under the key "friend_bean", so the receiving screen must read it
        // with the same key.
        bundle.putSerializable("friend_bean", friendBean)
        Router.back(this, Activity.RESULT_OK, bundle)
    }

    private fun getFriendList() {
        val bodyMap: MutableMap<String, Any> = mutableMapOf()
        bodyMap["page"] = mPage
        bodyMap["size"] = mPageSize
        RetrofitClient.getInstance().invokePost(this@CallFriendActivity, "api/user/friendList", bodyMap).subscribe(object : CommonSubscriber<BaseResponse<List<FriendBean>>>(this@CallFriendActivity, false, false) {
            override fun onSuccess(t: BaseResponse<List<FriendBean>>?) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                // Page 1 replaces the whole list, which clears old rows on refresh. Later pages
                // are appended, and only when the response has data.
                if (mPage == 1) mAdapter.setList(t?.data) else t?.data?.let {
                    mAdapter.addData(it)
                }
            }

            override fun onError(msg: String?, code: String?) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                // This undoes the increment from onLoadMore. For example, if page 3 fails, mPage
                // goes back to 2, so the next load-more asks for page 3 again. A failed page 1
                // keeps mPage at 1.
                if (mPage > 1) mPage--
                showCenterToast(msg)
            }

        })
    }
}
