/*
 * Runs the audience side of a live room: it plays the anchor's stream with TXLivePlayer and shows
 * chat, danmaku, likes, gifts, goods and a two-room PK layout. It talks to the server over HTTP
 * and over a WebSocket. initView builds the views and starts the socket client with this activity
 * as listener; onConnect then calls joinLiveRoom, and only its success starts playback, a 3-second
 * heartbeat and the fetches for anchor info, PK state, audience count and list, goods and pause
 * state. Socket callbacks feed chat entries through notifyMsg into a list trimmed near 1000 items,
 * and large gift effects through queueGift, which plays one gift at a time under the isPlaying
 * flag. PK views follow getLiveData's nowStatus and the PK socket callbacks, switching the video
 * between full screen and a 16:9 frame sized from half the screen width. onDestroy posts the room
 * exit, whose callbacks close and release the socket, and then stops the player, timers and
 * heartbeat.
 */
package com.tencent.live.ui.live

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.google.gson.Gson
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.live.R
import com.tencent.live.adapter.AudienceAvatarListAdapter
import com.tencent.live.adapter.PkAudienceListAdapter
import com.tencent.live.adapter.TCChatMsgListAdapter
import com.tencent.live.audience.TCFrequeControl
import com.tencent.live.bean.AudienceBean
import com.tencent.live.bean.AudienceNumBean
import com.tencent.live.bean.GiftBean
import com.tencent.live.bean.GoodsBean
import com.tencent.live.bean.MessageBean
import com.tencent.live.bean.PkBean
import com.tencent.live.bean.PkResultBean
import com.tencent.live.bean.PkTimeDataBean
import com.tencent.live.bean.RoomBean
import com.tencent.live.common.msg.TCChatEntity
import com.tencent.live.common.msg.TCSimpleUserInfo
import com.tencent.live.common.utils.GiftPlayUtil
import com.tencent.live.common.widget.HProgressBar
import com.tencent.live.common.widget.RoundRectLayout
import com.tencent.live.common.widget.TCInputTextMsgDialog
import com.tencent.live.common.widget.TCSwipeAnimationController
import com.tencent.live.common.widget.danmaku.TCDanmuMgr
import com.tencent.live.common.widget.like.TCHeartLayout
import com.tencent.live.common.widget.video.TCVideoViewMgr
import com.tencent.live.dialog.AnchorQuitDialog
import com.tencent.live.dialog.AudienceListBottomDialog
import com.tencent.live.dialog.GiftBottomDialog
import com.tencent.live.dialog.LiveErrorDialog
import com.tencent.live.playback.GiftPlayListener
import com.tencent.live.socket.SocketMessageListener
import com.tencent.live.socket.WebSocketClient
import com.tencent.live.socket.bean.AnchorInfo
import com.tencent.live.socket.bean.AnchorPauseBean
import com.tencent.live.socket.bean.ChatUserInfo
import com.tencent.live.socket.bean.CloseRoomBean
import com.tencent.live.socket.bean.CommonGroupMessage
import com.tencent.live.weight.gift.CustormAnim
import com.tencent.live.weight.gift.GiftControl
import com.tencent.live.weight.gift.GiftModel
import com.tencent.rtmp.ITXLivePlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXLivePlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import com.v.common.CommonApplication
import com.v.common.data.Constants
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.data.bean.LiveShareBean
import com.v.common.data.bean.StatusBean
import com.v.common.data.event.ConcernMessageEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.dialog.CommonBottomDialog
import com.v.common.ui.dialog.ShareAndCopyDialog
import com.v.common.util.DensityUtils
import com.v.common.util.LogUtils
import com.v.common.util.RouteUtil
import com.v.common.util.Router
import com.v.common.util.StatusBarUtil
import com.v.common.util.loadHeadImg
import com.v.common.util.loadNormalImg
import com.v.common.util.loadVague
import com.v.common.util.showCenterToast
import com.v.common.util.showCenterToastLong
import com.v.common.weight.atfriend.FriendBean

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.net.URL
import java.util.LinkedList
import java.util.Locale
import java.util.Queue
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import master.flame.danmaku.controller.IDanmakuView

import org.greenrobot.eventbus.EventBus

/**
 * Module:   TCAudienceActivity
 *
 *
 *
 * Function: 观众界面
 *
 */
