/*
 * Shows a vertically paged feed of short videos in a ViewPager2 inside a pull-to-refresh layout,
 * moving one player view from page to page. getVideoList fetches the page number in mPage, and
 * addData fills mVideoList, which the adapter shares. A page-selected callback defers startPlay,
 * which moves the player into the matching holder. mCurPos, mIsResume and mIsHidden decide
 * together whether a page may play: pausing, hiding and reloading release the player, and resuming
 * or unhiding restarts mCurPos. A menu dialog offers delete, block and report for the current
 * video, each run through a login check.
 */
package com.v.shortvideo.ui.index

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.v.common.data.UserProfileData
import com.v.common.data.event.ConcernMessageEvent
import com.v.common.data.event.UserState
import com.v.common.data.event.UserStateChangedEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.adapter.ReportType
import com.v.common.ui.dialog.ReportCommentDialog
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewConvertListener
import com.v.common.ui.dialog.base.ViewHolder
import com.v.common.ui.fragment.BaseLazyFragment
import com.v.common.util.LogUtils
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.VideoBean
import com.v.shortvideo.data.CommentMessageEvent
import com.v.shortvideo.data.event.DeleteVideoEvent
import com.v.shortvideo.data.event.HomeFragmentHiddentEvent
import com.v.shortvideo.data.event.LikeMessageEvent
import com.v.shortvideo.data.event.UserInitCompleteEvent
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.ui.adapter.VideoAdapter
import com.v.shortvideo.ui.dialog.VideoSettingDialog
import com.v.shortvideo.widget.MyVideoView
import com.v.shortvideo.widget.ViewPagerLayoutManager
import com.v.shortvideo.widget.video.Utils
import com.v.shortvideo.widget.video.cache.PreloadManager
import com.v.shortvideo.widget.video.controller.TikTokController

