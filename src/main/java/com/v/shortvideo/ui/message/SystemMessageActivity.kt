/*
 * Shows a paged list of system messages from "api/system/systemMsgList", filtered by the type and
 * titled by the title passed in the launching intent. initView wires the RecyclerView, an
 * item-click handler and a refresh/load-more listener, then calls autoRefresh, so the first page
 * loads through the same onRefresh path as a manual pull. mPage is shared state: the listener sets
 * or advances it before getMessageList, and that call's callbacks read it to decide between
 * replacing and appending, and roll it back on failure. Tapping a message opens a screen chosen by
 * the message's type and reports its id to "api/system/modifySystemStatus".
 */
package com.v.shortvideo.ui.message

import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.SystemMessageBean
import com.v.shortvideo.bean.VideoBean
import com.v.shortvideo.ui.adapter.SystemMessageAdapter
import com.v.shortvideo.ui.mine.VideoDetailActivity
import com.v.shortvideo.utils.route.RouterUtil
import kotlinx.android.synthetic.main.activity_system_message.*

class SystemMessageActivity : BaseActivity() {

    // One-based page number sent with each list request; reset to 1 on refresh and incremented
    // before each load-more.
    private var mPage = 1
    private var mPageSize = 20
    private val mAdapter by lazy { SystemMessageAdapter() }
    // Read once, on first access; -1 when the intent lacks the extra and null when there is no
    // intent, and sent unchanged as the "type" request parameter.
    private val mType by lazy { intent?.getIntExtra("type", -1) }
    private val mTitle by lazy { intent?.getStringExtra("title") }
    override val layoutId: Int = R.layout.activity_system_message
    override val darkMode: Boolean = true

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        mTitle?.let { title_view.setTitle(it) }
        rv_message.layoutManager = LinearLayoutManager(this)
        // The branch is chosen by the message's string type; a type matching no branch opens
        // nothing but still reaches modifyStatus below.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val systemMessageBean = mAdapter.data[position]
            when (systemMessageBean.type) {
                "1" -> {
                    // Both video types fetch the single video whose id is in extData, and type "2"
                    // also asks the detail screen to open comments; nothing happens when extData
                    // is null.
                    systemMessageBean.extData?.let { getSingleVideo(it, false) }
                }
                "2" -> {
                    systemMessageBean.extData?.let { getSingleVideo(it, true) }
                }
                "3" -> {
                    // The URL is built by appending "?_t=" and the user token to the configured
                    // address; nothing opens when the shop info or this URL is null.
                    UserProfileData.getShopUrlInfo()?.userGoodsOrderOrl?.let {
                        RouteUtil.startWebActivity(
                            this@SystemMessageActivity,
                            it.plus("?_t=").plus(UserDao.getUserToken())
                        )
                    }
                }
                "4" -> {
                    UserProfileData.getShopUrlInfo()?.shopGoodsOrderUrl?.let {
                        RouteUtil.startWebActivity(
                            this@SystemMessageActivity,
                            it.plus("?_t=").plus(UserDao.getUserToken())
                        )
                    }
                }
                "5" -> {
                    RouterUtil.startMyAccountDetailListActivity(this)
                }
                "6" -> {
                    RouterUtil.startFollowActivity(this, 2)
                }
            }
            // Runs on every click whose message has a non-null id, whichever branch ran and before
            // any video request has returned.
            systemMessageBean.id?.let { modifyStatus(it) }
        }
        rv_message.adapter = mAdapter
        // onLoadMore advances the page before requesting it, so the success handler sees the
        // number of the page that just arrived.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPage = 1
                getMessageList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPage++
                getMessageList()
            }
        })
        // Triggers onRefresh, so the initial load also goes through the page-reset path.
        refreshLayout.autoRefresh()

    }

    // Both callbacks are empty, so the result of the status change is ignored and the list is not
    // reloaded afterwards.
    private fun modifyStatus(id: String) {
        RetrofitClient.getInstance().invokePostBodyNoLifecycle(
            this,
            "api/system/modifySystemStatus", mutableMapOf("id" to id)
        )
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<Any>) {
                }

                override fun onError(msg: String, code: String) {
                }
            })
    }

    private fun getMessageList() {
        RetrofitClient.getInstance().invokePost(
            this,
            "api/system/systemMsgList", mutableMapOf("page" to mPage, "size" to mPageSize,
                "type" to mType)
        )
            .subscribe(object : CommonSubscriber<BaseResponse<List<SystemMessageBean>>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<List<SystemMessageBean>>?) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // Page 1 replaces the whole list, even with null data; later pages are
                    // appended.
                    if (mPage == 1) {
                        mAdapter.setList(t?.data)
                    } else {
                        if (t?.data.isNullOrEmpty()) {
                            // An empty or missing later page tells the refresh layout there is
                            // nothing more to load.
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        }
                        t?.data?.let {
                            mAdapter.addData(it)
                        }
                    }
                }

                override fun onError(msg: String, code: String) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // Undoes the increment made by onLoadMore so the next load-more asks for the
                    // same page again; for example, a failed page 3 returns mPage to 2, while a
                    // failed page 1 leaves it at 1.
                    if (mPage > 1) {
                        mPage--
                    }
                    msg.showCenterToast()
                }
            })
    }

    private fun getSingleVideo(videoId: String, goComment: Boolean = false) {
        RetrofitClient.getInstance().invokePost(
            this,
            "api/shortVideo/singleShortVideo", mutableMapOf("videoId" to videoId)
        )
            .subscribe(object : CommonSubscriber<BaseResponse<VideoBean>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<VideoBean>?) {
                    // The single video is wrapped in a one-element list because the detail screen
                    // takes a list and a start index, here 0; nothing opens when data is null.
                    val videos = t?.data?.let { mutableListOf(it) }
                    videos?.let {
                        RouterUtil.startVideoDetailActivity(this@SystemMessageActivity,
                            it, 0,
                            0, 0, VideoDetailActivity.TYPE_SINGLE, mutableMapOf(),
                            url = "api/vlsdHomePage/list", goComment = goComment)
                    }
                }

                override fun onError(msg: String, code: String) {
                    // Only a toast is shown; the click handler has already sent the message id to
                    // modifyStatus.
                    msg.showCenterToast()
                }
            })
    }

}
