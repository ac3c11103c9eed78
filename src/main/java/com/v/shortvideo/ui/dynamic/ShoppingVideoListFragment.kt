/*
 * Shows a two-column grid of videos for the classify id passed in the arguments, loaded page by
 * page from the classifyVideoList endpoint with pull-to-refresh and load-more. The first lazy load
 * calls autoRefresh, whose refresh callback sets mPage to 1 and fetches. Load-more increments
 * mPage before fetching, and a failed fetch moves it back. Tapping an item opens the detail screen
 * with the current list and paging state so it can keep loading. EventBus events update likes,
 * follows and comments or remove videos in place, and a login or logout reloads the first page.
 */
package com.v.shortvideo.ui.dynamic

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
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
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.AdvBean
import com.v.shortvideo.bean.VideoBean
import com.v.shortvideo.data.CommentMessageEvent
import com.v.shortvideo.data.event.DeleteVideoEvent
import com.v.shortvideo.data.event.LikeMessageEvent
import com.v.shortvideo.ui.adapter.ImageNetAdapter
import com.v.shortvideo.ui.adapter.RecommendAdapter
import com.v.shortvideo.ui.mine.VideoDetailActivity
import com.v.shortvideo.utils.route.RouterUtil
import com.v.shortvideo.widget.decoration.GridItemDecoration
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.transformer.RotateYTransformer
import kotlinx.android.synthetic.main.fragment_shopping_video.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShoppingVideoListFragment : BaseLazyFragment() {

    private var mBannerView: Banner<AdvBean, ImageNetAdapter>? = null
    /**
     * Sent as "size" both in list requests and in the parameters handed to the detail screen.
     */
    private var mPageSize: Int = 15
    /**
     * One-based page index. It is reset to 1 on refresh and on user state changes, raised on
     * load-more, and lowered again on error while above 1.
     */
    private var mPage: Int = 1

    private var mAdvList: MutableList<AdvBean> = ArrayList()

    /**
     * Created on first access; the loader and every event handler change this one instance.
     */
    private val mAdapter: RecommendAdapter by lazy {
        RecommendAdapter(
            3
        )
    }

    private val mBannerAdapter: ImageNetAdapter by lazy {
        ImageNetAdapter(mAdvList)
    }

    /**
     * Read once from the "home_type" argument set by newInstance. It is null when no argument was
     * given, and it is sent as classifyId.
     */
    private val mType: String? by lazy {
        arguments?.getString("home_type")
    }

    companion object {
        fun newInstance(type: String?): ShoppingVideoListFragment {
            val fragment = ShoppingVideoListFragment()
            val bundle = Bundle()
            bundle.putString("home_type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_shopping_video

    override fun init() {
        initView()
    }

    override fun initData() {
        // Only starts a fetch if initView has already registered the refresh listener, because
        // autoRefresh triggers its onRefresh.
        refreshLayout.autoRefresh()
    }

    private fun initView() {
        val layoutManager = GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false)
        rv_recommend.layoutManager = layoutManager
        rv_recommend.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, i ->
            activity?.let {
                // Hands over the loaded items, the clicked index, the current page and size, and
                // the same endpoint and classifyId so the detail screen can page further. Here
                // isNearbyPage is 2, while getVideoList sends 1.
                RouterUtil.startVideoDetailActivity(
                    it,
                    mAdapter.data,
                    i,
                    mPage,
                    mPageSize,
                    VideoDetailActivity.TYPE_HOME_SHOPPING,
                    mutableMapOf(
                        "size" to mPageSize,
                        "classifyId" to mType,
                        "isNearbyPage" to 2
                    ),
                    "api/vlsdHomePage/classifyVideoList",
                    false
                )
            }
        }
        // Refresh and load-more share getVideoList; they differ only in how they set mPage first.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPage = 1
                getVideoList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPage += 1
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

    @SuppressLint("InflateParams")
    private fun initHeadView() {
        // The header is inflated without a parent and then attached as an adapter header.
        // mBannerView stays null until this runs, and getAdvList's safe calls then do nothing.
        val headView = layoutInflater.inflate(R.layout.item_head_banner, null)
        mBannerView = headView.findViewById(R.id.banner_head)
        mAdapter.addHeaderView(headView)
    }

    private fun getVideoList() {
        RetrofitClient.getInstance().invokePost(
            context, "api/vlsdHomePage/classifyVideoList",
            mutableMapOf(
                "page" to mPage,
                "size" to mPageSize,
                "classifyId" to mType,
                "isNearbyPage" to 1
            )
        )
            .subscribe(object : CommonSubscriber<BaseResponse<MutableList<VideoBean>>>(
                context, false, false
            ) {
                override fun onSuccess(t: BaseResponse<MutableList<VideoBean>>?) {
                    // Both are finished because the same callback serves refresh and load-more,
                    // and only one of them is active.
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // An empty first page clears the grid. An empty later page keeps the items and
                    // mPage, so after page 4 comes back empty the next load-more asks for page 5.
                    if (t?.data.isNullOrEmpty()) {
                        if (mPage == 1) {
                            mAdapter.setList(null)
                        }
                    } else {
                        if (mPage == 1) {
                            mAdapter.setList(t?.data)
                        } else {
                            // The data cannot be null here because the isNullOrEmpty check failed.
                            mAdapter.addData(t?.data!!)
                        }
                    }
                }

                override fun onError(msg: String?, code: String) {
                    showCenterToast(msg)
                    // Undoing the increment lets the next load-more ask for the same page again.
                    // For example, a failed page 3 sets mPage back to 2.
                    if (mPage > 1) mPage -= 1
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                }
            })
    }

    private fun getAdvList() {
        RetrofitClient.getInstance().invokePost(
            context, "api/advertising/advertisingList", mutableMapOf(
                "type" to 1
            )
        )
            .subscribe(object : CommonSubscriber<BaseResponse<MutableList<AdvBean>>>(
                context, false, false
            ) {
                override fun onSuccess(t: BaseResponse<MutableList<AdvBean>>?) {
                    // A transformer and an indicator are added on every successful response.
                    mBannerView?.addPageTransformer(RotateYTransformer())
                        ?.setIndicator(CircleIndicator(activity))
                    mBannerView?.apply {
                        // A new adapter is built from each response instead of reusing
                        // mBannerAdapter.
                        setAdapter(ImageNetAdapter(t?.data))
                        start()
                    }
                }

                override fun onError(msg: String?, code: String) {
                    showCenterToast(msg)
                }

            })
    }

    /**
     * Runs on the main thread because it changes adapter items that are bound to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeMessage(message: LikeMessageEvent) {
        mAdapter?.apply {
            this.refreshLike(message.pid, message.isLike)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConcernMessage(message: ConcernMessageEvent) {
        mAdapter?.apply {
            this.refreshConcern(message.uid, message.isFollow)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentMessage(message: CommentMessageEvent) {
        mAdapter?.apply {
            this.refreshComment(message.pid, message.isAdd)
        }
    }

    /**
     * Removes the deleted video from the grid by its id without refetching.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoDeleteMessage(message: DeleteVideoEvent) {
        mAdapter?.apply {
            this.delete(message.videoId)
        }
    }

    /**
     * No threadMode is given, so EventBus delivers on the posting thread and the fetch starts from
     * there. Logging in or out reloads from page 1.
     */
    @Subscribe
    fun onReceivedUserStateChangedEvent(event: UserStateChangedEvent) {
        if (event.state == UserState.Online || event.state == UserState.Offline) {
            mPage = 1
            getVideoList()
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }
}
