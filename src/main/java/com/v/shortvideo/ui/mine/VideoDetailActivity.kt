/*
 * Shows a vertical, full-screen pager of short videos that the caller passes in through intent
 * extras, and plays only the page in view. A single player view and controller are built once and
 * moved into whichever page holder is selected. The preload manager is paused and resumed as the
 * pager scrolls. Pull-to-refresh and load-more fetch further pages from an endpoint passed in the
 * intent and merge them into the list that the adapter shares. A settings dialog offers delete,
 * block and report actions, and EventBus events keep the adapter's follow, like, comment and
 * delete state current.
 */
package com.v.shortvideo.ui.mine

import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.dueeeke.videoplayer.player.VideoView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.v.common.data.UserProfileData
import com.v.common.data.event.ConcernMessageEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.adapter.ReportType
import com.v.common.ui.dialog.ReportCommentDialog
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewConvertListener
import com.v.common.ui.dialog.base.ViewHolder
import com.v.common.util.LogUtils
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.common.weight.TitleBarView
import com.v.shortvideo.R
import com.v.shortvideo.bean.VideoBean
import com.v.shortvideo.data.CommentMessageEvent
import com.v.shortvideo.data.event.DeleteVideoEvent
import com.v.shortvideo.data.event.LikeMessageEvent
import com.v.shortvideo.ui.adapter.VideoAdapter
import com.v.shortvideo.ui.dialog.CommentBottomDialogFragment
import com.v.shortvideo.ui.dialog.VideoSettingDialog
import com.v.shortvideo.widget.MyVideoView
import com.v.shortvideo.widget.ViewPagerLayoutManager
import com.v.shortvideo.widget.video.Utils
import com.v.shortvideo.widget.video.cache.PreloadManager
import com.v.shortvideo.widget.video.controller.TikTokController

