/*
 * Shows a paged list of either the users someone follows or that user's fans, with the mode and
 * user taken from the launching intent. Pull-to-refresh resets to page 1 and load-more advances
 * mPage, and both go through getFollowList. Page 1 replaces the adapter data, and later pages are
 * appended to it. mPage is shared state: it is changed before each request and stepped back when a
 * later page fails. Follow and unfollow events arrive on the main thread and update matching rows
 * in place.
 */
package com.v.shortvideo.ui.mine

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.v.common.data.Constants
import com.v.common.data.event.ConcernMessageEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.common.weight.TitleBarView
import com.v.shortvideo.R
import com.v.shortvideo.bean.FollowBean
import com.v.shortvideo.ui.adapter.FollowAdapter
import com.v.shortvideo.utils.route.RouterUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 粉丝 & 关注
 */
class FollowActivity : BaseActivity() {

    /**
     * Shared by initView to build the placeholder shown when the first page comes back with no
     * users.
     */
    override val layoutId = R.layout.activity_follow

    override val useEventBus = true

    protected override val darkMode = true

    var emptyView: View? = null

    private var mAdapter: FollowAdapter? = null

    // 要查看的用户id
    private val mUserId: String? by lazy {
        // Null only when there is no intent; it is sent to the server unchanged as userId.
        intent?.getStringExtra("user_id")
    }

    // 1, 查看关注  其他, 查看粉丝
    private val mType: Int? by lazy {
        // getIntExtra falls back to -1, so this is null only without an intent; if it is null, no
        // adapter is created and every later mAdapter call does nothing.
        intent?.getIntExtra("follow_type", -1)
    }

    /**
     * 1-based page index sent with each request; the server is asked for mPageSize rows per page.
     */
    private var mPage = 1
    private var mPageSize = 20

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)

        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null)
        emptyView?.findViewById<TextView>(com.v.common.R.id.tv_content)?.let {
            it.text = "暂无数据"
        }

        // The adapter is given the mode, so it can lay out rows for following or for fans.
        mType?.let { mAdapter = FollowAdapter(it) }

        findViewById<RecyclerView>(R.id.rv_follow).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_follow).adapter = mAdapter

        // The position indexes the adapter's current data, so the uid matches the row that was
        // tapped.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val uid = mAdapter?.data?.get(position)?.id
            RouterUtil.startOtherUserInfoActivity(this@FollowActivity, uid)
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh always starts again from the first page, and the success handler then
                // replaces the whole list.
                mPage = 1
                getFollowList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request, and onError undoes it: if page 3 fails,
                // mPage drops back to 2, so the next load-more asks for page 3 again.
                mPage++
                getFollowList()
            }
        })

        // Any mode other than Constants.TYPE_FOLLOW, including -1, is titled as the fans list.
        findViewById<TitleBarView>(R.id.title_view).setTitle(if (mType != Constants.TYPE_FOLLOW) "粉丝" else "关注")
        // Fires onRefresh, which loads the first page when the screen opens.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()


    }

    private fun getFollowList() {
        val jsonObject = mutableMapOf<String, Any?>()
        jsonObject["page"] = mPage
        jsonObject["size"] = mPageSize
        jsonObject["userId"] = mUserId
        jsonObject["type"] = mType
        RetrofitClient.getInstance().invokePost(this, "api/user/likeOrFansUserList", jsonObject)
            .subscribe(object : CommonSubscriber<BaseResponse<List<FollowBean>>>(this, false, false) {
                override fun onError(msg: String, code: String) {
                    // Both finish calls run whatever the trigger was, so neither indicator is left
                    // spinning.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    if (mPage > 1) mPage--
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<List<FollowBean>>?) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    // On page 1, a null or empty result installs the empty view, and setList then
                    // clears any old rows.
                    if (mPage == 1) {
                        if (t?.data.isNullOrEmpty()) {
                            emptyView?.let {
                                mAdapter?.setEmptyView(it)
                            }
                        }
                        mAdapter?.setList(t?.data)
                    } else {
                        // On later pages an empty result adds nothing and leaves mPage advanced.
                        t?.data?.let {
                            mAdapter?.addData(it)
                        }
                    }
                }
            })
    }

    /**
     * 接收关注及取消关注的广播
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConcernMessage(message: ConcernMessageEvent) {
        // The event's uid and follow state are passed to the adapter, so an existing row changes
        // without a reload.
        mAdapter?.refreshFollow(message.uid, message.isFollow)
    }

}
