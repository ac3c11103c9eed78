package com.v.shortvideo.ui.message

import android.net.Uri
import androidx.recyclerview.widget.LinearLayoutManager
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.data.event.UserState
import com.v.common.data.event.UserStateChangedEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.ChatBean
import com.v.shortvideo.ui.adapter.ChatListAdapter
import com.v.shortvideo.utils.route.RouterUtil
import kotlinx.android.synthetic.main.fragment_message.*
import org.greenrobot.eventbus.EventBus

class MessageActivity : BaseActivity() {

    /**
     * Page numbers start at 1, and page 1 replaces the list instead of appending to it.
     */
    private var mPage = 1
    private var mPageSize = 10
    private val mAdapter by lazy { ChatListAdapter() }
    override val layoutId: Int = R.layout.fragment_message
    override val translucentStatus: Boolean = true
    override val darkMode: Boolean = true

    override fun initView() {
        title_view.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        tv_system.setOnClickListener {
            RouterUtil.startSystemMessageActivity(this, 1, tv_system.text.toString())
        }

        tv_shop.setOnClickListener {
            RouterUtil.startSystemMessageActivity(this, 2, tv_shop.text.toString())
        }

        tv_comment.setOnClickListener {
            RouterUtil.startSystemMessageActivity(this, 3, tv_comment.text.toString())
        }

        tv_follow.setOnClickListener {
            RouterUtil.startSystemMessageActivity(this, 4, tv_follow.text.toString())
        }
        rv_message.layoutManager = LinearLayoutManager(this)
        rv_message.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            UserProfileData.getShopUrlInfo()?.vlsdIm?.let {
                RouteUtil.startWebActivity(this@MessageActivity,
                    it.plus("?_t=").plus(UserDao.getUserToken()).plus("&_k=").plus(Uri.encode((mAdapter.data[position]).userId))
                        .plus("&name=").plus(Uri.encode(mAdapter.data[position].name.orEmpty())))
            }
            // Listeners of UserStateChangedEvent get refreshData each time a chat is opened.
            EventBus.getDefault().post(UserStateChangedEvent(UserState.refreshData))
        }
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // The page number goes up before the request, so the request asks for the next page.
            mPage++
            getChatList()
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning from a chat reloads page 1, so the unread list is replaced rather than
        // extended.
        mPage = 1
        getChatList()
    }

    private fun getChatList() {
        RetrofitClient.getInstance().invokePost(
            this,
            "api/chat/unreadChatList", mutableMapOf("page" to mPage, "size" to mPageSize)
        )
            .subscribe(object : CommonSubscriber<BaseResponse<List<ChatBean>>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<List<ChatBean>>?) {
                    // Called before the data is applied, so the load-more spinner stops on page 1
                    // as well.
                    mAdapter.loadMoreModule.loadMoreComplete()
                    if (mPage == 1) {
                        mAdapter.setList(t?.data)
                    } else {
                        t?.data?.let {
                            mAdapter.addData(it)
                        }
                    }
                    // A null or empty page ends load-more. This includes an empty first page.
                    if (t?.data.isNullOrEmpty()) {
                        mAdapter.loadMoreModule.loadMoreEnd()
                    }
                }

                override fun onError(msg: String, code: String) {
                    msg.showCenterToast()
                    if (mPage > 1) mPage--
                    // Puts the adapter into its failed load-more state.
                    mAdapter.loadMoreModule.loadMoreFail()
                }
            })
    }
}
