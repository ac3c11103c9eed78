/*
 * Shows a vertical ViewPager2 of videos fetched page by page from the server and plays one at a
 * time in a single VideoView, which startPlay moves into the holder for the chosen position.
 * getVideoList sends each request and passes the response to addData. addData replaces the list on
 * page 1 and appends on later pages. The refresh layout's pull and load-more gestures and several
 * EventBus events trigger these loads. mCurPos is shared by the page callback, addData, the
 * lifecycle methods and the hidden event; it names the page to play or resume, with -1 meaning
 * none.
 */
package com.v.shortvideo.ui.index

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.VideoView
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
import com.v.common.util.LogUtils
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.VideoBean
import com.v.shortvideo.data.event.HomeFragmentHiddentEvent
import com.v.shortvideo.data.event.LikeMessageEvent
import com.v.shortvideo.ui.adapter.VideoAdapter
import com.v.shortvideo.widget.EmptyView
import com.v.shortvideo.widget.ViewPagerLayoutManager
import com.v.shortvideo.widget.video.Utils
import com.v.shortvideo.widget.video.cache.PreloadManager
import com.v.shortvideo.widget.video.controller.TikTokController
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 关注用户发布的视频列表
 */
class FollowVideoFragment : BaseLazyFragment(){

    /**
     * Built over mVideoList itself, so every change to that list must be followed by a
     * notifyDataSetChanged call.
     */
    private var mVideoAdapter: VideoAdapter? = null
    private var TAG: String = "VideoFragment"
    /**
     * The RecyclerView inside the ViewPager2, whose attached children startPlay searches; null
     * until initRecyclerView runs.
     */
    private var mViewPagerImpl: RecyclerView? = null

    private var mPageSize = 10
    /**
     * One-based page number: page 1 replaces the list and any higher page appends to it.
     */
    private var mPage = 1
    /**
     * 当前播放位置
     */
    private var mCurPos = -1

    private val mVideoList = mutableListOf<VideoBean>()
    /**
     * One player shared by every page; startPlay detaches it from the previous holder and adds it
     * to the next. It stays null without a context, so every use is null-safe.
     */
    private var mVideoView: VideoView<*>? = null

    private var mPreloadManager: PreloadManager? = null

    private var mIsInitComplete = false
    /**
     * Set only by the hidden event and read by onResume.
     */
    private var mIsHidden = false
    /**
     * True between onResume and onPause; gates replay on unhide and the first start after a page-1
     * load.
     */
    private var mIsResume = false

    /**
     * TYPE_FOLLOW and TYPE_RECOMMEND select only the empty-view text; both types call the same
     * endpoint.
     */
    companion object {
        private const val EXTRA_TYPE = "extra_type"
        private const  val TYPE_RECOMMEND=2
        private const val TYPE_FOLLOW = 1



        /**
         * Stores the type in the arguments bundle, where mType later reads it.
         */
        fun newInstance(type: Int): FollowVideoFragment {
            val fragment = FollowVideoFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }

        private const  val KEY_INDEX= "index"
    }

    private var mController: TikTokController? = null

    private var mIndex = 0

    /**
     * Read once. It is null without arguments, and Bundle.getInt gives 0 for a missing key, which
     * matches neither type.
     */
    private val mType: Int? by lazy { arguments?.getInt(EXTRA_TYPE) }



    /**
     * Runs after the view exists, because initRecyclerView dereferences view with !!. The preload
     * manager is assigned last, but the pager callback only uses it once a scroll begins.
     */
    override fun init() {
        initRecyclerView()
        initVideoView()
        mPreloadManager = PreloadManager.getInstance(context)
    }

    override fun initData() {
        getVideoList()
    }