import kotlinx.android.synthetic.main.activity_video_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoDetailActivity : BaseActivity() {

    /**
     * These are the type codes held in mType and passed to VideoAdapter. This class tests only
     * TYPE_SINGLE, which turns off refresh and load-more.
     */
    companion object {
        const val TYPE_ALL_WORKS = 1
        const val TYPE_ALL_LIKE = 2
        const val TYPE_HOME_RECOMMEND = 3
        const val TYPE_HOME_NEARBY = 4
        const val TYPE_HOME_SHOPPING = 5
        const val TYPE_SINGLE = 6
    }

    /**
     * This is the page number sent as "page" in getVideoList. initData sets it from "video_page",
     * refresh resets it to 1, load-more increments it, and a failed request rolls it back.
     */
    private var mPage: Int? = null
    private var mController: TikTokController? = null
    private var layoutManager: ViewPagerLayoutManager? = null

    private var mVideoAdapter: VideoAdapter? = null

    override val layoutId: Int = R.layout.activity_video_detail

    override val translucentStatus: Boolean = true

    override val useEventBus: Boolean = true

    override val darkMode: Boolean = false

    private var mVideoView: MyVideoView? = null
    /**
     * getIntExtra returns its default when the key is missing, so this is -1 rather than null
     * unless the intent itself is null.
     */
    private val mPosition: Int? by lazy { intent?.getIntExtra("video_position", -1) }
    private val mPageSize: Int? by lazy { intent?.getIntExtra("video_page_size", -1) }
    /**
     * The caller must supply "video_list"; if the extra is missing, the cast fails on first
     * access. The adapter is given this same list object, so addData changes what the pager shows.
     */
    private val mVideoList: MutableList<VideoBean> by lazy {
        intent?.getSerializableExtra("video_list") as MutableList<VideoBean>
    }
    private val mType: Int? by lazy { intent?.getIntExtra("my_video_type", -1) }
    private val mUserId: String? by lazy { intent?.getStringExtra("user_id") }
    /**
     * These are the request parameters for getVideoList. Each request overwrites only the "page"
     * key; every other caller-supplied entry is sent as it is.
     */
    private val mMap: MutableMap<String, Any?> by lazy {
        intent?.getSerializableExtra("extra_map") as MutableMap<String, Any?>
    }
    private val mUrl: String? by lazy { intent?.getStringExtra("extra_api_url") }
    private val mIsShowComment: Boolean? by lazy {
        intent?.getBooleanExtra("is_show_comment", false)
    }
    /**
     * The order matters. initRecyclerView jumps to mPosition, which fires onPageSelected. That
     * callback only posts startPlay, so playback runs after initVideoView has created mVideoView
     * and the controller.
     */
    override fun initView() {
        // The status bar is translucent, so the title bar is pushed down by the status bar height
        // to keep its content out from under it.
        findViewById<TitleBarView>(R.id.title_view).setPadding(
            0, StatusBarUtil.getStatusBarHeight(this), 0, 0
        )
        findViewById<TitleBarView>(R.id.title_view).setForwardListener {
            videoSet()
        }

        initData()
        initRecyclerView()
        initVideoView()

        // Opens comments for the item the pager is showing, and throws if the list is empty.
        mIsShowComment?.let {
            if (it == true) {
                val fm = supportFragmentManager
                CommentBottomDialogFragment.newInstance(
                    mVideoList[vp2.currentItem].videoId,
                    this
                ).show(fm, "comment")
            }
        }
    }

    /**
     * Builds the one looping player and controller that every page reuses; startPlay detaches the
     * player from its old page and attaches it to the new one.
     */
    private fun initVideoView() {
        mVideoView = MyVideoView(this)
        mVideoView?.setLooping(true)

        mVideoView?.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT)

        mController = TikTokController(this)
        mVideoView?.setVideoController(mController)
        // mPreloadManager must be set before any page change, because the scroll callbacks and
        // startPlay read it.
        mPreloadManager = PreloadManager.getInstance(this);
    }

    private fun initData() {
        mPage = intent?.getIntExtra("video_page", -1)
    }

    private var mViewPagerImpl: RecyclerView? = null
    private fun initRecyclerView() {
        refreshLayout.setHeaderInsetStart(100f)
        refreshLayout.setEnableScrollContentWhenLoaded(false) //是否在加载完成时滚动列表显示新的内容
        refreshLayout.setEnableAutoLoadMore(true) //是否启用列表惯性滑动到底部时自动加载更多
        refreshLayout.setEnableFooterTranslationContent(false) //是否下拉Footer的时候向上平移列表或者Content
        refreshLayout.setEnableOverScrollDrag(false) //是否启用越界拖动（仿苹果效果）
        refreshLayout.setEnableOverScrollBounce(false) //是否启用越界回弹
        refreshLayout.setFooterHeight(0f) //Footer标准高度（显示上拉高度>=标准高度 触发加载）
        refreshLayout.setHeaderHeight(50f)
        // The adapter is handed mVideoList itself, so addData only has to mutate the list and
        // notify.
        mVideoAdapter = VideoAdapter(mVideoList, mType, this)
        layoutManager = ViewPagerLayoutManager(this, RecyclerView.VERTICAL)
        vp2.adapter = mVideoAdapter
        vp2.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        vp2.offscreenPageLimit = 4
        // ViewPager2 holds its pages in an internal RecyclerView as its first child; startPlay
        // walks that view's attached children to find the selected holder.
        mViewPagerImpl = vp2.getChildAt(0) as RecyclerView
        // Only TYPE_SINGLE turns off both gestures; a null type or any other type enables refresh
        // and load-more.
        if (mType == null || mType != TYPE_SINGLE) {
            refreshLayout.setEnableRefresh(true) //是否启用下拉刷新功能
            refreshLayout.setEnableLoadMore(true) //是否启用上拉加载功能
        } else {
            refreshLayout.setEnableRefresh(false) //是否启用下拉刷新功能
            refreshLayout.setEnableLoadMore(false) //是否启用上拉加载功能
        }
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Page 1 is the signal addData uses to replace the list rather than append to it.
                mPage = 1
                getVideoList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // If mPage is null, it stays null and the request sends a null page;
                // getVideoList's error path undoes this increment.
                mPage = mPage?.plus(1)
                getVideoList()
            }

        })
        vp2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // mCurItem is the page at the start of a drag. If the drag starts on item 5, a
            // backward drag reports position 4 and sets mIsReverseScroll to true. A forward drag
            // reports position 5, returns early and leaves the flag as it was.
            private var mCurItem: Int = 0
            private var mIsReverseScroll: Boolean = false
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                if (position == mCurItem) {
                    return
                }
                mIsReverseScroll = position < mCurItem
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // This skips restarting the video that is already playing, for example when a drag
                // settles back on the same page. The post delays startPlay until the new page's
                // holder is laid out and attached.
                if (position == mCurPos) {
                    return
                }
                vp2.post {
                    run {
                        startPlay(position)
                    }
                }

            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Preloading pauses for any dragging or settling state and resumes only at idle.
                // It is centred on mCurPos, the playing page, in the last detected direction.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    mCurItem = vp2.currentItem
                }
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    mPreloadManager?.resumePreload(mCurPos, mIsReverseScroll);
                } else {
                    mPreloadManager?.pausePreload(mCurPos, mIsReverseScroll);
                }
            }
        });
        // The pager jumps to the tapped video with no animation; the resulting onPageSelected
        // starts its playback.
        if (mPosition != null) {
            vp2.setCurrentItem(mPosition!!, false)
        }

    }

    /**
     * Opens the settings dialog for the video on screen. getOrNull returns early when the pager
     * index has no entry, for example when the list is empty. bean is captured when the dialog
     * opens, so the actions apply to that video even if the pager moves.
     */
    fun videoSet() {
        val position = vp2.currentItem;
        val bean: VideoBean? = mVideoList.getOrNull(position) ?: return
        VideoSettingDialog
            .newInstance(this, UserProfileData.isUserSelf(bean?.userId))
            .setConvertListener(object : ViewConvertListener {
                override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
                    // Delete and block run only after the login check passes. For delete and block
                    // the settings dialog is dismissed straight away, while for report it is
                    // dismissed only inside the login callback.
                    holder?.setOnClickListener(R.id.tv_delete,
                        { view: View? ->
                            UserProfileData.judgeUserIsLogged(this@VideoDetailActivity) {
                                bean?.videoId?.let {
                                    deleteVideo(it)
                                }
                            }
                            dialog?.dismiss()
                        })

                    holder?.setOnClickListener(R.id.tv_block,
                        { view: View? ->
                            UserProfileData.judgeUserIsLogged(this@VideoDetailActivity) {
                                bean?.userId?.let {
                                    addBlock(it)
                                }
                            }

                            dialog?.dismiss()
                        })

                    holder?.setOnClickListener(R.id.tv_report,
                        { view: View? ->
                            UserProfileData.judgeUserIsLogged(this@VideoDetailActivity) {
                                ReportCommentDialog
                                    .newInstance("2")
                                    .setOnSelectListener(object : ReportCommentDialog.OnSelectListener {
                                        // Sends the chosen report type's id together with the
                                        // video captured when the settings dialog opened.
                                        override fun onResult(reportType: ReportType?, position: Int?) {
                                            reportVideo(bean?.videoId, reportType?.id)
                                        }
                                    })
                                    .show(supportFragmentManager)
                                dialog?.dismiss()
                            }
                        })
                }
            })
            .show(supportFragmentManager)
    }


    /**
     * This is the adapter position whose holder currently contains mVideoView, or -1 before the
     * first playback. onPageSelected uses it to skip reselection, onResume uses it to replay, and
     * preloading is centred on it.
     */
    private var mCurPos = -1

    /**
     * Finds the attached child whose holder matches position, assuming every child's tag is a
     * VideoAdapter.VideoHolder. It then releases the player and moves it into that holder. If no
     * attached child matches, nothing plays and mCurPos keeps its old value. Every successful
     * call, including the one from onResume, posts a play count.
     */
    internal fun startPlay(position: Int) {
        mViewPagerImpl?.run {
            for (i in 0 until mViewPagerImpl!!.childCount) {
                val itemView: View? = mViewPagerImpl?.getChildAt(i)
                val viewHolder: VideoAdapter.VideoHolder = itemView?.tag as VideoAdapter.VideoHolder;
                if (viewHolder.mPosition == position) {
                    mVideoView?.release();
                    Utils.removeViewFormParent(mVideoView);
                    val videoBean: VideoBean = mVideoList[position];
                    LogUtils.e("startPlay  url: " + videoBean.videoUrl);
                    // The preload manager maps the remote URL to the URL actually played, so
                    // preloaded data can be used.
                    val playUrl = mPreloadManager?.getPlayUrl(videoBean.videoUrl);
                    LogUtils.e("startPlay: " + "position: " + position + "  url: " + playUrl);
                    mCurPos = position;
                    mVideoView?.setUrl(playUrl)
                    // The player is inserted at index 0 so that it is drawn beneath the page's
                    // other children, and the page's TikTok view is attached to the controller.
                    mController?.addControlComponent(viewHolder.mTikTokView, true);
                    viewHolder.mPlayerContainer.addView(mVideoView, 0);
                    mVideoView?.start();
                    videoBean.videoId?.let {
                        addPlayNum(it)
                    };
                    break;
                }
            }
        }
    }

    /**
     * Sends the current page to mUrl. A success goes to addData. On failure, both refresh
     * animations are stopped and a load-more page is rolled back: a failed page 3 returns mPage to
     * 2, while page 1 stays at 1.
     */
    private fun getVideoList() {
        mMap["page"] = mPage
        RetrofitClient.getInstance().invokePost(this, mUrl, mMap)
            .subscribe(object : CommonSubscriber<BaseResponse<List<VideoBean>>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<List<VideoBean>>) {
                    addData(t)
                }

                override fun onError(msg: String?, code: String?) {
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                    }
                    if (mPage != 1) {
                        mPage = mPage?.minus(1)
                    }
                    showCenterToast(msg)
                }
            })
    }

    /**
     * The play-count report does not wait for its result: both callbacks are empty, so a failure
     * has no visible effect.
     */
    private fun addPlayNum(videoId: String?) {
        val map = mutableMapOf<String, Any?>("videoId" to videoId)
        RetrofitClient.getInstance().invokePost(
            this,
            "api/shortVideo/addVideoPlayNum",
            map
        )
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<Any>) {
                }

                override fun onError(msg: String?, code: String?) {
                }
            })
    }

    /**
     * Shows a toast on success, but the blocked user's videos stay in the current list.
     */
    internal fun addBlock(userId: String?) {
        val map = mutableMapOf<String, Any?>("byUserId" to userId)
        RetrofitClient.getInstance().invokePost(
            this,
            "api/blacklist/add",
            map
        )
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, true, false) {
                override fun onSuccess(t: BaseResponse<Any>) {
                    showCenterToast("已加入黑名单")
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }
            })
    }

    /**
     * On success it broadcasts DeleteVideoEvent. This activity subscribes too
     * (onVideoDeleteMessage), so its own adapter removes the item through the same event as other
     * screens.
     */
    internal fun deleteVideo(videoId: String?) {
        val map = mutableMapOf<String, Any?>("videoId" to videoId)
        RetrofitClient.getInstance().invokePost(
            this,
            "api/shortVideo/deleteMyShortVideo",
            map
        )
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, true, false) {
                override fun onSuccess(t: BaseResponse<Any>) {
                    showCenterToast("删除成功")
                    EventBus.getDefault().post(DeleteVideoEvent(videoId))
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }
            })
    }

    internal fun reportVideo(videoId: String?, type: Int?) {
        val map = mutableMapOf<String, Any?>("shortVideoId" to videoId, "type" to type)
        RetrofitClient.getInstance().invokePost(
            this,
            "api/shortVideo/shortVideoReport",
            map
        )
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, true, false) {
                override fun onSuccess(t: BaseResponse<Any>) {
                    showCenterToast("举报成功")
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }
            })
    }

    private var mPreloadManager: PreloadManager? = null

    /**
     * Both finish calls run because either a refresh or a load-more may be in progress. A page
     * other than 1 is appended: with 10 items and 5 new ones, the insert is reported as range (10,
     * 5), and an empty page only shows a toast. Page 1 clears the list, and the pager is hidden if
     * nothing came back.
     */
    private fun addData(t: BaseResponse<List<VideoBean>>?) {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
        }
        if (mPage != 1) {
            if (t?.data == null || t.data?.size == 0) {
                showCenterToast("暂无更多视频")
            } else {
                val position = mVideoList.size
                t?.data?.let { mVideoList.addAll(it) }
                mVideoAdapter?.notifyItemRangeInserted(position, mVideoList.size - position)
            }
        } else {
            mVideoList.clear()
            if (t?.data == null || t.data?.size == 0) {
                vp2.visibility = View.GONE
                mVideoAdapter?.notifyDataSetChanged()
            } else {
                vp2.visibility = View.VISIBLE
                t?.data?.let { mVideoList.addAll(it) }
                mVideoAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The EventBus handlers run on the main thread, because they touch the adapter. Each forwards
     * an id and a new state so the adapter can update the matching items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConcernMessage(message: ConcernMessageEvent) {
        mVideoAdapter?.refreshConcern(message.uid, message.isFollow)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeMessage(message: LikeMessageEvent) {
        mVideoAdapter?.refreshLike(message.pid, message.isLike)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentMessage(message: CommentMessageEvent) {
        mVideoAdapter?.refreshComment(message.pid, message.isAdd)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoDeleteMessage(message: DeleteVideoEvent) {
        mVideoAdapter?.delete(message.videoId)
    }

    /**
     * On the first resume mCurPos is still -1, so initial playback comes from onPageSelected
     * instead. On later resumes startPlay sets the URL again on the released player.
     */
    override fun onResume() {
        super.onResume()
        if (mCurPos != -1) {
            startPlay(mCurPos);
        }
    }

    /**
     * The player is released whenever the activity leaves the foreground; onResume rebuilds
     * playback through startPlay.
     */
    override fun onPause() {
        super.onPause()
        mVideoView?.release()
    }

    override fun onStop() {
        super.onStop()
        mVideoView?.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        mVideoView?.release()
    }

    private val TAG = "VideoDetailActivity"
}
