/*
 * Shows a two-column grid of recommended videos, fetched page by page from the home-page list
 * endpoint with type 1 and the coordinates held in MainActivity.mLat and MainActivity.mLng.
 * Pull-to-refresh sets mPage to 1 and load-more raises it. Both then call getVideoList, which
 * replaces the adapter's list for page 1 and appends for later pages. Tapping an item opens the
 * detail screen with the loaded list and the current paging state. EventBus messages update single
 * items in the adapter, and a user going online or offline reloads the first page.
 */
package com.v.shortvideo.ui.dynamic

import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.v.common.data.event.ConcernMessageEvent
import com.v.common.data.event.UserState
import com.v.common.data.event.UserStateChangedEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.fragment.BaseLazyFragment
import com.v.common.util.DensityUtils
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.VideoBean
import com.v.shortvideo.data.CommentMessageEvent
import com.v.shortvideo.data.event.DeleteVideoEvent
import com.v.shortvideo.data.event.LikeMessageEvent
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.ui.adapter.RecommendAdapter
import com.v.shortvideo.ui.mine.VideoDetailActivity
import com.v.shortvideo.utils.route.RouterUtil
import com.v.shortvideo.widget.decoration.GridItemDecoration
import kotlinx.android.synthetic.main.fragment_recommend.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NearbyFragment : BaseLazyFragment() {

    private var mPageSize = 15
    private var mPage = 1


    /**
     * Created on first use and kept for the fragment's lifetime, so the list built up across pages
     * survives between requests.
     */
    private val mAdapter : RecommendAdapter by lazy {
        RecommendAdapter(2)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend
    }

    override fun useEventBus(): Boolean = true

    override fun init() {
        initView()
    }

    override fun initData() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            setStatusBar()
        }
    }



    private fun setStatusBar() {
        val layout_content: LinearLayout = view!!.findViewById(R.id.layout_content)
        layout_content.setPadding(0, StatusBarUtil.getStatusBarHeight(mActivity), 0, 0)
        StatusBarUtil.setStatusBarDarkTheme(mActivity, true)
        StatusBarUtil.setCommonUI(mActivity, true)
    }

    private fun initView() {
        setStatusBar()

        val mLayoutManager = GridLayoutManager(activity, 2,RecyclerView.VERTICAL,false)
        rv_recommend.layoutManager = mLayoutManager
        rv_recommend.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            activity?.let {
                RouterUtil.startVideoDetailActivity(
                    it,
                    mAdapter.data,
                    position,
                    mPage,
                    mPageSize,
                    VideoDetailActivity.TYPE_HOME_NEARBY,
                    mutableMapOf<String,Any>("size" to mPageSize,"type" to 2,"lat" to MainActivity.mLat,"lng" to MainActivity.mLng,"isNearbyPage" to 2),
                    "api/vlsdHomePage/list",
                    false
                )
            }
        }

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPage = 1
                getVideoList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPage++
                getVideoList()
            }
        })
    }

    private fun setDecoration() {
        rv_recommend.addItemDecoration(
            GridItemDecoration(1)
                .dividerHeight(DensityUtils.getDip2px(10))
                .dividerRowAndColHeight(DensityUtils.getDip2px(10), DensityUtils.getDip2px(10))
                .dividerColor(resources.getColor(R.color.transparent_color))
                .drawLastRowAfter(true, resources.getColor(R.color.transparent_color))
        )
    }

    private fun getVideoList() {
        RetrofitClient.getInstance()
            .invokePost(context, "api/vlsdHomePage/list",
                mutableMapOf("page" to mPage,"size" to mPageSize,"type" to 2,"lat" to MainActivity.mLat,"lng" to MainActivity.mLng,"isNearbyPage" to 1))
            .subscribe(object : CommonSubscriber<BaseResponse<MutableList<VideoBean>>>(
                context,
                false,
                false
            ) {
                override fun onSuccess(t: BaseResponse<MutableList<VideoBean>>?) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    if(t?.data.isNullOrEmpty()){
                        if(mPage==1){
                            mAdapter?.setList(null)
                        }
                    } else {
                        if(mPage==1){
                            mAdapter?.setList(t?.data)
                        } else {
                            mAdapter?.addData(t?.data!!)
                        }
                    }
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                    if (mPage > 1) {
                        mPage--
                    }
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                }
            })
    }



    @Subscribe
    fun onReceivedUserStateChangedEvent(event: UserStateChangedEvent) {
        if (event.state == UserState.Offline || event.state == UserState.Online) {
            mPage = 1
            getVideoList()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeMessage(message: LikeMessageEvent) {
        mAdapter?.let {
            it.refreshLike(message.pid, message.isLike)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConcernMessage(message: ConcernMessageEvent) {
        mAdapter?.let {
            it.refreshConcern(message.uid, message.isFollow)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentMessage(message: CommentMessageEvent) {
        mAdapter?.let {
            it.refreshComment(message.pid, message.isAdd)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoDeleteMessage(message: DeleteVideoEvent) {
        mAdapter?.let {
            it.delete(message.videoId)
        }
    }

}