import kotlinx.android.synthetic.main.fragment_video.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoFragment : BaseLazyFragment() {

    companion object {
        private const val KEY_INDEX = "index"
        private const val EXTRA_TYPE = "extra_type"
        private const val TYPE_FOLLOW = 1
        private const val TYPE_RECOMMEND = 2
        /**
         * The type is stored in the arguments under EXTRA_TYPE and read back lazily by mType.
         */
        fun newInstance(type: Int): VideoFragment {
            return VideoFragment().apply {
                val bundle = Bundle()
                bundle.putInt(EXTRA_TYPE, type)
                arguments = bundle
            }
        }
    }

    private var TAG = "VideoFragment"
    /**
     * Sent as "size" with every list request.
     */
    private var mPageSize = 12
    /**
     * A 1-based page number for the next request: a refresh resets it to 1, a load-more raises it
     * before the request, and a failed request lowers it again.
     */
    private var mPage = 1
    private var mVideoAdapter: VideoAdapter? = null
    private var layoutManager: ViewPagerLayoutManager? = null

    private var mVideoView: MyVideoView? = null
    private var mController: TikTokController? = null
    private var mPreloadManager: PreloadManager? = null
    private var mViewPagerImpl: RecyclerView? = null
    /**
     * -1 means no page is set to play: nothing has played yet, or page 1 came back empty. onResume
     * only restarts a page that is set.
     */
    private var mCurPos = -1
    private var mIsInitComplete = false
    private var mIndex = 0
    /**
     * Set by both onHiddenChanged and the home-hidden event; with mIsResume it gates every
     * automatic start of playback.
     */
    private var mIsHidden = false
    /**
     * True between onResume and onPause; deferred or event-driven starts only play while it is
     * set.
     */
    private var mIsResume = false
    //video data
    private val mVideoList: MutableList<VideoBean> = ArrayList()


    /**
     * Null only when the fragment has no arguments, since getInt returns 0 for a missing key.
     */
    private val mType by lazy { arguments?.getInt(EXTRA_TYPE) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_video
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * The views must exist before initRecyclerView runs. A single player and controller are built
     * here and reused for every page.
     */
    override fun init() {
        initRecyclerView()
        initVideoView()
        mPreloadManager = PreloadManager.getInstance(context)
        iv_menu.setOnClickListener {
            videoSet()
        }

    }

    override fun initData() {
        LogUtils.e("获取数据")
        getVideoList()
    }

    /**
     * One player serves the whole feed; looping keeps a page repeating until the user swipes. If
     * there is no context, both player and controller stay null and later calls on them do
     * nothing.
     */
    private fun initVideoView() {
        mVideoView = context?.let { MyVideoView(it) }
        mVideoView?.apply {
            setLooping(true)
            setScreenScaleType(5)
        }
        mController = context?.let { TikTokController(it) }
        mVideoView?.setVideoController(mController)
    }


    private fun initRecyclerView() {

        emptyView.setEmptyText("暂无相关视频")
        emptyView.setReVisible(View.GONE)
        emptyView.setReOnClickListener { }
        refreshLayout.setHeaderInsetStart(100.0f)
        refreshLayout.setEnableScrollContentWhenLoaded(false)
        // Auto load-more fetches the next page as the list nears its end, so the footer can have
        // zero height and never be pulled.
        refreshLayout.setEnableAutoLoadMore(true)
        refreshLayout.setEnableFooterTranslationContent(false)
        refreshLayout.setEnableOverScrollDrag(false)
        refreshLayout.setEnableOverScrollBounce(false)
        refreshLayout.setFooterHeight(0.0f)
        refreshLayout.setHeaderHeight(50.0f)
        // The adapter is given mVideoList itself, so addData's changes reach it through the notify
        // calls.
        mVideoAdapter = VideoAdapter(mVideoList, 3, mActivity)
        layoutManager = ViewPagerLayoutManager(mActivity, LinearLayoutManager.VERTICAL)
        vp2.adapter = mVideoAdapter
        vp2.overScrollMode = View.OVER_SCROLL_NEVER
        // Keeps neighbouring pages bound and attached, which gives startPlay more holders to find
        // among the RecyclerView's children.
        vp2.offscreenPageLimit = 4
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child; startPlay
        // scans that view's children.
        mViewPagerImpl = vp2.getChildAt(0) as RecyclerView
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Page 1 makes addData replace the list instead of appending to it.
                mPage = 1
                getVideoList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPage++
                getVideoList()
            }
        })
        vp2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // mCurItem is the page when a drag starts. A scroll that reports a lower position
            // marks the scroll as reversed, for example a drag starting at 5 reporting 4. A report
            // equal to mCurItem leaves the flag unchanged.
            private var mCurItem = 0
            private var mIsReverseScroll = false
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                if (position == mCurItem) {
                    return
                }
                mIsReverseScroll = position < mCurItem
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Reselecting the page that already plays would restart it and count another play.
                if (position == mCurPos) {
                    return
                }
                // Deferred with post so the selected page's item view is attached when startPlay
                // scans the RecyclerView's children; checked again then, as addData may have started
                // this page meanwhile. If no attached holder matches the position, startPlay does
                // nothing.
                vp2.post {
                    if (position != mCurPos) startPlay(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    mCurItem = vp2.currentItem
                }
                // Preloading around mCurPos stops while the pager moves and resumes once it
                // settles, passing the scroll direction both times.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    mPreloadManager?.resumePreload(mCurPos, mIsReverseScroll)
                } else {
                    mPreloadManager?.pausePreload(mCurPos, mIsReverseScroll)
                }
            }
        })

    }


    private fun videoSet() {
        // Returns when the pager is gone or the list has no item at the current page, such as an
        // empty feed.
        val video = vp2?.let { mVideoList.getOrNull(it.currentItem) } ?: return
        VideoSettingDialog.newInstance((activity as Activity), UserProfileData.isUserSelf(video?.userId))
            .setConvertListener(object : ViewConvertListener {
                override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
                    holder?.setOnClickListener(R.id.tv_delete) {
                        // The menu closes right away. The delete runs inside the lambda passed to
                        // the login check.
                        activity?.let { it1 ->
                            UserProfileData.judgeUserIsLogged(it1) {
                                val videoId = video?.videoId
                                if (videoId != null) {
                                    deleteVideo(videoId)
                                }
                            }
                        }
                        dialog?.dismiss()
                    }

                    holder?.setOnClickListener(R.id.tv_block) {
                        activity?.let { it1 ->
                            UserProfileData.judgeUserIsLogged(it1) {
                                video?.userId?.let { addBlock(it) }
                            }
                        }
                        dialog?.dismiss()
                    }
                    holder?.setOnClickListener(R.id.tv_report) {
                        activity?.let { it1 ->
                            UserProfileData.judgeUserIsLogged(it1) {
                                // The video was captured when the menu opened, so the report names
                                // that video even if the pager has moved since.
                                ReportCommentDialog.newInstance("2").setOnSelectListener(object : ReportCommentDialog.OnSelectListener {
                                    override fun onResult(reportType: ReportType?, position: Int?) {
                                        reportVideo(video?.videoId, reportType?.id)
                                    }
                                }).show(activity?.supportFragmentManager);
                                dialog?.dismiss()
                            }
                        }
                    }

                }
            }).show(activity?.supportFragmentManager)
    }

    /**
     * Does nothing unless a page with this position is attached. Every child's tag is cast to
     * VideoHolder, so any other tag throws.
     */
    fun startPlay(position: Int) {
        if (mViewPagerImpl == null) {
            return
        }
        for (i in 0 until mViewPagerImpl!!.childCount) {
            val itemView = mViewPagerImpl!!.getChildAt(i)
            val holder = itemView.tag as VideoAdapter.VideoHolder
            if (holder.mPosition != position) {
                continue
            }
            // The player is released and detached from its old page first, since a view can have
            // only one parent and addView would throw otherwise.
            mVideoView?.release()
            Utils.removeViewFormParent(mVideoView)
            val bean: VideoBean = mVideoList[position]
            LogUtils.e("startPlay  url: " + bean.videoUrl)
            // Asks the preload manager for the URL to play for this video.
            val videoUrl = mPreloadManager?.getPlayUrl(bean.videoUrl)
            LogUtils.e("startPlay: " + "position: " + position + "  " + "url: " + videoUrl)
            // Set before starting, so onResume, the unhide event and the page callbacks see this
            // page as the current one.
            mCurPos = position
            mVideoView?.setUrl(videoUrl)
            mController?.addControlComponent(holder.mTikTokView, true)
            // Index 0 puts the player beneath the holder's other children, such as the
            // controller's view.
            holder.mPlayerContainer.addView(mVideoView, 0)
            mVideoView?.start()
            // A play is counted on every start, including restarts after resume or unhide.
            bean.videoId?.let { addPlayNum(it) }
            break
        }
    }

    /**
     * Posts the paging values with fixed type flags and the coordinates held statically by
     * MainActivity. Success goes to addData; failure restores the page and ends both refresh
     * states.
     */
    private fun getVideoList() {
        RetrofitClient.getInstance().invokePost(getContext(), "api/vlsdHomePage/list", mutableMapOf("page" to mPage, "size" to mPageSize, "type" to 1, "isNearbyPage" to 2, "lat" to MainActivity.mLat, "lng" to MainActivity.mLng))
            .subscribe(object : CommonSubscriber<BaseResponse<List<VideoBean>>>(context, false, false) {
                override fun onSuccess(t: BaseResponse<List<VideoBean>>?) {
                    addData(t)
                }

                override fun onError(msg: String?, code: String?) {
                    // A failed load-more from 3 to 4 goes back to 3, so the next load-more asks
                    // for page 4 again.
                    if (mPage > 1) mPage--
                    showCenterToast(msg)
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                }

            })
    }

    /**
     * Only reports the play; the result and any error are ignored.
     */
    private fun addPlayNum(videoId: String) {
        RetrofitClient.getInstance().invokePost(getContext(), "api/shortVideo/addVideoPlayNum", mutableMapOf("videoId" to videoId))
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(context, false, false) {
                override fun onSuccess(t: BaseResponse<Any>?) {
                }

                override fun onError(msg: String?, code: String?) {

                }
            })
    }

    /**
     * On success it posts DeleteVideoEvent with the id, for subscribers to act on.
     */
    fun deleteVideo(videoId: String) {
        RetrofitClient.getInstance().invokePost(getContext(), "api/shortVideo/deleteMyShortVideo", mutableMapOf("videoId" to videoId))
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(context, true, false) {
                override fun onSuccess(t: BaseResponse<Any>?) {
                    showCenterToast("删除成功")
                    EventBus.getDefault().post(DeleteVideoEvent(videoId))
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }

            })

    }

    fun reportVideo(videoId: String?, type: Int?) {
        RetrofitClient.getInstance().invokePost(getContext(), "api/shortVideo/shortVideoReport", mutableMapOf("shortVideoId" to videoId, "type" to type))
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(context, true, false) {
                override fun onSuccess(t: BaseResponse<Any>?) {
                    showCenterToast("举报成功")
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }

            })
    }

    fun addBlock(userId: String) {
        RetrofitClient.getInstance().invokePost(getContext(), "api/blacklist/add", mutableMapOf("byUserId" to userId))
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(context, true, false) {
                override fun onSuccess(t: BaseResponse<Any>?) {
                    showCenterToast("已加入黑名单")
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }

            })
    }


    /**
     * Both refresh and load-more are finished because either one may have started this request.
     */
    private fun addData(t: BaseResponse<List<VideoBean>>?) {
        refreshLayout?.let {
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()
        }

        // A page-1 load replaces the feed. The player is released and mCurPos cleared so the old
        // page cannot restart over the new data.
        if (mPage == 1) {
            mVideoView?.release()
            mCurPos = -1
            mVideoList.clear()
            // With no videos, mCurPos stays -1, so onResume and the deferred start below have
            // nothing to play.
            if (t?.data.isNullOrEmpty()) {
                emptyView.visibility = View.VISIBLE
                vp2.visibility = View.GONE
                mVideoAdapter?.notifyDataSetChanged()
                return
            } else {
                emptyView.visibility = View.GONE
                vp2.visibility = View.VISIBLE
            }
            t?.data?.let { mVideoList.addAll(it) }
            mVideoAdapter?.notifyDataSetChanged()
            // The pager selects nothing when it keeps its page, so the current page is started
            // here; paused or hidden, it is only set, for onResume or the unhide event.
            vp2.post {
                // Skipped if a page callback has already started a page. The null check covers a
                // view torn down before the post runs.
                if (mCurPos == -1 && vp2 != null) {
                    if (mIsResume && !mIsHidden) startPlay(vp2.currentItem) else mCurPos = vp2.currentItem
                }
            }
        } else {
            // An empty later page leaves the list and mPage as they are.
            if (t?.data.isNullOrEmpty()) {
                showCenterToast("暂无更多视频");
                return
            }
            val movieSize = mVideoList.size
            t?.data?.let { mVideoList.addAll(it) }
            // For example, 12 videos already listed plus 12 new ones gives
            // notifyItemRangeInserted(12, 12).
            mVideoAdapter?.notifyItemRangeInserted(movieSize, mVideoList.size - movieSize)
        }
    }

    @Subscribe
    fun onReceivedUserStateChangedEvent(event: UserStateChangedEvent) {
        // Login and logout both reload the feed from page 1.
        if (event.state == UserState.Offline || event.state == UserState.Online) {
            LogUtils.e(TAG, "用户登录、登出")
            mPage = 1
            getVideoList()
        }
    }


    @Subscribe
    fun onVideoListRefresh(event: UserInitCompleteEvent) {
        // Reloads with the current mPage; it is not reset here.
        getVideoList()
    }

    /**
     * No thread mode is given, so EventBus runs this on the posting thread. Unhiding restarts
     * mCurPos only while resumed.
     */
    @Subscribe
    fun onHomeFragmentHidden(event: HomeFragmentHiddentEvent) {
        mIsHidden = event.isHidden
        if (event.isHidden) {
            mVideoView?.release()
        } else {
            if (mIsResume) {
                startPlay(mCurPos)
            }
        }
    }

    /**
     * 关注
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConcernMessage(message: ConcernMessageEvent) {
        if (mVideoAdapter == null) return
        if (mVideoAdapter == null) return
        // MAIN thread mode makes these adapter updates run on the UI thread, whatever thread
        // posted the event.
        mVideoAdapter?.refreshConcern(message.uid, message.isFollow)
    }

    /**
     * 点赞
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeMessage(message: LikeMessageEvent) {
        if (mVideoAdapter == null) return
        if (mVideoAdapter == null) return
        mVideoAdapter?.refreshLike(message.pid, message.isLike)
    }

    /**
     * 评论
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentMessage(message: CommentMessageEvent) {
        if (mVideoAdapter == null) return
        if (mVideoAdapter == null) return
        mVideoAdapter?.refreshComment(message.pid, message.isAdd)
    }

    /**
     * Unhiding does not restart playback here; that waits for onResume or the home-unhide event.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.e(TAG, "onHiddenChanged:" + hidden)
        mIsHidden = hidden
        if (hidden) {
            mVideoView?.release()
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtils.e(TAG, "生命周期：onResume")
        // Set before startPlay so later deferred starts see the fragment as resumed.
        mIsResume = true
        if (!mIsHidden && mCurPos != -1) {
            startPlay(mCurPos)
        }

    }

    override fun onPause() {
        super.onPause()
        LogUtils.e(TAG, "生命周期：onPause")
        // Clearing the flag first keeps the deferred start in addData and the unhide event from
        // starting playback while paused.
        mIsResume = false
        mVideoView?.release()
    }

    override fun onStop() {
        super.onStop()
        LogUtils.e(TAG, "生命周期：onPause")
        mVideoView?.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.e(TAG, "生命周期：onDestroy")
        // Cancels every task the preload manager holds before the player is released.
        mPreloadManager?.removeAllPreloadTask()
        mVideoView?.release()
    }


}