    /**
     * 初始化播放器
     */
    private fun initVideoView() {
        mVideoView = context?.let { VideoView<AbstractPlayer>(it) }
        // Looping keeps the current page repeating until another page is played.
        mVideoView?.setLooping(true)
        mVideoView?.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP)
        mController = context?.let { TikTokController(it) }
        mVideoView?.setVideoController(mController)
    }

    /**
     * 初始化 recyclerView
     */
    private fun initRecyclerView() {
        /**
         * 空布局
         */
        if (mType != null && mType == TYPE_FOLLOW) {
            view!!.findViewById<EmptyView>(R.id.emptyView).setEmptyText("暂无相关视频")
            view!!.findViewById<EmptyView>(R.id.emptyView).setReVisible(View.GONE)
        } else if (mType != null && mType == TYPE_RECOMMEND) {
            view!!.findViewById<EmptyView>(R.id.emptyView).setEmptyText("暂时无新人发布视频")
            view!!.findViewById<EmptyView>(R.id.emptyView).setReVisible(View.GONE)
        }
        // Hidden until page 1 comes back empty, at which point addData swaps it with the pager.
        view!!.findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE

        view!!.findViewById<EmptyView>(R.id.emptyView).setReOnClickListener {
        }


        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setHeaderInsetStart(100f)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableScrollContentWhenLoaded(false);//是否在加载完成时滚动列表显示新的内容
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(true);//是否启用列表惯性滑动到底部时自动加载更多
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableFooterTranslationContent(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableOverScrollDrag(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableOverScrollBounce(false)

        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setFooterHeight(0f)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setHeaderHeight(50f)


        ViewPagerLayoutManager(mActivity, LinearLayoutManager.VERTICAL)
        mVideoAdapter = VideoAdapter(mVideoList, 3, mActivity)
        view!!.findViewById<ViewPager2>(R.id.vp2).adapter = mVideoAdapter
        view!!.findViewById<ViewPager2>(R.id.vp2).overScrollMode = View.OVER_SCROLL_NEVER
        view!!.findViewById<ViewPager2>(R.id.vp2).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            // The page that was current when the drag began; onPageScrolled compares against it to
            // find the direction.
            var mCurItem:Int =0

            /**
             * 是否向上反向滑动，用于预加载方向
             */
            var mIsReverseScroll = false

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                if (position == mCurItem) {
                    return
                }
                // Example: a drag starting on page 4 that reports position 3 sets the flag to
                // true. Position 4 returns early and leaves the flag as it was.
                mIsReverseScroll = position < mCurItem
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Skips reselection of the page already playing. The post defers startPlay until
                // after layout, so the holder for the new position is among the RecyclerView's
                // attached children when the loop searches them. The post checks again, as addData
                // may have started this page meanwhile.
                if (position == mCurPos) {
                    return
                }
                view!!.findViewById<ViewPager2>(R.id.vp2).post{
                    if (position != mCurPos) startPlay(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    // mCurPos here is still the page playing before the swipe, because startPlay
                    // runs later in a post.
                    mCurItem = view!!.findViewById<ViewPager2>(R.id.vp2).currentItem
                }
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    // Preloading resumes around the playing page only once scrolling settles;
                    // dragging or settling pauses it.
                    mPreloadManager!!.resumePreload(mCurPos, mIsReverseScroll)
                } else {
                    mPreloadManager!!.pausePreload(mCurPos, mIsReverseScroll)
                }
            }

        })
        //获取ViewPager2内部的RecyclerView
        mViewPagerImpl = view!!.findViewById<ViewPager2>(R.id.vp2).getChildAt(0) as RecyclerView
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            //刷新
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Page 1 makes addData clear the list, release the player and start over.
                mPage = 1
                getVideoList()
            }

            //加载
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Increments before the request; onError rolls it back if the request fails.
                mPage++
                getVideoList()
            }



        })
    }

    /**
     * 释放之前的视频，开始新的视频播放
     *
     * @param position 对应postition
     */
    public fun startPlay(position: Int) {
        // Returns if the pager's RecyclerView has not been found yet.
        val count = mViewPagerImpl?.childCount ?: return
        for (i in 0 until count) {
            val itemView: View? = mViewPagerImpl?.getChildAt(i)
            val holder = itemView?.tag as VideoAdapter.VideoHolder
            if (holder.mPosition == position) {
                //释放之前的mVideoView
                mVideoView?.release()
                //移除它
                Utils.removeViewFormParent(mVideoView)
                //mVideoView 添加到holder的控制器中
                val bean = mVideoList[position]
                LogUtils.e("startPlay  url: "+bean.videoUrl)
                //通过缓存代理服务器，获取代理url
                val proxyUrl: String? = mPreloadManager?.getPlayUrl(bean.videoUrl)
                LogUtils.e("startPlay: position: " + position + "  url: " + proxyUrl)
                // Set only when a holder matched, so the check in the onPageSelected post and
                // onResume see the page that actually started.
                mCurPos = position
                mVideoView?.setUrl(proxyUrl)
                mController?.addControlComponent(holder.mTikTokView, true)
                // Index 0 puts the video beneath the holder's other children.
                holder.mPlayerContainer.addView(mVideoView, 0)
                //播放MediaPlayerControl中的视频
                mVideoView?.start()
                //上报播放次数
                bean.videoId?.let { addPlayNum(it) }
            }
        }
    }

    /**
     * 拉取视频列表
     */
    private fun getVideoList() {
        // Sends the current mPage and mPageSize. The result goes to addData. On failure it shows
        // the message, undoes the load-more increment and stops the refresh and load-more
        // animations.
        RetrofitClient.getInstance()
                .invokePost(context, "api/shortVideo/myLikeUserPushVideoList", mutableMapOf("page" to mPage, "size" to mPageSize))
                .subscribe(object : CommonSubscriber<BaseResponse<List<VideoBean>>>(context, false, false) {
                    override fun onSuccess(t: BaseResponse<List<VideoBean>>?) {
                        addData(t)
                    }

                    override fun onError(msg: String, code: String) {
                        showCenterToast(msg)
                        // Example: loading page 3 fails, mPage drops back to 2, and the next
                        // load-more asks for 3 again.
                        if (mPage > 1) mPage--
                        if (view == null) return
                        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }

                })
    }

    /**
     * Fire-and-forget: both the result and any error are ignored.
     */
    private fun addPlayNum(videoId: String) {
        RetrofitClient.getInstance()
                .invokePost(context, "api/shortVideo/addVideoPlayNum", mutableMapOf("videoId" to videoId))
                .subscribe(object : CommonSubscriber<BaseResponse<Any>>(context, false, false) {
                    override fun onSuccess(t: BaseResponse<Any>?) {
                    }

                    override fun onError(msg: String, code: String) {
                    }

                })
    }

    /**
     * 添加数据
     */
    private fun addData(t: BaseResponse<List<VideoBean>>?) {
        // The view may already be gone when a late response arrives.
        if (view == null) return
        if (view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
        // Page 1 releases the player and resets mCurPos to -1, so the post below can tell whether
        // any page has started since.
        if (mPage == 1) {
            mVideoView?.release()
            this.mVideoList.clear()
            mCurPos = -1
            if (t?.data != null && t.data!!.isNotEmpty()) {
                view!!.findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE
                view!!.findViewById<ViewPager2>(R.id.vp2).visibility = View.VISIBLE
                this.mVideoList.addAll(t.data!!)
            } else {
                // An empty first page shows the empty view in place of the pager.
                view!!.findViewById<EmptyView>(R.id.emptyView).visibility = View.VISIBLE
                view!!.findViewById<ViewPager2>(R.id.vp2).visibility = View.GONE
            }
            mVideoAdapter?.notifyDataSetChanged()
            // The pager selects nothing when it keeps its page, so the current page is started
            // here; paused or hidden, it is only set, for onResume or the unhide event.
            view!!.findViewById<ViewPager2>(R.id.vp2).post {
                // Looked up again inside the post, since the view may have been destroyed by then.
                val vp2 = view?.findViewById<ViewPager2>(R.id.vp2)
                if (mCurPos == -1 && vp2 != null && mVideoList.isNotEmpty()) {
                    if (mIsResume && !mIsHidden) startPlay(vp2.currentItem) else mCurPos = vp2.currentItem
                }
            }
        } else {
            // An empty later page keeps the list and leaves mPage incremented. For example, if
            // page 3 is empty, the next load-more asks for 4.
            if (t?.data != null && t.data!!.isNotEmpty()) {
                this.mVideoList.addAll(t.data!!)
                // mCurPos is left alone here, so the playing page keeps playing.
                mVideoAdapter?.notifyDataSetChanged()
            } else {
                showCenterToast("暂无更多视频")
            }
        }

    }

    /**
     * 重新登录、登出
     */
    @Subscribe
    fun onReceivedUserStateChangedEvent(event: UserStateChangedEvent) {
        // Only the Online state reloads from page 1. Any other state clears the list and releases
        // the player.
        if (event.state == UserState.Online) {
            LogUtils.e(TAG, "用户登录、登出")
            //刷新
            mPage = 1
            getVideoList()
        } else {
            // The player is released before the list is emptied, and mCurPos is reset so onResume
            // has nothing to resume.
            mVideoView?.release()
            mCurPos = -1
            mVideoList.clear()
            mVideoAdapter?.notifyDataSetChanged()
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * 视频Fragment 隐藏
     *
     * @param event
     */
    @Subscribe
    fun onHomeFragmentHidden(event: HomeFragmentHiddentEvent) {
        // Stored before branching so that onResume later sees the same value.
        mIsHidden = event.isHidden
        if (event.isHidden) {
            // mCurPos is kept, so unhiding replays the same page.
            mVideoView?.release()
        } else { //界面可见的时候重新播放
            if (mIsResume) {
                startPlay(mCurPos)
            }
        }
    }

    /**
     * 关注
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConcernMessage(message: ConcernMessageEvent) {
        // A follow change reloads the list from page 1.
        mPage = 1
        getVideoList()
    }

    /**
     * 喜欢、不喜欢
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeMessage(message: LikeMessageEvent) {
       // Updates like state in the adapter by pid without refetching.
       mVideoAdapter?.refreshLike(message.pid,message.isLike)
    }

    override fun onResume() {
        super.onResume()
        LogUtils.e(TAG, "生命周期：onResume")
        // Set even while hidden, so a later unhide event can start playback.
        mIsResume = true
        if (!mIsHidden) {
            // -1 means no page is set to play (nothing played yet, the list was cleared, or page 1
            // came back empty), so there is nothing to resume.
            if (mCurPos != -1) {
                startPlay(mCurPos)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        LogUtils.e(TAG, "生命周期：onPause")
        mIsResume = false
        // Releases the player but keeps mCurPos for onResume.
        mVideoView?.release()
    }

    override fun onStop() {
        super.onStop()
        mVideoView?.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.e(TAG, "生命周期：onDestroy")
        mVideoView?.release()
    }

    override fun getLayoutId(): Int {
        // This layout must contain the emptyView, refreshLayout and vp2 ids, because the lookups
        // above dereference them directly.
        return R.layout.fragment_video
    }

}
