/*
 * Shows live rooms in a two-column grid with SmartRefreshLayout paging against
 * "api/live/roomList". Refresh resets mPage to 1 and load more advances it. getLiveRoomList posts
 * the current page and size, replaces the list for page 1 and appends for later pages. Each
 * onResume calls autoRefresh, so the list reloads from page 1 whenever the fragment resumes.
 * Tapping a room opens the audience screen unless the room belongs to the current user.
 */
package com.v.shortvideo.ui.dynamic

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.fragment.BaseFragment
import com.v.common.util.ClickUtil
import com.v.common.util.DensityUtils
import com.v.common.util.LogUtils
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.LiveBean
import com.v.shortvideo.ui.adapter.LiveListAdapter
import com.v.shortvideo.utils.route.RouterUtil
import com.v.shortvideo.widget.decoration.GridItemDecoration
import kotlinx.android.synthetic.main.fragment_live_list.*
import kotlinx.android.synthetic.main.layout_empty_view.view.*

/**
 * 直播列表界面
 */
class LiveListFragment : BaseFragment() {
    // Sent as "size" with every request, so each page asks for 15 rooms.
    private var mPageSize = 15
    // A 1-based page number shared by refresh, load more and the error rollback in
    // getLiveRoomList.
    private var mPage = 1
    // Inflated once in initView and given to the adapter when page 1 returns no rooms.
    private var mEmptyView: View? = null
    private val mAdapter by lazy {
        LiveListAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_list
    }

    override fun init() {
        initView()
    }

    override fun onResume() {
        super.onResume()
        // autoRefresh triggers onRefresh below, which resets to page 1 and reloads.
        refreshLayout.autoRefresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Status bar padding and theme are reapplied each time the fragment is shown, not only
            // in initView.
            setStatusBar()
        }
    }

    private fun setStatusBar() {
        layout_content.setPadding(0, StatusBarUtil.getStatusBarHeight(mActivity), 0, 0)
        StatusBarUtil.setStatusBarDarkTheme(mActivity, true)
        StatusBarUtil.setCommonUI(mActivity, true)
    }

    private fun initView() {
        setStatusBar()
        // Inflated with no parent; its text is set here so that an empty first page shows this
        // message.
        mEmptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, null)
        mEmptyView?.tv_empty?.text = "暂无直播"
        val gridLayoutManager = GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false)

        // 上下滑动使用默认列表
        rv_recommend.layoutManager = gridLayoutManager
        rv_recommend.adapter = mAdapter
        // The handler acts only when ClickUtil.canClick() returns true, and only inside the block
        // passed to judgeUserIsLogged. If the fragment has no activity, it returns without doing
        // anything.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (ClickUtil.canClick()) {
                UserProfileData.judgeUserIsLogged(this.activity ?: return@setOnItemClickListener) {
                    // A room whose userId is the current user's shows a toast instead of opening
                    // the audience screen.
                    if (UserProfileData.isUserSelf(mAdapter.data[position].userId)) {
                        showCenterToast("直播不存在")
                        return@judgeUserIsLogged
                    }
                    RouterUtil.startLiveAudienceActivity(
                            this@LiveListFragment.activity ?: return@judgeUserIsLogged,
                            mAdapter.getItem(position))

                }
            }
        }
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // mPage is advanced before the request, because getLiveRoomList reads it to build
                // the body.
                mPage++
                getLiveRoomList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh always restarts from page 1, so onSuccess replaces the list instead of
                // appending to it.
                mPage = 1
                getLiveRoomList()
            }
        })
    }

    private fun setDecoration() {
        rv_recommend.addItemDecoration(
                GridItemDecoration(1)
                        .dividerHeight(DensityUtils.getDip2px(10))
                        .dividerRowAndColHeight(
                                DensityUtils.getDip2px(10),
                                DensityUtils.getDip2px(10)
                        )
                        .dividerColor(resources.getColor(R.color.transparent_color))
                        .drawLastRowAfter(true, resources.getColor(R.color.transparent_color))
        )
    }

    // One request path serves both refresh and load more, so both success and error stop both the
    // refresh and the load-more indicators.
    private fun getLiveRoomList() {
        RetrofitClient.getInstance().invokePost(context, "api/live/roomList",
                mutableMapOf("page" to mPage, "size" to mPageSize))
                .subscribe(object : CommonSubscriber<BaseResponse<List<LiveBean>>>(context, false, false) {
                    public override fun onSuccess(t: BaseResponse<List<LiveBean>>?) {
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                        // Page 1 replaces the list through setList, including null data. Later
                        // pages append only non-null data. For example, a refresh returning 0
                        // rooms attaches the empty view and clears the list, while page 3
                        // returning 15 rooms adds 15 items.
                        if (mPage == 1) {
                            if (t?.data.isNullOrEmpty()) {
                                LogUtils.e("直播数据为空")
                                mEmptyView?.let { mAdapter.setEmptyView(it) }
                            }
                            mAdapter.setList(t?.data)
                        } else {
                            t?.data?.let { mAdapter.addData(it) }
                        }
                    }

                    override fun onError(msg: String?, code: String?) {
                        // Undoes the load-more increment, so the next load more retries the same
                        // page. For example, a failure on page 3 leaves mPage at 2, and a failure
                        // on page 1 leaves it at 1.
                        if (mPage > 1) mPage--
                        showCenterToast(msg)
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                    }
                })
    }

}