class TCAudienceActivity : BaseActivity(), SocketMessageListener, View.OnClickListener,
    TCInputTextMsgDialog.OnTextSendListener, GiftBottomDialog.OnGiftSendListener {
    /**
     * Main-thread handler; both notifyMsg overloads post through it, so the chat list and
     * notifyDataSetChanged are touched on the UI thread whatever thread the socket callback runs
     * on.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Shared client from WebSocketClient.getInstance(); it is closed and released only in
     * exitLiveRoom's callbacks.
     */
    protected var mSocketClient: WebSocketClient? = null
    private var mVideoViewMgr: TCVideoViewMgr? = null
    private var mTXCloudVideoView: TXCloudVideoView? = null
    /**
     * Backing list of the chat adapter, shared by reference. It is changed inside mHandler
     * runnables and cleared in exitOneRoom's success, and it is trimmed to 900 entries once it
     * grows past 1000.
     */
    private val mArrayListChatEntity = ArrayList<TCChatEntity>()
    private var mChatMsgListAdapter: TCChatMsgListAdapter? = null
    private var mDanmuMgr: TCDanmuMgr? = null
    private var mTCSwipeAnimationController: TCSwipeAnimationController? = null
    /**
     * Replaced on every startPlay after the previous instance is stopped, so only the newest
     * player renders into mTXCloudVideoView.
     */
    private var mLivePlayer: TXLivePlayer? = null
    private var mDanmuView: IDanmakuView? = null
    private var mControlLayer: RelativeLayout? = null
    private var mLayoutControllLayer: RelativeLayout? = null
    private var mHeartLayout: TCHeartLayout? = null
    private var mEmptyView: View? = null
    var mTvPusherName: TextView? = null
    var mTvFollow: TextView? = null
    var mTvVnumber: TextView? = null
    private var mTvDiamonds: TextView? = null
    private var mTvIntegral: TextView? = null
    private var mInputTextMsgDialog: TCInputTextMsgDialog? = null
    /**
     * Created lazily in addPraise; it decides whether a like message is sent at all.
     */
    private var mLikeFrequeControl: TCFrequeControl? = null
    private var mMemberCount: TextView? = null
    private var mIvPkTime: ImageView? = null
    var mTvPkTime: TextView? = null
    private var mIvPkLeft: ImageView? = null
    private var mIvPkRight: ImageView? = null
    private var mGoodsImage: ImageView? = null
    private var mGoodsLayout: RoundRectLayout? = null
    private var mTvGoodsTitle: TextView? = null
    private var mTvGoodsPrice: TextView? = null
    private var mTvGiftValue: TextView? = null
    private var mTvOtherGiftValue: TextView? = null
    /**
     * PK countdown. It is cancelled before each new PK state is shown, when the PK closes and in
     * onDestroy, so through this field at most one countdown runs.
     */
    var timer: CountDownTimer? = null
    private var mUserAvatarList: RecyclerView? = null
    var mAvatarListAdapter: AudienceAvatarListAdapter? = null
    /**
     * Room being watched. initData reads it from the intent, and exitOneRoom replaces it when
     * switching to the other PK anchor. Its roomId keys every HTTP request and filters
     * room-specific socket events.
     */
    var mLiveBean: RoomBean? = null
    private var mListViewMsg: android.widget.ListView? = null
    /**
     * Set once at the end of initView to the wall-clock time in milliseconds.
     */
    private var mStartPlayPts: Long = 0
    private var mHeartCount: Long = 0
    /**
     * Local online count. Join and leave socket events bump it, and getAudienceNum overwrites it
     * with the server value.
     */
    private var mCurrentAudienceCount: Long = 0
    var mIvAvatar: ImageView? = null
    private var mSvgImageView: SVGAImageView? = null
    private var mGifImageView: ImageView? = null
    /**
     * showNoticeToast uses this toast and mNoticeTimer to keep a notice on screen; both are null
     * while no notice is shown.
     */
    private var mNoticeToast: Toast? = null
    private var mNoticeTimer: Timer? = null
    /**
     * Set only when joinLiveRoom succeeds. It decides whether onConnect joins or only restarts
     * heartbeat and playback, and whether onDisConnect shows an error dialog.
     */
    private var isJoinRoom = false
    /**
     * True from onPause until the next onResume. It makes onResume resume the player and makes
     * onConnect skip rebuilding it.
     */
    private var mPaused = false
    private var mPlaying = false
    var mRvLeftAudience: RecyclerView? = null
    var mRvRightAudience: RecyclerView? = null
    private var mPkLeftAudienceAdapter: PkAudienceListAdapter? = null
    private var mPkRightAudienceAdapter: PkAudienceListAdapter? = null
    var mPkTimeLayout: LinearLayout? = null
    var mPkResultLayout: LinearLayout? = null
    var mPkProgressLayout: RelativeLayout? = null
    protected var mTvAgainPk: TextView? = null
    protected var mPKLayout: View? = null
    private var mPkProgressBar: HProgressBar? = null
    private var mOtherAnchorHeader: ImageView? = null
    private var mOtherAnchorNickName: TextView? = null
    private var ll_gift_group: LinearLayout? = null
    private var mGiftBottomDialog: GiftBottomDialog? = null
    private var giftControl: GiftControl? = null
    private var mPusherAvatar: String? = null

    /**
     * Heartbeat interval subscription. It is disposed before each restart, on a disconnect after
     * joining and in onDestroy.
     */
    protected var mDisposable: Disposable? = null

    /* 待播放的大礼物队列 */
    var queueGift: Queue<GiftBean> = LinkedList()
    /**
     * True while a large gift animation is on screen. showSendGift starts playback only when it is
     * false, and each end path clears it before pulling the next queued gift.
     */
    private var isPlaying = false
    /**
     * Consecutive heartbeat failures. heart increments it on error and clears it on success, and
     * sendHeartbeat's ticks send nothing once it reaches MAX_NUM.
     */
    private var connectNum //心跳连续失败次数
            = 0
    /**
     * PK status codes compared with PkTimeDataBean.nowStatus; showView maps 1, 2 and 3 to the
     * in-PK, punishment and ended layouts, and getLiveData only calls showView for those three.
     */
    private val STATE_PK_ING = "1"
    private val STATE_PK_PUNISH = "2"
    private val STATE_PK_END = "3"
    private val STATE_PK_NORMAL = "4"
    /**
     * Failure limit for connectNum. After 5 failed heartbeats in a row, the interval keeps ticking
     * but issues no request until sendHeartbeat resets the count.
     */
    private val MAX_NUM = 5
    override val layoutId: Int = R.layout.activity_audience
    override val translucentStatus: Boolean = true
    override val darkMode: Boolean = false

    /**
     * initData must run first, because the blurred background below reads mLiveBean.coverUrl. The
     * root touch listener forwards events to the swipe controller, which animates the control
     * layer; that controller is assigned a few lines later, before any touch can arrive. The
     * method ends by binding the socket client, whose connect callback starts the actual room
     * join.
     */
    override fun initView() {
        initData()
        val audience_play_root =
            findViewById<RelativeLayout>(R.id.audience_play_root)
        audience_play_root.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return mTCSwipeAnimationController!!.processEvent(event)
            }
        })

        mControlLayer = findViewById(R.id.anchor_rl_controllLayer)
        mTCSwipeAnimationController = TCSwipeAnimationController(this)
        mTCSwipeAnimationController!!.setAnimationView(mControlLayer)

        mTXCloudVideoView = findViewById(R.id.anchor_video_view)
        mRvLeftAudience = findViewById(R.id.rv_left_audience)
        mRvRightAudience = findViewById(R.id.rv_right_audience)
        mListViewMsg = findViewById(R.id.im_msg_listview)
        mListViewMsg?.setVisibility(android.view.View.VISIBLE)
        mHeartLayout = findViewById(R.id.heart_layout)
        mTvPusherName = findViewById(R.id.tv_push_name)
        mTvFollow = findViewById(R.id.tv_follow)
        mTvVnumber = findViewById(R.id.tv_v)
        mTvDiamonds = findViewById(R.id.tv_diamonds)
        mTvIntegral = findViewById(R.id.tv_integral)
        mUserAvatarList = findViewById(R.id.anchor_rv_avatar)
        mMemberCount = findViewById(R.id.tv_online_number)
        mSvgImageView = findViewById(R.id.svg_view)
        mGifImageView = findViewById(R.id.iv_gif)
        mGoodsImage = findViewById(R.id.iv_goods)
        mTvGoodsTitle = findViewById(R.id.tv_goods_title)
        mTvGoodsPrice = findViewById(R.id.tv_price)
        mGoodsLayout = findViewById(R.id.lay_goods)
        mIvPkTime = findViewById(R.id.iv_show_pk_time)
        mTvPkTime = findViewById(R.id.tv_pk_time)
        mIvPkLeft = findViewById(R.id.iv_pk_result_left)
        mIvPkRight = findViewById(R.id.iv_pk_result_right)
        mTvAgainPk = findViewById(R.id.tv_again_pk)
        mPKLayout = findViewById(R.id.layout_pk)
        mPkTimeLayout = findViewById(R.id.lay_pk_time)
        mPkResultLayout = findViewById(R.id.lay_pk_result)
        mPkProgressLayout = findViewById(R.id.lay_progress)
        mPkProgressBar = findViewById(R.id.progress_bar)
        mOtherAnchorHeader = findViewById(R.id.iv_other_anchor)
        mOtherAnchorNickName = findViewById(R.id.tv_other_anchor_name)
        mTvGiftValue = findViewById(R.id.tv_gift_value)
        mTvOtherGiftValue = findViewById(R.id.tv_other_gift_value)
        mEmptyView = findViewById(R.id.view_empty)
        mUserAvatarList?.setVisibility(android.view.View.VISIBLE)

        // The left PK audience row runs left to right. The right row below uses reverseLayout, so
        // its first item sits at the far right, mirroring the left side.
        var linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager?.orientation = LinearLayoutManager.HORIZONTAL
        mRvLeftAudience?.layoutManager = linearLayoutManager

        linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager?.orientation = LinearLayoutManager.HORIZONTAL
        linearLayoutManager?.reverseLayout = true
        mRvRightAudience?.layoutManager = linearLayoutManager

        mPkLeftAudienceAdapter = PkAudienceListAdapter()
        mPkRightAudienceAdapter = PkAudienceListAdapter()

        mRvLeftAudience?.adapter = mPkLeftAudienceAdapter
        mRvRightAudience?.adapter = mPkRightAudienceAdapter
        val mAudienceBackground = findViewById<ImageView>(R.id.audience_background)
        // Blurred cover shown behind the video until the player reports PLAY_EVT_PLAY_BEGIN.
        loadVague(this, mAudienceBackground, mLiveBean?.coverUrl)
        mAvatarListAdapter = AudienceAvatarListAdapter()
        // Avatar taps go to AudienceItemClickListener, which gets this activity.
        mAvatarListAdapter!!.setOnItemClickListener(AudienceItemClickListener(this))
        mUserAvatarList?.adapter = mAvatarListAdapter
        linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mUserAvatarList?.layoutManager = linearLayoutManager
        mInputTextMsgDialog = TCInputTextMsgDialog(this, R.style.InputDialog)
        mInputTextMsgDialog!!.setmOnTextSendListener(this)
        mMemberCount?.setOnClickListener(this)
        mIvAvatar = findViewById(R.id.anchor_iv_head_icon)

        // The adapter holds mArrayListChatEntity itself, so notifyMsg only has to change the list
        // and call notifyDataSetChanged.
        mChatMsgListAdapter = TCChatMsgListAdapter(this, mListViewMsg, mArrayListChatEntity)
        mChatMsgListAdapter!!.setClickListener(ChatMsgClickListener(this))
        mListViewMsg?.adapter = mChatMsgListAdapter

        // The cast requires the danmaku view id to be an IDanmakuView; TCDanmuMgr draws into it
        // and is paused, resumed and destroyed with the activity.
        mDanmuView = findViewById<View>(R.id.anchor_danmaku_view) as IDanmakuView
        mDanmuView?.setVisibility(android.view.View.VISIBLE)
        mDanmuMgr = TCDanmuMgr(this)
        mDanmuMgr?.setDanmakuView(mDanmuView)
        //底部显示礼物feed流动画的layout
        ll_gift_group = findViewById(R.id.ll_gift_group)

        mStartPlayPts = System.currentTimeMillis()

        setTheme(R.style.BeautyTheme)
        // The socket client receives this activity as its SocketMessageListener. Its onConnect
        // callback starts joinLiveRoom, so no room is joined before this call.
        mSocketClient = WebSocketClient.getInstance()
        mSocketClient?.init(this)
        // Turns the screen on and keeps it on while the activity's window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        mLayoutControllLayer= findViewById(R.id.anchor_rl_controllLayer)
        // Pads the control layer by the status bar height, because the activity declares a
        // translucent status bar.
        mLayoutControllLayer?.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)

        mVideoViewMgr = TCVideoViewMgr(this, null)
        giftControl = GiftControl(this)
        // Small-gift feed drawn into ll_gift_group with a count of 3 and CustormAnim;
        // showSmallGift loads models into it.
        giftControl?.setGiftLayout(ll_gift_group, 3)
                ?.setHideMode(false)?.setCustormAnim(CustormAnim())
    }

    /**
     * Casts the serializable extra "roomBean" directly. A missing extra or one of another type
     * makes the cast throw, so every caller starting this screen must pass a RoomBean.
     */
    private fun initData() {
        mLiveBean = intent.getSerializableExtra("roomBean") as RoomBean
    }

    /**
     * Ignores the requested value and always passes portrait to the superclass.
     */
    override fun setRequestedOrientation(requestedOrientation: Int) {
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    /**
     * Resumes the player only after a real onPause. On the first resume there is no player yet,
     * because joinLiveRoom starts it later.
     */
    override fun onResume() {
        super.onResume()
        mDanmuMgr?.resume()
        if (mPaused) {
            mLivePlayer?.resume()
            mTXCloudVideoView?.onResume()
        }
        mPaused = false
    }

    /**
     * Pauses danmaku, player and video view, and records mPaused so onResume and onConnect know
     * playback was suspended.
     */
    override fun onPause() {
        super.onPause()
        LogUtils.e("执行onPause")
        mDanmuMgr?.pause()
        mLivePlayer?.pause()
        mTXCloudVideoView?.onPause()
        mPaused = true
    }

    override fun onStop() {
        super.onStop()
        LogUtils.e("执行onStop")
    }

    /**
     * The exit request is posted first, and its callbacks close and release the socket. After
     * that, danmaku, the video view manager, the player, the video view, the heartbeat, the PK
     * countdown and the notice toast are released.
     */
    override fun onDestroy() {
        exitLiveRoom()
        if (mDanmuMgr != null) {
            mDanmuMgr!!.destroy()
            mDanmuMgr = null
        }
        if (mVideoViewMgr != null) mVideoViewMgr!!.recycleVideoView()
        mVideoViewMgr = null
        mLivePlayer?.stopPlay(true)
        mTXCloudVideoView?.onDestroy()
        mDisposable?.dispose()
        timer?.cancel()
        hideNoticeToast()
        super.onDestroy()
    }

    /**
     * Stops and drops any earlier player, then builds a new one in fill-screen mode. It attaches
     * the new player to the video view and plays the room's own playUrl. It runs on join and on
     * reconnect while not paused.
     */
    private fun startPlay() {
        mLivePlayer?.stopPlay(true)
        mLivePlayer = TXLivePlayer(this)
        mLivePlayer?.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN)
        mLivePlayer?.setPlayListener(object : ITXLivePlayListener {
            override fun onPlayEvent(event: Int, param: Bundle?) {
                LogUtils.e("当前播放器状态："+event)
                // First frame arrived: the blurred cover is hidden for good.
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    val mAudienceBackground =
                        findViewById<ImageView>(R.id.audience_background)
                    mAudienceBackground.visibility = View.GONE
                } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                    showCenterToastLong("暂无信号")
                } else if (event == TXLiveConstants.PLAY_EVT_CHANGE_RESOLUTION) {
                    // EVT_PARAM1 and EVT_PARAM2 carry the new video width and height. If either is
                    // missing it becomes 0, and the render mode stays unchanged.
                    val width = param?.getInt(TXLiveConstants.EVT_PARAM1, 0) ?: 0
                    val height = param?.getInt(TXLiveConstants.EVT_PARAM2, 0) ?: 0
                    if (width > 0 && height > 0) {
                        // A height-to-width ratio above 1.3 counts as portrait and fills the
                        // screen; anything else is fitted whole. For example, 720x1280 gives 1.78
                        // and fills, while 1280x720 gives 0.56 and adjusts to the resolution.
                        if (height.toFloat()/width > 1.3f)
                        //竖屏视频
                            mLivePlayer?.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN)
                        else
                        //横屏视频
                            mLivePlayer?.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION)
                    }
                }
            }

            override fun onNetStatus(status: Bundle?) {

            }
        })
        mLivePlayer?.setPlayerView(mTXCloudVideoView)
        // Playback starts only when the room bean has a playUrl, but mPlaying is set either way.
        mLiveBean?.playUrl?.let { statLivePlay(it) }
        mPlaying = true
    }

    /**
     * Plays a URL on the current player with the type from getPlayType. The PK views call it to
     * switch streams without building a new player.
     */
    private fun statLivePlay(playUrl: String) {
        val playType = getPlayType(playUrl)
        mLivePlayer?.startPlay(playUrl, playType)
    }


    /*
     * 通知观众加入直播了
     * 通知1
     */
    fun handleAudienceJoinMsg(userInfo: AudienceBean?) {
        // The local increment updates the count at once; getAudienceList then refreshes the avatar
        // strip from the server.
        mCurrentAudienceCount++
        mMemberCount?.setText(String.format(Locale.CHINA, "%d", mCurrentAudienceCount))
        val msg = TCChatEntity()
        msg.senderName = userInfo?.name + "："
        msg.content = "来了"
        // The type codes used in this class are 0 for text, 1 for join and like notices, 4 for
        // system notices and 5 for gifts; TCChatMsgListAdapter decides how each one looks.
        msg.type = 1
        msg.sendId = userInfo?.userId
        Log.e("test", "发送人的昵称：" + userInfo?.name)
        notifyMsg(msg)
        getAudienceList()
    }

    /*
     * 通知观众退出直播了
     * 通知2
     */
    fun handleAudienceQuitMsg() {
        // The count never drops below zero; extra leave events are only logged.
        if (mCurrentAudienceCount > 0) {
            mCurrentAudienceCount--
        } else {
            Log.d(TAG, "接受多次退出请求，目前人数为负数")
        }
        mMemberCount?.setText(String.format(Locale.CHINA, "%d", mCurrentAudienceCount))
        getAudienceList()
    }

    /*
     * 通知点赞了
     */
    fun handlePraiseMsg(userInfo: ChatUserInfo) {
        val msg = TCChatEntity()
        msg.senderName = "通知"
        msg.content = userInfo.name + "点了个赞"
        // Each like adds a heart animation and a chat notice, and mHeartCount counts likes
        // received in this session.
        mHeartLayout?.addFavor()
        mHeartCount++
        msg.type = 1
        notifyMsg(msg)
    }

    /*
     * 通知发送弹幕了
     */
    fun handleDanmuMsg(userInfo: ChatUserInfo, text: String?) {
        // A danmaku message also lands in the chat list before it goes on the overlay.
        handleTextMsg(userInfo, text)
        mDanmuMgr?.addDanmu(userInfo.headUrl, userInfo.name, text)
    }

    /*
     * 通知发来消息了
     */
    fun handleTextMsg(userInfo: ChatUserInfo, text: String?) {
        val msg = TCChatEntity()
        msg.senderName = userInfo.name + "："
        msg.content = text
        msg.sendId = userInfo.userId
        msg.type = 0
        notifyMsg(msg)
    }

    /*
     * PK信息
     */
    private fun handlePkMsg(pkBean: PkBean?) {
        // Null beans are ignored. If this room started the PK, the begin side is drawn on the
        // left; otherwise begin and end are swapped, so the watched room always appears on the
        // left.
        if (pkBean != null) {
            if (mLiveBean?.roomId == pkBean.beginRoomId) {
                showPkInfo(
                    pkBean.beginGiftValue,
                    pkBean.endGiftValue,
                    pkBean.beginMaps,
                    pkBean.endMaps
                )
            } else {
                showPkInfo(
                    pkBean.endGiftValue,
                    pkBean.beginGiftValue,
                    pkBean.endMaps,
                    pkBean.beginMaps
                )
            }
        }
    }

    fun showPkInfo(
        beginGiftValue: String?, endGiftValue: String?,
        beginMaps: List<TCSimpleUserInfo>?, endMaps: List<TCSimpleUserInfo>?
    ) {
        // Both totals are shown as received, and the bar shows the left side's share. For example,
        // "30" and "70" give 30 of 100, and "0" and "0" give 50. Both strings must parse as
        // numbers, or toFloat throws. A null or empty value skips the bar update.
        mTvGiftValue?.setText(beginGiftValue)
        mTvOtherGiftValue?.setText(endGiftValue)
        if (!beginGiftValue.isNullOrEmpty() && !endGiftValue.isNullOrEmpty()) {
            val max = beginGiftValue.toFloat() + endGiftValue.toFloat()
            val progress: Float = if (max == 0f) 50f else ((beginGiftValue.toFloat() / max) * 100)
            mPkProgressBar?.setProgress(progress.toInt())
        }

        // Lists are handed to the adapters as given, null included.
        mPkLeftAudienceAdapter?.setList(beginMaps)
        mPkRightAudienceAdapter?.setList(endMaps)
    }

    /**
     * 进入后展示pk信息
     */
    fun showView(timeBean: PkTimeDataBean) {
        // Builds the PK screen from a server snapshot: the opponent's avatar and name, the layout
        // chosen by nowStatus, then gift totals and result icons from winLoseData. A status
        // outside 1 to 3 picks no layout, but the totals and icons are still updated.
        LogUtils.e("展示pk数据")
        mOtherAnchorHeader?.let {
            loadHeadImg(this,it,timeBean.byAnchorInfo?.headUrl)
        }
        // Tapping the opponent's avatar leaves this room and joins the opponent's through
        // exitOneRoom, staying in this activity.
        mOtherAnchorHeader?.setOnClickListener {
            exitOneRoom(
                timeBean.byAnchorInfo?.roomId,
                timeBean.playUrl,
                timeBean.byAnchorInfo?.userId
            )
        }
        mOtherAnchorNickName?.setText(timeBean.byAnchorInfo?.name)

        when (timeBean.nowStatus) {
            STATE_PK_ING -> showInPkView(timeBean)
            STATE_PK_PUNISH ->  showInPunish(timeBean)
            STATE_PK_END ->  showInEnd(timeBean)
        }

        //需要获取到开始状态时的相关信息
        handlePkMsg(timeBean.winLoseData)
        // Result icons are computed from this room's id against the snapshot's winning and losing
        // room ids.
        handlePkEndMsg(mLiveBean?.roomId,timeBean.winLoseData?.winRoom,timeBean.winLoseData?.loseRoom,timeBean.winLoseData?.status)

    }

    /**
     * 观众自行跳转到其余房间
     */
    fun Activity.startOtherLiveRoom(roomId: String?, userId: String?, playUrl: String?) {
        // Builds a RoomBean from the arguments, opens a fresh audience screen for it and finishes
        // the receiving activity.
        val b = Bundle()
        b.putSerializable(
            "roomBean",
            RoomBean(
                roomId = roomId,
                playUrl = playUrl,
                anchorId = userId
            )
        )
        Router.forward(this, TCAudienceActivity::class.java, data = b)
        this.finish()
    }
    /**
     * 展示PK 开始之后的场景
     */
    private fun showInPkView(timeBean: PkTimeDataBean) {
        // Switches to the PK frame and plays the PK stream. It shows timer, progress bar, totals
        // and both audience rows, hides the result and again-PK views, and restarts the countdown
        // from surplusTime.
        showPkVideoView()
        timeBean.playUrl?.let { statLivePlay(it) }
        mPKLayout?.setVisibility(android.view.View.VISIBLE)
        mPkTimeLayout?.setVisibility(android.view.View.VISIBLE)
        mIvPkTime?.setVisibility(android.view.View.VISIBLE)
        mPkResultLayout?.setVisibility(android.view.View.GONE)
        mPkProgressLayout?.setVisibility(android.view.View.VISIBLE)
        mPkProgressBar?.setVisibility(android.view.View.VISIBLE)
        mTvAgainPk?.setVisibility(android.view.View.GONE)
        mTvGiftValue?.setVisibility(android.view.View.VISIBLE)
        mTvOtherGiftValue?.setVisibility(android.view.View.VISIBLE)
        mRvLeftAudience?.setVisibility(android.view.View.VISIBLE)
        mRvRightAudience?.setVisibility(android.view.View.VISIBLE)
        timer?.cancel()
        // surplusTime is taken as seconds. If it is null, no countdown runs, since the previous
        // one was just cancelled.
        timeBean.surplusTime?.let { time(it.toLong(),timeBean.nowStatus) }

    }

    /**
     * 展示PK结束时的惩罚
     */
    private fun showInPunish(timeBean: PkTimeDataBean) {
        // Same as the in-PK view, except the timer icon is hidden and the result layout shown, so
        // the restarted countdown covers the punishment phase.
        showPkVideoView()
        timeBean.playUrl?.let { statLivePlay(it) }
        mPKLayout?.setVisibility(android.view.View.VISIBLE)
        mPkTimeLayout?.setVisibility(android.view.View.VISIBLE)
        mTvGiftValue?.setVisibility(android.view.View.VISIBLE)
        mTvOtherGiftValue?.setVisibility(android.view.View.VISIBLE)
        mIvPkTime?.setVisibility(android.view.View.GONE)
        mPkResultLayout?.setVisibility(android.view.View.VISIBLE)
        mPkProgressLayout?.setVisibility(android.view.View.VISIBLE)
        mPkProgressBar?.setVisibility(android.view.View.VISIBLE)
        mTvAgainPk?.setVisibility(android.view.View.GONE)
        mRvLeftAudience?.setVisibility(android.view.View.VISIBLE)
        mRvRightAudience?.setVisibility(android.view.View.VISIBLE)
        timer?.cancel()
        timeBean.surplusTime?.let { time(it.toLong(),timeBean.nowStatus) }
    }


    /**
     * 展示PK结束后的场景
     */
    private fun showInEnd(timeBean: PkTimeDataBean) {
        // The ended state keeps the PK stream in the PK frame but hides every PK indicator. It
        // clears both audience rows and stops the countdown without starting a new one.
        showPkVideoView()
        timeBean.playUrl?.let { statLivePlay(it) }
        mPKLayout?.setVisibility(android.view.View.VISIBLE)
        mPkTimeLayout?.setVisibility(android.view.View.GONE)
        mPkResultLayout?.setVisibility(android.view.View.GONE)
        mPkProgressLayout?.setVisibility(android.view.View.GONE)
        mPkProgressBar?.setVisibility(android.view.View.GONE)
        mTvGiftValue?.setVisibility(android.view.View.GONE)
        mTvOtherGiftValue?.setVisibility(android.view.View.GONE)
        mRvLeftAudience?.setVisibility(android.view.View.GONE)
        mRvRightAudience?.setVisibility(android.view.View.GONE)
        mPkLeftAudienceAdapter?.setList(null)
        mPkRightAudienceAdapter?.setList(null)
        mTvAgainPk?.setVisibility(android.view.View.GONE)
        timer?.cancel()
    }

    /*
     * PK 结束
     */
    fun handlePkEndMsg(roomId: String?, winRoom: String?, loseRoom: String?, status: String?) {
        // For status "1", the left icon shows a win when this room won and a loss when it lost; if
        // neither room id matches, both icons are hidden. Status "0" shows a draw on both sides.
        // Any other value, null included, hides both icons.
        if (status == "1") {
            if (roomId == winRoom) {
                mIvPkLeft?.setVisibility(android.view.View.VISIBLE)
                mIvPkRight?.setVisibility(android.view.View.VISIBLE)
                mIvPkLeft?.setImageResource(R.mipmap.ic_pk_win)
                mIvPkRight?.setImageResource(R.mipmap.ic_pk_lose)
            } else if (roomId == loseRoom) {
                mIvPkLeft?.setVisibility(android.view.View.VISIBLE)
                mIvPkRight?.setVisibility(android.view.View.VISIBLE)
                mIvPkLeft?.setImageResource(R.mipmap.ic_pk_lose)
                mIvPkRight?.setImageResource(R.mipmap.ic_pk_win)
            } else {
                mIvPkLeft?.setVisibility(android.view.View.GONE)
                mIvPkRight?.setVisibility(android.view.View.GONE)
            }
        } else if (status == "0") {
            mIvPkLeft?.setVisibility(android.view.View.VISIBLE)
            mIvPkRight?.setVisibility(android.view.View.VISIBLE)
            mIvPkLeft?.setImageResource(R.mipmap.ic_pk_a_draw)
            mIvPkRight?.setImageResource(R.mipmap.ic_pk_a_draw)
        } else {
            mIvPkLeft?.setVisibility(android.view.View.GONE)
            mIvPkRight?.setVisibility(android.view.View.GONE)
        }
    }

    /**
     * PK 时间到，退出pk
     */
    private fun handleQuitPK() {
        // Runs when the PK closes: it stops the countdown, hides the PK layout and returns to
        // full-size video on the room's own stream.
        timer?.cancel()
        mPKLayout?.setVisibility(android.view.View.GONE)
        showNormalVideoView()
    }

    /**
     * 与我pk，展示1：1 的窗体
     */
    private fun showPkVideoView() {
        // The height comes from half the screen width at 16:9, while the width stays MATCH_PARENT.
        // For example, a 1080 px screen gives a height of 540 * 16 / 9 = 960. The empty
        // placeholder view gets the same height value.
        LogUtils.e("展示pk中的视图")
        var mLayoutParams = mTXCloudVideoView?.getLayoutParams()
        mLayoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        val screenWidth: Float = ScreenUtils.getScreenWidth().toFloat()
        val width = screenWidth / 2
        val height = width * 16 / 9
        mLayoutParams?.height = height.toInt()
        mTXCloudVideoView?.setLayoutParams(mLayoutParams)

        var mLayoutParamsEmpty = mEmptyView?.getLayoutParams()
        mLayoutParamsEmpty?.height = height.toInt()


        // Copying into new RelativeLayout params keeps the width and height just set and adds a
        // 126dp top margin; showNormalVideoView uses the same pattern to reset the margin to 0.
        var marginLayoutParams =
            RelativeLayout.LayoutParams(mTXCloudVideoView?.getLayoutParams())
        var margin = DensityUtils.getDip2px(126)
        marginLayoutParams.setMargins(0, margin, 0, 0)
        mTXCloudVideoView?.setLayoutParams(marginLayoutParams)

        mLayoutParams = mPKLayout?.getLayoutParams()
        // The PK overlay's top margin is the video's 126dp minus the status bar height. The cast
        // requires mPKLayout's params to be RelativeLayout.LayoutParams.
        margin =
            DensityUtils.getDip2px(126) - StatusBarUtil.getStatusBarHeight(this)
        (mLayoutParams as RelativeLayout.LayoutParams).setMargins(
            0,
            margin,
            0,
            0
        )
        // Fill-screen render mode is set on the video view itself as well as on the player.
        mTXCloudVideoView?.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN)
    }

    /**
     * 我从pk页面退出，展示普通的视频窗体
     */
    private fun showNormalVideoView() {
        // Restores full-size video with no margin and switches back to this room's own playUrl on
        // the current player.
        val mLayoutParams = mTXCloudVideoView?.getLayoutParams()
        mLayoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        mLayoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        mTXCloudVideoView?.setLayoutParams(mLayoutParams)
        val marginLayoutParams =
            RelativeLayout.LayoutParams(mTXCloudVideoView?.getLayoutParams())
        marginLayoutParams.setMargins(0, 0, 0, 0)
        mTXCloudVideoView?.setLayoutParams(marginLayoutParams)

        mLiveBean?.playUrl?.let { statLivePlay(it) }
    }

    /**
     * Turns the seconds value into l * 1000 ms with a 1000 ms tick; for l = 90 that is 90000 ms
     * and 90 ticks. The status is passed through to PkCountDownTimer. The new timer overwrites the
     * field, so callers cancel the old one first.
     */
    private fun time(l: Long,  status: String?) {
        timer = PkCountDownTimer(this,status, l, l * 1000, 1000)
        timer?.let { it.start() }
    }

    /**
     * Appends on the main thread. Once the list has more than 1000 entries, the oldest are dropped
     * until 900 remain, and then the new one is added; for example, 1001 entries become 900 and
     * then 901.
     */
    private fun notifyMsg(entity: TCChatEntity) {
        mHandler.post(object : Runnable {
            override fun run() {
                if (mArrayListChatEntity.size > 1000) {
                    while (mArrayListChatEntity.size > 1000 - 100) {
                        mArrayListChatEntity.removeAt(0)
                    }
                }
                mArrayListChatEntity.add(entity)
                mChatMsgListAdapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * Applies the same trim as the append version, then inserts at the given index. Because
     * trimming runs first, the index must fit the trimmed size; notifyEnterRoomMsg passes 0, which
     * always fits.
     */
    private fun notifyMsg(
        position: Int,
        entity: TCChatEntity
    ) {
        mHandler.post(object : Runnable {
            override fun run() {
                if (mArrayListChatEntity.size > 1000) {
                    while (mArrayListChatEntity.size > 1000 - 100) {
                        mArrayListChatEntity.removeAt(0)
                    }
                }
                mArrayListChatEntity.add(position, entity)
                mChatMsgListAdapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * Puts a system notice (type 4) with the enter-room text at the top of the chat.
     */
    private fun notifyEnterRoomMsg() {
        val msg = TCChatEntity()
        msg.senderName = ""
        msg.content = resources.getString(R.string.enter_room_msg)
        msg.type = 4
        notifyMsg(0, msg)
    }

    /*
     * view点击事件
     */
    override fun onClick(v: View) {
        // The like button goes through the server first, and addPraise broadcasts the like only
        // after roomLike succeeds. Back only finishes the activity; the exit request is sent from
        // onDestroy.
        when (v.id) {
            R.id.btn_back -> finish()
            R.id.btn_like -> {
                roomLike(mLiveBean?.roomId)
            }
            R.id.btn_message_input -> {
                showInputMsgDialog()
            }
            R.id.btn_more -> {
                showSettingDialog()
            }
            R.id.btn_gift -> {
                // Each click creates a new gift dialog bound to the current room, which reports
                // back through onGiftSend.
                mGiftBottomDialog = GiftBottomDialog.newInstance(this,mLiveBean?.roomId)
                mGiftBottomDialog?.setOnGiftSendListener(this)
                mGiftBottomDialog?.show(supportFragmentManager)
            }
            R.id.tv_online_number -> {
                val audienceListDialog = AudienceListBottomDialog.newInstance(mLiveBean?.roomId)
                // Picking a user in the audience list opens the input dialog with that user set as
                // the @ target and closes the list.
                audienceListDialog.setOnAtListener {
                    showInputMsgDialog(it)
                    audienceListDialog.dismiss()
                }
                audienceListDialog.show(supportFragmentManager, null)
            }
        }
    }

    /**
     * Sends the like as a praise command through sendChatMsg. The frequency control is created
     * once with init(2, 1), and a like goes out only when canTrigger returns true; otherwise it is
     * dropped without notice.
     */
    private fun addPraise() {
        if (mLikeFrequeControl == null) {
            mLikeFrequeControl = TCFrequeControl()
            mLikeFrequeControl?.init(2, 1)
        }
        if (mLikeFrequeControl?.canTrigger() == true) {
            val userInfo = UserProfileData.getUserInfo()
            val message = CommonGroupMessage(
                Constants.IMCMD_PRAISE.toString(),
                "", userInfo?.name, userInfo?.headUrl, userInfo?.id, mLiveBean?.roomId
            )
            sendChatMsg(Gson().toJson(message))
        }
    }

    /*
     * 根据播放地址判断播放类型
     */
    protected fun getPlayType(playUrl: String): Int {
        // An rtmp URL gives RTMP. An http or https URL containing .flv gives FLV, and that check
        // comes before the .m3u8 one, so a URL with both is FLV. An http or https URL with .m3u8
        // gives HLS. Anything else stays 0.
        var type = 0
        if (playUrl.startsWith("rtmp://")) {
            type = TXLivePlayer.PLAY_TYPE_LIVE_RTMP
        } else if ((playUrl.startsWith("http://") || playUrl.startsWith("https://"))
            && playUrl.contains(".flv")
        ) {
            type = TXLivePlayer.PLAY_TYPE_LIVE_FLV
        } else if ((playUrl.startsWith("http://")
                    || playUrl.startsWith("https://")) && playUrl.contains(".m3u8")
        ) {
            type = TXLivePlayer.PLAY_TYPE_VOD_HLS
        }
        return type
    }

    /**
     * Sets the optional @ friend, stretches the dialog to the display width and opens it with the
     * soft keyboard visible; the text comes back through onTextSend.
     */
    fun showInputMsgDialog(friendBean: FriendBean? = null) {
        val display = windowManager.defaultDisplay
        if (friendBean != null) {
            mInputTextMsgDialog?.setAtFriend(friendBean)
        }
        // Both !! require initView to have created the dialog and the dialog to have a window.
        val lp = mInputTextMsgDialog!!.window!!.attributes
        lp.width = display.width
        mInputTextMsgDialog?.window?.setAttributes(lp)
        mInputTextMsgDialog?.setCancelable(true)
        mInputTextMsgDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        mInputTextMsgDialog?.show()
    }

    /**
     * The text is wrapped in MessageBean JSON, which becomes the content of a CommonGroupMessage.
     * The command is danmaku or plain text depending on the dialog's switch. The outer message is
     * serialized again, so the content travels as a JSON string inside JSON. Nothing is added to
     * the local chat list here.
     */
    override fun onTextSend(msg: String, danmuOpen: Boolean) {
        val realMsg = MessageBean(msg)
        val msgContent = Gson().toJson(realMsg)
        val userInfo = UserProfileData.getUserInfo()
        val message = CommonGroupMessage(
            if (danmuOpen) Constants.IMCMD_DANMU.toString() else Constants.IMCMD_PAILN_TEXT.toString(),
            msgContent, userInfo?.name, userInfo?.headUrl, userInfo?.id, mLiveBean?.roomId
        )
        sendChatMsg(Gson().toJson(message))
    }

    /**
     * A gift uses command "6" with the whole GiftBean serialized as content; nothing is shown
     * locally here.
     */
    override fun onGiftSend(giftBean: GiftBean?) {
        val msgContent = Gson().toJson(giftBean)
        val userInfo = UserProfileData.getUserInfo()
        val message = CommonGroupMessage(
            "6",
            msgContent, userInfo?.name, userInfo?.headUrl, userInfo?.id, mLiveBean?.roomId
        )
        sendChatMsg(Gson().toJson(message))
    }

    /**
     * Adds a gift line (type 5) to chat, then picks the animation. Without an effects URL the gift
     * goes to the small combo feed; otherwise it is queued and playback starts if idle. A
     * non-empty URL means giftBean is not null, so the !! below holds. The avatar strip is
     * refreshed afterwards.
     */
    private fun showSendGift(giftBean: GiftBean?, userId: String?, userName: String?, headUrl: String?) {
        //展示礼物消息逻辑
        val msg = TCChatEntity()
        msg.content = "送了" + giftBean?.giftName
        msg.type = 5
        msg.senderName = userName + "："
        notifyMsg(msg)
        //展示礼物动画
        val url = giftBean?.giftEffectsUrl
        if (url.isNullOrEmpty()) {
            LogUtils.e("展示小礼物")
            showSmallGift(giftBean, userId, userName, headUrl)
        } else {
            LogUtils.e("展示大礼物")
            queueGift.offer(giftBean!!) //请求播放
            if (!isPlaying) {
                startPlayGift()
            }
        }
        getAudienceList()
    }

    private fun showSmallGift(
        giftBean: GiftBean?,
        userId: String?,
        userName: String?,
        headUrl: String?
    ) {
        // One gift per model, stamped with the current time, with setCurrentStart(true) and a
        // combo jump of 0; giftControl takes it from there.
        val giftModel =
            GiftModel().setGiftName(giftBean?.giftName).setGiftPic(giftBean?.giftUrl)
                .setGiftId(giftBean?.giftId).setSendUserId(userId)
                .setSendUserName(userName).setSendUserPic(headUrl)
                .setSendGiftTime(System.currentTimeMillis()).setGiftCount(1)
                .setCurrentStart(true)
        giftModel.setJumpCombo(0)
        giftControl?.loadGift(giftModel)
    }

    /**
     * 开始播放礼物
     */
    protected fun startPlayGift() {
        //将头部文件从队列中移除
        isPlaying = true
        // Plays the head of the queue. isPlaying is set before the poll, so gifts arriving during
        // setup only queue. Type "1" plays once as a GIF; any other type is decoded from the URL
        // as SVGA with a single loop. Each end path (GIF complete, SVGA finished, SVGA decode
        // error) hides its view, clears isPlaying and recurses while the queue is not empty, so
        // gifts play strictly one after another.
        val giftBean = queueGift.poll()
        if (giftBean?.type == "1") {
            com.blankj.utilcode.util.LogUtils.e("播放gif动画")
            mSvgImageView?.setVisibility(android.view.View.GONE)
            mGifImageView?.setVisibility(android.view.View.VISIBLE)
            mGifImageView?.let {
                GiftPlayUtil.loadOneTimeGif(this, giftBean?.giftEffectsUrl, it,
                    object : GiftPlayListener {

                        override fun playComplete() {
                            isPlaying = false
                            mGifImageView?.setVisibility(android.view.View.GONE)
                            //如果还有其它的，继续播放
                            if (queueGift.size > 0)
                                startPlayGift()
                        }

                    })
            }
        } else {
            mSvgImageView?.setVisibility(android.view.View.VISIBLE)
            mGifImageView?.setVisibility(android.view.View.GONE)
            // The callback is set before decoding starts, so onFinished is in place when the
            // single loop ends.
            mSvgImageView?.setCallback(object : SVGACallback {
                override fun onFinished() {
                    mSvgImageView?.setVisibility(android.view.View.GONE)
                    isPlaying = false
                    //如果还有其它的，继续播放
                    if (queueGift.size > 0)
                        startPlayGift()
                }

                override fun onPause() {
                }

                override fun onRepeat() {
                }

                override fun onStep(frame: Int, percentage: Double) {
                }

            })
            // The decode from the URL is asynchronous. The animation starts in onComplete, and
            // onError is handled like a finished gift so the queue keeps moving.
            val parse = SVGAParser(CommonApplication.getInstance())
            parse.decodeFromURL(URL(giftBean?.giftEffectsUrl), object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    mSvgImageView?.setVideoItem(videoItem)
                    mSvgImageView?.loops = 1
                    mSvgImageView?.startAnimation()
                }

                override fun onError() {
                    mSvgImageView?.setVisibility(android.view.View.GONE)
                    isPlaying = false
                    //如果还有其它的，继续播放
                    if (queueGift.size > 0)
                        startPlayGift()
                }
            })
        }
    }

    /**
     * A null bean hides the goods card with INVISIBLE, so it keeps its space. Otherwise the card
     * shows image, title and price, and a click opens the shop's detail page with the goods id and
     * the user token as query parameters. The click does nothing unless stored shop info has a
     * detail URL.
     */
    private fun setGoods(goods: GoodsBean?) {
        if (goods == null) {
            mGoodsLayout?.setVisibility(android.view.View.INVISIBLE)
        } else {
            mGoodsLayout?.setVisibility(android.view.View.VISIBLE)
            mGoodsImage?.let { loadNormalImg(this, it, goods.bannerUrl) }
            mTvGoodsTitle?.setText(goods.title)
            mTvGoodsPrice?.setText("V点 " + goods.price)
            val iv_top = findViewById<ImageView>(R.id.iv_top)
            iv_top.setImageResource(R.mipmap.ic_audience_goods)
            mGoodsLayout?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val shopUrlInfo = UserProfileData.getShopUrlInfo()
                    if (shopUrlInfo != null && shopUrlInfo.goodsDetailUrl != null)
                        RouteUtil.startWebActivity(
                            this@TCAudienceActivity, shopUrlInfo.goodsDetailUrl +
                                    "?id=" + goods.id + "&_t=" + UserDao.getUserToken()
                        )
                }

            })
        }
    }

    /**
     * 连麦等的提示信息 一直显示不消失
     */
    private fun showNoticeToast(text: String) {
        // Reuses one toast and one timer. The toast is shown again every 3000 ms from the timer's
        // thread until hideNoticeToast cancels both. Each call adds another repeating task to the
        // same timer.
        if (mNoticeToast == null) {
            mNoticeToast = Toast.makeText(
                this.applicationContext,
                text,
                Toast.LENGTH_LONG
            )
        }
        if (mNoticeTimer == null) {
            mNoticeTimer = Timer()
        }
        mNoticeToast?.setText(text)
        mNoticeTimer?.schedule(object : TimerTask() {
            override fun run() {
                mNoticeToast?.show()
            }
        }, 0, 3000)
    }

    /**
     * Cancels and clears both, so the next showNoticeToast builds fresh ones; onDestroy calls it
     * as well.
     */
    private fun hideNoticeToast() {
        if (mNoticeToast != null) {
            mNoticeToast?.cancel()
            mNoticeToast = null
        }
        if (mNoticeTimer != null) {
            mNoticeTimer?.cancel()
            mNoticeTimer = null
        }
    }

    /**
     * Bottom sheet with the audience settings layout, whose views are bound by
     * SettingDialogConvertListener with this activity.
     */
    private fun showSettingDialog() {
        val fragment = CommonBottomDialog.newInstance()
            .setLayoutId(R.layout.dialog_live_audience_setting)
            .setConvertListener(SettingDialogConvertListener(this))
        fragment.show(supportFragmentManager)
    }

    //退出直播间
    private fun exitLiveRoom() {
        // Tells the server this viewer left the room. The socket is closed and the shared client
        // released in both outcomes, so the release always follows the finished request. Since
        // onDestroy calls this, the response arrives while the activity is being torn down.
        RetrofitClient.getInstance().invokePostBodyNoLifecycle(
            this,
            "api/chat/exitGroupRoom",
            mutableMapOf("roomId" to mLiveBean?.roomId)
        ).subscribe(
            object : CommonSubscriber<BaseResponse<Any>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<Any>?) {
                    mSocketClient?.close()
                    WebSocketClient.release()
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                    mSocketClient?.close()
                    WebSocketClient.release()
                }
            }
        )
    }

    //退出直播间-单个
    private fun exitOneRoom(roomId: String?, playUrl: String?, userId: String?) {
        // Posts the exit for the current room, since mLiveBean still holds it here. Only on
        // success does it clear the chat, switch mLiveBean to the target room and run
        // joinLiveRoom, which restarts playback, heartbeat and fetches for the new room. On error
        // nothing changes. The socket stays open throughout.
        RetrofitClient.getInstance().invokePostBodyNoLifecycle(
            this,
            "api/chat/exitGroupRoom",
            mutableMapOf("roomId" to mLiveBean?.roomId)
        ).subscribe(
            object : CommonSubscriber<BaseResponse<Any>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<Any>?) {
                    mArrayListChatEntity.clear()
                    mChatMsgListAdapter?.notifyDataSetChanged()
                    mLiveBean = RoomBean(
                        roomId = roomId,
                        playUrl = playUrl,
                        anchorId = userId
                    )
                    joinLiveRoom()
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }
            }
        )
    }

    //获取分享地址信息
    fun getShareInfo() {
        // Fetches the room's share data and opens the share dialog with its URL, banner and title.
        RetrofitClient.getInstance().invokePost(
            this,
            "api/live/liveRoomShareUrl",
            mutableMapOf("roomId" to mLiveBean?.roomId)
        ).subscribe(
            object : CommonSubscriber<BaseResponse<LiveShareBean>>(this, false, false) {
                override fun onError(msg: String?, code: String?) {
                    LogUtils.e("获取直播间分享地址失败")
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<LiveShareBean>?) {
                    ShareAndCopyDialog.newInstance(
                        this@TCAudienceActivity,
                        t?.data?.liveShareUrl,
                        t?.data?.banner,
                        t?.data?.title,
                        ""
                    ).show(this@TCAudienceActivity.supportFragmentManager)
                }
            }
        )
    }

    //获取主播的个人信息
    private fun getUserInfo() {
        // Loads the anchor's profile by anchorId; UserInfoSubscriber gets this activity to fill
        // the header views.
        RetrofitClient.getInstance().invokePost(
            this,
            "api/user/info",
            mutableMapOf("userId" to mLiveBean?.anchorId)
        ).subscribe(
            UserInfoSubscriber(this, this, false, false)
        )
    }

    //发送聊天内容
    fun sendChatMsg(msg: String) {
        // Chat, like and gift commands all go out through this request. Success does nothing, and
        // an error shows a toast.
        RetrofitClient.getInstance().invokePost(
            this,
            "api/chat/sendLiveGroupMsg",
            mutableMapOf("roomId" to mLiveBean?.roomId, "msg" to msg)
        ).subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, false, false) {
            override fun onSuccess(t: BaseResponse<Any>?) {
            }

            override fun onError(msg: String?, code: String?) {
                showCenterToast(msg)
            }
        })
    }

    fun follow(id: String?) {
        // On success it hides the follow button and posts a ConcernMessageEvent with the returned
        // status over EventBus.
        RetrofitClient.getInstance().invokePost(
            this,
            "api/user/likeToUser",
            mutableMapOf("userId" to id)
        ).subscribe(object : CommonSubscriber<BaseResponse<StatusBean>>(this, false, false) {
            override fun onSuccess(t: BaseResponse<StatusBean>?) {
                mTvFollow?.setVisibility(View.GONE)
                EventBus.getDefault().post(ConcernMessageEvent(id, t?.data?.status))
            }

            override fun onError(msg: String?, code: String?) {
                showCenterToast(msg)
            }
        })
    }

    //获取直播间在线人数
    private fun getAudienceNum() {
        // The server value overwrites the local count, and missing data gives 0. Errors are
        // ignored.
        RetrofitClient.getInstance().invokePost(
            this,
            "api/live/liveRoomOnlineNum",
            mutableMapOf("roomId" to mLiveBean?.roomId)
        ).subscribe(
            object : CommonSubscriber<BaseResponse<AudienceNumBean>>(this, false, false) {
                override fun onError(msg: String?, code: String?) {
                }

                override fun onSuccess(t: BaseResponse<AudienceNumBean>?) {
                    mCurrentAudienceCount = t?.data?.onlineNum?.toLong() ?: 0L
                    mMemberCount?.setText(String.format(Locale.CHINA, "%d", mCurrentAudienceCount))
                }
            }
        )
    }

    /**
     * The report is keyed by the given id, not by mLiveBean.
     */
    fun reportVideo(id: String?, type: Int?) {
        RetrofitClient.getInstance().invokePost(
            this,
            "api/live/liveReport",
            mutableMapOf("roomId" to id, "type" to type)
        ).subscribe(
            object : CommonSubscriber<BaseResponse<Any>>(this, false, false) {
                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<Any>?) {
                    showCenterToast("举报成功")
                }
            }
        )
    }

    /**
     * 直播间点赞
     */
    private fun roomLike(roomId: String?) {
        // The like is first recorded on the server; addPraise then broadcasts it to the room.
        RetrofitClient.getInstance().invokePost(
            this,
            "api/live/liveRoomLike",
            mutableMapOf("roomId" to roomId)
        ).subscribe(
            object : CommonSubscriber<BaseResponse<Any>>(this, false, false) {
                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<Any>?) {
                    addPraise()//发送本地的点赞信息
                }
            }
        )
    }

    /**
     * 1/加入直播间
     */
    private fun joinLiveRoom() {
        // Runs once the socket connects. Only a success marks the room as joined and starts
        // everything: welcome line, anchor info, playback, PK data, heartbeat, audience count and
        // list, goods and anchor pause state. A failure shows a toast and leaves isJoinRoom false,
        // so the next onConnect tries again.
        RetrofitClient.getInstance().invokePost(
            this,
            "api/chat/joinLiveRoom",
            mutableMapOf("roomId" to mLiveBean?.roomId)
        ).subscribe(
            object : CommonSubscriber<BaseResponse<Any>>(this, false, false) {
                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<Any>?) {
                    isJoinRoom = true
                    notifyEnterRoomMsg()
                    getUserInfo()
                    startPlay()
                    getLiveData(mLiveBean?.roomId)
                    sendHeartbeat()
                    getAudienceNum()
                    getAudienceList()
                    getLiveGoods(mLiveBean?.roomId)
                    getAnchorIsPause()
                }
            }
        )
    }

    /**
     *  2/发送心跳
     */
    fun sendHeartbeat() {
        // Resets the failure count and replaces any running interval. The interval ticks at once
        // and then every 3 s, with each check moved to the main thread.
        connectNum = 0
        mDisposable?.dispose()
        mDisposable = Observable.interval(0, 3, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())//回到主线程去处理请求结果
            .subscribe(object : Consumer<Long> {
                override fun accept(aLong: Long?) {
                    // Each tick starts a request without waiting for the previous one, so
                    // connectNum counts failed responses. Five errors in a row stop new requests
                    // until sendHeartbeat runs again; one success in between resets the count.
                    if (connectNum < MAX_NUM)
                        heart()
                }
            })
    }

    private fun heart() {
        RetrofitClient.getInstance().invokePost(
            this,
            "api/live/liveRoomOnlineHeart",
            mutableMapOf("roomId" to mLiveBean?.roomId)
        ).subscribe(
            object : CommonSubscriber<BaseResponse<Any>>(this, false, false) {
                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                    connectNum++
                }

                override fun onSuccess(t: BaseResponse<Any>?) {
                    connectNum = 0
                }
            }
        )
    }

    //判断主播是否离开--已经加入群聊了
    private fun getAnchorIsPause() {
        // If the server returns data, its message goes into chat as a system notice (type 4); null
        // data adds nothing, and errors are ignored.
        RetrofitClient.getInstance().invokePost(
            this,
            "api/chat/liveIsLeave",
            mutableMapOf("roomId" to mLiveBean?.roomId)
        ).subscribe(
            object : CommonSubscriber<BaseResponse<AnchorPauseBean>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<AnchorPauseBean>?) {
                    t?.data?.let {
                        val msg = TCChatEntity()
                        msg.senderName = ""
                        msg.content = t.data!!.message
                        msg.type = 4
                        notifyMsg(msg)
                    }
                }

                override fun onError(msg: String?, code: String?) {
                }
            }
        )
    }

    /**
     * 获取观众列表
     */
    private fun getAudienceList() {
        // First page of four viewers for the avatar strip; the result replaces the adapter's
        // contents.
        RetrofitClient.getInstance().invokePost(
            this,
            "api/livePK/liveUserList",
            mutableMapOf("page" to 1, "size" to 4, "roomId" to mLiveBean?.roomId)
        ).subscribe(
            object : CommonSubscriber<BaseResponse<List<TCSimpleUserInfo>>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<List<TCSimpleUserInfo>>?) {
                    mAvatarListAdapter?.setList(t?.data)
                }

                override fun onError(msg: String?, code: String?) {
                    msg?.let { LogUtils.e(it) }
                }
            }
        )
    }

    /**
     * 获取当前直播间商品信息
     * @param roomId 直播间id
     */
    private fun getLiveGoods(roomId: String?) {
        // The result goes to setGoods, so a null data field hides the goods card.
        RetrofitClient.getInstance().invokePost(
            this,
            "api/livePK/getLiveGood",
            mutableMapOf("roomId" to roomId)
        ).subscribe(
            object : CommonSubscriber<BaseResponse<GoodsBean>>(this, false, false) {
                override fun onError(msg: String?, code: String?) {
                    msg?.let { LogUtils.e(it) }
                }

                override fun onSuccess(t: BaseResponse<GoodsBean>?) {
                    setGoods(t?.data)
                }

            }
        )
    }

    /**
     * 根据直播间id 获取pk情况
     */
    protected fun getLiveData(roomId: String?) {
        // Fetches the PK snapshot and changes views only for statuses 1, 2 and 3, so any other
        // status leaves the current layout as is. The join and the PK socket events call it.
        RetrofitClient.getInstance().invokePost(
            this,
            "api/livePK/getLivePkData",
            mutableMapOf("roomId" to roomId)
        ).subscribe(
            object : CommonSubscriber<BaseResponse<PkTimeDataBean>>(this, false, false) {
                override fun onError(msg: String?, code: String?) {
                    msg?.let { LogUtils.e(it) }
                }

                override fun onSuccess(t: BaseResponse<PkTimeDataBean>?) {
                    t?.data?.let {
                        if (it.nowStatus == STATE_PK_ING || it.nowStatus == STATE_PK_PUNISH || it.nowStatus == STATE_PK_END)
                            showView(it)
                    }
                }
            }
        )
    }

    /**
     * Only a close for the watched room stops the player, destroys the video view and shows the
     * anchor-quit dialog.
     */
    override fun onRoomClose(closeRoomBean: CloseRoomBean?) {
        if (closeRoomBean?.roomId == mLiveBean?.roomId) {
            mLivePlayer?.stopPlay(true)
            mTXCloudVideoView?.onDestroy()
            AnchorQuitDialog().show(supportFragmentManager)
        }
    }

    /**
     * The first connect joins the room. A reconnect after joining restarts the heartbeat and,
     * unless the activity is paused, rebuilds the player.
     */
    override fun onConnect() {
        if (!isJoinRoom) joinLiveRoom()
        else {
            sendHeartbeat()
            if (!mPaused) {
                startPlay()
            }
        }
    }

    /**
     * After joining, a disconnect only stops the heartbeat. Before joining, it shows a
     * connection-failed dialog.
     */
    override fun onDisConnect() {
        if (isJoinRoom) {
            mDisposable?.dispose()
        } else {
            LiveErrorDialog.newInstance("连接失败").show(supportFragmentManager)

        }
    }

    override fun onConnectFailed() {

    }

    override fun onReceiveGift(userInfo: ChatUserInfo?, giftBean: GiftBean?) {
        // Gifts from every sender, this user included, go through the same chat line and animation
        // path.
        showSendGift(giftBean, userInfo?.userId, userInfo?.name, userInfo?.headUrl)
    }

    override fun onReceiveGoods(goodsBean: GoodsBean?) {
        // Goods pushed over the socket replace the card, and null hides it.
        setGoods(goodsBean)
    }

    override fun onLinkMicAnchorApply(anchorInfo: AnchorInfo?) {
    }

    override fun onLinkMicAnchorAgree(anchorInfo: AnchorInfo?) {
    }

    /**
     * Sets the result icons for this room, then fetches the PK data again so the layout follows
     * the new status.
     */
    override fun onLinkMicAnchorEnd(bean: PkResultBean?) {
        handlePkEndMsg(mLiveBean?.roomId, bean?.winRoom, bean?.loseRoom, bean?.status)
        getLiveData(mLiveBean?.roomId)
    }

    override fun onLinkMicAnchorRefuse() {

    }

    override fun onLinkMicAnchorRefreshTime() {
        // Fetching the snapshot again restarts the countdown from the server's surplusTime.
        getLiveData(mLiveBean?.roomId)
    }

    override fun onLinkMicAnchorClose() {
        // Returns to the room's own full-screen stream.
        handleQuitPK()
    }

    /**
     * Events for other rooms are ignored. A matching pause adds a system notice and a long toast.
     */
    override fun onAnchorPause(text: String?, roomId: String?) {
        if (roomId == mLiveBean?.roomId) {
            val msg = TCChatEntity()
            msg.senderName = ""
            msg.content = text
            msg.type = 4
            notifyMsg(msg)
            showCenterToastLong("主播暂时离开")
        }
    }

    /**
     * A matching resume only adds the system notice.
     */
    override fun onAnchorResume(text: String?, roomId: String?) {
        if (roomId == mLiveBean?.roomId) {
            val msg = TCChatEntity()
            msg.senderName = ""
            msg.content = text
            msg.type = 4
            notifyMsg(msg)
        }
    }

    override fun onReceiveDanmu(userInfo: ChatUserInfo?, text: String?) {
        userInfo?.let { handleDanmuMsg(it, text) }
    }

    override fun onReceiveText(userInfo: ChatUserInfo?, text: String?) {
        userInfo?.let { handleTextMsg(it, text) }
    }

    /**
     * The bean may be null; handleAudienceJoinMsg still counts the join.
     */
    override fun onEnterRoom(bean: AudienceBean?) {
        handleAudienceJoinMsg(bean)
    }

    override fun onReceivePraise(userInfo: ChatUserInfo?) {
        userInfo?.let { handlePraiseMsg(it) }
    }

    /**
     * The leaving viewer's bean is not read; only the count and the avatar strip change.
     */
    override fun onLeaveRoom(bean: AudienceBean?) {
        handleAudienceQuitMsg()
    }

    override fun onPkInfo(pkBean: PkBean?) {
        handlePkMsg(pkBean)
    }

    companion object{
        private val TAG = TCAudienceActivity::class.java.simpleName
        private val LINK_MIC_INTERVAL: Long = 3000
    }
}
