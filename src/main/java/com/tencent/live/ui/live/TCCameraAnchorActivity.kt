/*
 * Runs the anchor's side of a camera live stream: it starts a local preview, then either goes live
 * at once with a room that already exists or shows a prepare view until startLiveSuccess is
 * called. Once live, it handles co-anchors joining (a request dialog, a video slot per user, and
 * mPusherList to track them) and room PK battles, where showRemoteView and showPkView split the
 * screen and showNormalView restores it. A settings sheet reaches the camera, beauty panel, flash,
 * background music and the featured goods. mPkAnchorInfo is shared state: while it is non-null a
 * PK is active, and closing the room quits the PK first.
 */
package com.tencent.live.ui.live

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.faceunity.nama.ui.FaceUnityView
import com.google.gson.GsonBuilder
import com.tencent.live.R
import com.tencent.live.adapter.AudienceAvatarListAdapter
import com.tencent.live.bean.GoodsBean
import com.tencent.live.bean.RecommendAnchor
import com.tencent.live.bean.RoomBean
import com.tencent.live.common.msg.TCSimpleUserInfo
import com.tencent.live.common.widget.RoundRectLayout
import com.tencent.live.common.widget.video.TCVideoView
import com.tencent.live.common.widget.video.TCVideoViewMgr
import com.tencent.live.dialog.AudienceInfoDialog
import com.tencent.live.dialog.AudienceListBottomDialog
import com.tencent.live.dialog.CloseLiveDialog
import com.tencent.live.dialog.InvitePkDialog
import com.tencent.live.dialog.PkBottomDialog
import com.tencent.live.dialog.SearchMusicListDialog
import com.tencent.live.dialog.SelectGoodsBottomDialog
import com.tencent.live.event.AddAudienceToBlackListEvent
import com.tencent.live.event.ForbiddenSpeechEvent
import com.tencent.live.liveroom.IMLVBLiveRoomListener
import com.tencent.live.liveroom.roomutil.commondef.AnchorInfo
import com.tencent.live.music.LiveMusicBean
import com.tencent.live.ui.viewholder.FaceUnityHolder
import com.tencent.live.ui.viewholder.LiveMusicViewHolder
import com.tencent.live.ui.viewholder.LivePrepareViewHolder
import com.tencent.rtmp.TXLivePusher
import com.tencent.rtmp.ui.TXCloudVideoView
import com.v.common.data.Constants
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.dialog.CommonBottomDialog
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewConvertListener
import com.v.common.ui.dialog.base.ViewHolder
import com.v.common.util.DensityUtils
import com.v.common.util.LogUtils
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.loadHeadImg
import com.v.common.util.loadNormalImg
import com.v.common.util.showCenterToast
import com.zhihu.matisse.Matisse

import org.greenrobot.eventbus.Subscribe

import java.util.Locale

class TCCameraAnchorActivity : TCBaseAnchorActivity() {
    private var mLayoutControllLayer  // 开播前的预览界面
            : RelativeLayout? = null
    private var mTXCloudVideoView  // 开播后的预览界面
            : TXCloudVideoView? = null
    private var mLiveReadyViewHolder: LivePrepareViewHolder? = null
    private var mUserAvatarList //查看观众列表
            : RecyclerView? = null
    private var mTvVnumber //V号
            : TextView? = null
    private var mFlashOn = false //闪光灯状态
    private var mFlashView: Button? = null //闪光灯按钮
    private var mHeadIcon //头像
            : ImageView? = null
    private var mNickname // 昵称
            : TextView? = null
    private var mMemberCount  // 人数
            : TextView? = null
    private var mPlayerVideoViewList  // 连麦者画面
            : TCVideoViewMgr? = null
    /**
     * Co-anchors currently given a video slot, matched by userID ignoring case. onAnchorEnter adds
     * to it, onDoAnchorExit removes from it, and its size caps new join requests at three.
     */
    private var mPusherList: MutableList<AnchorInfo>? = null
    private var mGoodsImage: ImageView? = null // 需要连屏的商品缩略图
    private var mTvGoodsTitle: TextView? = null // 需要连屏的商品标题
    private var mTvGoodsPrice: TextView? = null // 需要连屏的商品价格
    private var mLinearToolBar: LinearLayout? = null // 底部工具栏
    private var mBroadcastTime: TextView? = null
    private var mRecordBall: ImageView? = null

    //美颜相关

    private var mFaceUnityView: FaceUnityView? = null
    private var mFaceUnityHolder: FaceUnityHolder? = null
    protected var mContainer: ViewGroup? = null
    private var mLivePusher: TXLivePusher? = null

    public var mLiveMusicViewHolder: LiveMusicViewHolder? = null

    private var mAvatarListAdapter: AudienceAvatarListAdapter? = null
    /**
     * Plain JVM field rather than a property; set when a track is chosen from the music dialog and
     * cleared by stopBgm.
     */
    @JvmField
    var mBgmPlaying = false
    private var mShowLog = false
    override fun initView() {
        // The layout is set before super.initView and findView so that the view lookups that
        // follow can resolve against it.
        setContentView(R.layout.activity_camera_anchor)
        super.initView()
        mPusherList =
            ArrayList()
        StatusBarUtil.setTranslucentStatus(this)
        findView()

         // The pusher must exist before the preview starts and before FaceUnityHolder is built,
         // since both are handed this same instance.
         mLivePusher = TXLivePusher(this)

        mLiveRoom?.startLocalPreview(true, mLivePusher, mTXCloudVideoView)

        // Pushes the controls below the translucent status bar set a few lines up, so they are not
        // drawn under it.
        mLayoutControllLayer?.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        mAvatarListAdapter = AudienceAvatarListAdapter().apply {
            // Tapping an avatar opens the info dialog for that audience member's userid in the
            // current room.
            setOnItemClickListener { adapter, view, position ->
                AudienceInfoDialog.newInstance(mAvatarListAdapter?.data?.get(position)?.userid,mRoomId,true).show(supportFragmentManager,null)
            }
        }
      mUserAvatarList?.adapter = mAvatarListAdapter
        val layoutmanager = LinearLayoutManager(this);
        layoutmanager.orientation = LinearLayoutManager.HORIZONTAL;
        mUserAvatarList?.layoutManager = layoutmanager


        // The PK button starts out routed to onClick; countDownTimer later swaps this listener and
        // then restores it.
        mIvPK?.setOnClickListener(this)
        mFaceUnityView?.setOnClickListener(this)
        mMemberCount?.setOnClickListener(this)
        mHeadIcon?.run {
            loadHeadImg(this@TCCameraAnchorActivity,mHeadIcon!!,UserProfileData.getUserInfo()?.headUrl)
        }

        mTvVnumber?.run {
            mTvVnumber!!.text = "V号：${UserProfileData.getUserInfo()?.inviteCode}"
        }
        mNickname?.run {
            mNickname!!.text = UserProfileData.getUserInfo()?.name
        }

        mFaceUnityHolder = FaceUnityHolder(mPushUrl, mTXCloudVideoView, mFaceUnityView, mLivePusher,this)
        mFaceUnityHolder?.initBeauty()

        // The kick callback first drops the user's slot locally through onAnchorExit, if the user
        // is in mPusherList. It then asks the room to kick them out either way.
        mPlayerVideoViewList = TCVideoViewMgr(this, object : TCVideoView.OnRoomViewListener {
            override fun onKickUser(userID: String?) {
                if (userID != null) {
                    if (null != mPusherList && !mPusherList!!.isEmpty()) {
                        for (pusher in mPusherList!!) {
                            if (userID.equals(pusher.userID, ignoreCase = true)) {
                                onAnchorExit(pusher)
                                break
                            }
                        }
                    }
                    mLiveRoom?.kickoutJoinAnchor(userID)
                }
            }
        })
        // mGoodsBean comes from the base activity; when it is null the goods card is hidden.
        setGoods(mGoodsBean)

        // PrepareLiveActivity has already created the room: go live with it
        if (mRoomId != null) return startLiveSuccess(RoomBean(mPushUrl, mRoomId))
        // No room yet, so the prepare view is shown over mContainer, and going live waits for
        // startLiveSuccess.
        mLiveReadyViewHolder = LivePrepareViewHolder(this, mContainer)
        mLiveReadyViewHolder?.addToParent()
    }

    /**
     * Ten-second window of one-second ticks, started by requestPK. While it runs, every tick
     * reinstalls a PK-button listener that opens InvitePkDialog instead of the PK picker, and
     * onFinish hands the button back to onClick.
     */
    val countDownTimer: CountDownTimer = object : CountDownTimer(10000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
           mIvPK?.setOnClickListener {
               InvitePkDialog().show(this@TCCameraAnchorActivity.supportFragmentManager)
           }
        }

        override fun onFinish() {
            mIvPK?.setOnClickListener(this@TCCameraAnchorActivity)
        }
    }


    private fun findView() {
        // Several targets here (mGoodsLayout, mOtherAnchorVideoView, mIvPK, mPKView, mEmptyView)
        // are read later by the PK and goods code, so findView must run before anything in
        // initView touches them.
        mLayoutControllLayer = findViewById<RelativeLayout>(R.id.anchor_rl_controllLayer)
        mTXCloudVideoView = findViewById<View>(R.id.anchor_video_view) as TXCloudVideoView
        mUserAvatarList = findViewById<RecyclerView>(R.id.anchor_rv_avatar)
        mTvVnumber = findViewById<TextView>(R.id.tv_v)
        mFlashView = findViewById<Button>(R.id.anchor_btn_flash)
        mHeadIcon = findViewById<ImageView>(R.id.anchor_iv_head_icon)
        mNickname = findViewById<TextView>(R.id.tv_push_name)
        mMemberCount = findViewById<TextView>(R.id.anchor_tv_member_counts)
        mLinearToolBar = findViewById<View>(R.id.tool_bar) as LinearLayout
        mGoodsImage = findViewById<ImageView>(R.id.iv_goods);
        mTvGoodsTitle = findViewById<TextView>(R.id.tv_goods_title)
        mTvGoodsPrice = findViewById<TextView>(R.id.tv_price)
        mGoodsLayout = findViewById<RoundRectLayout>(R.id.lay_goods)
        mOtherAnchorVideoView = findViewById<TXCloudVideoView>(R.id.video_pk1);
        mIvOtherAnchorAvatar = findViewById<ImageView>(R.id.iv_other_anchor);
        mTvOtherAnchorName = findViewById<TextView>(R.id.tv_other_anchor_name);
        mIvPK = findViewById<ImageView>(R.id.iv_pk)
        mPKView = findViewById<View>(R.id.layout_pk)
        mEmptyView = findViewById<View>(R.id.view_empty)
        mFaceUnityView = findViewById<FaceUnityView>(R.id.faceunity_control)


        mContainer = findViewById<ViewGroup>(R.id.container)



    }

    /**
     * Adopts the room's id and push URL, removes the prepare view if it is present, reveals the
     * live controls and starts publishing. A second call finds no prepare view and only repeats
     * the reveal and the publish.
     */
    fun startLiveSuccess(bean: RoomBean) {
        mRoomId = bean.roomId
        mPushUrl = bean.pushUrl

        if (mLiveReadyViewHolder != null) {
            mLiveReadyViewHolder?.removeFromParent()
            mLiveReadyViewHolder = null
        }
        mLayoutControllLayer?.visibility = View.VISIBLE

        startPublish()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        // Constants.REQ_CODE_CHOOSE_PIC is the cover picker. The result is ignored once the prepare
        // view is gone.
        if (requestCode == Constants.REQ_CODE_CHOOSE_PIC) {
            //封面图
            if (mLiveReadyViewHolder != null) {
                val mSelected: List<String> = Matisse.obtainPathResult(data)
                mLiveReadyViewHolder!!.setCoverFile(mSelected);
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy();
        // Releases the beauty holder and the co-anchor video views.
        mFaceUnityHolder?.release()
        if (mPlayerVideoViewList != null) {
            mPlayerVideoViewList!!.recycleVideoView()
            mPlayerVideoViewList = null
        }
        if (mMainHandler != null) {
            // Passing null removes every pending callback, including the ten-second auto-dismiss
            // posted by onRequestJoinAnchor, so that it cannot run after the activity is gone.
            mMainHandler.removeCallbacksAndMessages(null)
        }
    }

    override fun onBackPressed() {
        // A null prepare view means the anchor is live, so back asks for confirmation through the
        // exit dialog instead of closing straight away.
        if (mLiveReadyViewHolder == null) {
            showExitInfoDialog(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun stopPublish() {
        super.stopPublish()
    }

    override fun onCreateRoomSuccess() {
        super.onCreateRoomSuccess()
    }

    override fun onAnchorEnter(pusherInfo: AnchorInfo) {
        // A user with no id gets no slot, because slots are keyed by userID.
        if (pusherInfo.userID == null) {
            return
        }
        // applyVideoView may return null; in that case the user is not added to the list and
        // nothing is played.
        val videoViewHolder = mPlayerVideoViewList?.applyVideoView(pusherInfo.userID)
        if (videoViewHolder != null) {
            // add the pusher if not yet in the list
            var hasExisted = false
            if (null != mPusherList) {
                for (pusher in mPusherList!!) {
                    if (pusherInfo.userID.equals(pusher.userID, ignoreCase = true)) {
                        hasExisted = true
                        break
                    }
                }
                if (!hasExisted) {
                    mPusherList!!.add(pusherInfo)
                }
            }
            // The loading state covers the gap until playback begins. onBegin ends it as a
            // success. onError ends it as a failure and frees the slot through onDoAnchorExit, so
            // a failed stream does not hold one of the three places.
            videoViewHolder!!.startLoading()
            mLiveRoom?.startRemoteView(pusherInfo, videoViewHolder!!.videoView,
                object : IMLVBLiveRoomListener.PlayCallback {
                    override fun onBegin() {
                        videoViewHolder!!.stopLoading(true)
                    }

                    override fun onError(errCode: Int, errInfo: String) {
                        videoViewHolder!!.stopLoading(false)
                        onDoAnchorExit(pusherInfo)
                    }

                    override fun onEvent(event: Int, param: Bundle) {}
                })
        }
    }

    override fun onAnchorExit(pusherInfo: AnchorInfo) {
        onDoAnchorExit(pusherInfo)
    }

    /**
     * Removes only the first case-insensitive match from mPusherList. The remote view is stopped
     * and the slot recycled even if the user was never in the list.
     */
    private fun onDoAnchorExit(pusherInfo: AnchorInfo) {
        if (null != mPusherList) {
            val iterator: MutableIterator<AnchorInfo> = mPusherList!!.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (pusherInfo.userID.equals(item.userID, ignoreCase = true)) {
                    iterator.remove()
                    break
                }
            }
        }
        mLiveRoom?.stopRemoteView(pusherInfo)
        mPlayerVideoViewList?.recycleVideoView(pusherInfo.userID)
    }

    /**
     * True while a join-request dialog is open, so that a second request is refused instead of
     * stacking another dialog.
     */
    private var mPendingRequest = false
    override fun onRequestJoinAnchor(pusherInfo: AnchorInfo, reason: String) {
        // The dialog is only built here; it is created and shown later inside the posted runnable,
        // after the busy and capacity checks pass. Both buttons answer the requester and clear the
        // pending flag.
        val builder = AlertDialog.Builder(this)
            .setCancelable(true)
            .setTitle("提示")
            .setMessage(pusherInfo.userName + "向您发起连麦请求")
            .setPositiveButton("接受"
            ) { dialog, which ->
                mLiveRoom?.responseJoinAnchor(pusherInfo.userID, true, "")
                dialog.dismiss()
                mPendingRequest = false
            }
            .setNegativeButton("拒绝"
            ) { dialog, which ->
                mLiveRoom?.responseJoinAnchor(pusherInfo.userID, false, "主播拒绝了您的连麦请求")
                dialog.dismiss()
                mPendingRequest = false
            }
        // Checks and shows go through mMainHandler, so the flag and the dialog are handled in one
        // posted task. Example: with two co-anchors the size check passes and the dialog appears;
        // with three, size 3 >= 3 and the request is refused with the limit message.
        mMainHandler.post(object : Runnable {
            override fun run() {
                if (mPendingRequest) {
                    mLiveRoom?.responseJoinAnchor(
                        pusherInfo.userID,
                        false,
                        "请稍后，主播正在处理其它人的连麦请求"
                    )
                    return
                }
                if (mPusherList!!.size >= 3) {
                    mLiveRoom?.responseJoinAnchor(pusherInfo.userID, false, "主播端连麦人数超过最大限制")
                    return
                }
                val alertDialog = builder.create()
                alertDialog.setCancelable(false)
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.show()
                mPendingRequest = true

                // close the request dialog after 10 seconds
                mMainHandler.postDelayed(object : Runnable {
                    override fun run() {
                        if (alertDialog.isShowing) {
                            alertDialog.dismiss()
                            mPendingRequest = false
                        }
                    }
                }, 10000)
            }
        })
    }

    private var mObjAnim: ObjectAnimator? = null

    override fun onRequestRoomPK(pusherInfo: AnchorInfo) {
        super.onRequestRoomPK(pusherInfo)
        LogUtils.e(TAG,"收到：onRequestRoomPK"  )
     }

    /**
     * The peer accepted a PK this side asked for, so its stream is shown at once.
     */
    override fun onAcceptRoomPK(anchorInfo: AnchorInfo) = showRemoteView(anchorInfo)

    override fun onQuitRoomPK(anchorInfo: AnchorInfo) {
        super.onQuitRoomPK(anchorInfo)
        // The other room left the PK, so the split layout is torn down.
        showNormalView()
        LogUtils.e(TAG,"onQuitRoomPK 退出pk"  )
    }

    override fun handleQuitPK() {
        showNormalView()
    }


    private fun quitPk() {
        // The local PK state is closed and the layout restored only after the room confirms the
        // quit. On error the PK view stays and only a toast appears.
        mLiveRoom?.quitRoomPK(object : IMLVBLiveRoomListener.QuitRoomPKCallback {
            override fun onSuccess() {
                closePk()
                showNormalView()
            }

            override fun onError(errCode: Int, errInfo: String?) {
                showCenterToast(errInfo)
            }
        })
    }


    private fun requestPK(recommendAnchor: RecommendAnchor?) {
        // Starts the ten-second button swap described at countDownTimer at the same moment the
        // invite is sent.
        countDownTimer.start()
        mLiveRoom?.requestRoomPK(recommendAnchor?.roomId, object : IMLVBLiveRoomListener.RequestRoomPKCallback{
            override fun onAccept(anchorInfo: AnchorInfo?) {
                LogUtils.e(TAG,"接受："+anchorInfo  )
                // The accept callback's AnchorInfo is filled with the name, avatar and roomId from
                // the chosen recommendation, because showPkView reads userName and userAvatar from
                // it.
                surePk(recommendAnchor?.roomId)
                anchorInfo?.userName = recommendAnchor?.userName

                anchorInfo?.userAvatar = recommendAnchor?.headUrl


                anchorInfo?.roomId = recommendAnchor?.roomId
                if (anchorInfo != null) {
                    showRemoteView(anchorInfo)
                }


            }

            override fun onReject(reason: String?) {
                showCenterToast("对方已拒绝您的PK邀请")
                LogUtils.e(TAG,"onReject："+reason)
            }

            override fun onTimeOut() {
                LogUtils.e(TAG,"onTimeOut："  )
                showCenterToast("邀请已超时，请再次发起邀请")
            }

            override fun onError(errCode: Int, errInfo: String?) {
                LogUtils.e(TAG,"errCode："+errCode+" 错误原因："+errInfo )
            }
        })
     }

    private fun showRemoteView(pusherInfo: AnchorInfo) {
        // Stored before playback starts, so showCloseDialog and showNormalView already treat the
        // PK as active even if the stream never begins.
        mPkAnchorInfo = pusherInfo
        mLiveRoom?.startRemoteView(pusherInfo, mOtherAnchorVideoView,
            object : IMLVBLiveRoomListener.PlayCallback {
                override fun onBegin() {
                    // The split PK layout appears only once the peer's stream actually begins; on
                    // error the peer is handled like a departing co-anchor.
                    showPkView(pusherInfo)
                }

                override fun onError(errCode: Int, errInfo: String) {
                    onDoAnchorExit(pusherInfo)
                }

                override fun onEvent(event: Int, param: Bundle) {}
            })
    }


    private fun showPkView(pusherInfo: AnchorInfo) {

        // Both streams take half the screen width, with a 16:9 portrait height, in integer math.
        // Example: width 1080 gives 540 wide and 540*16/9 = 960 high.
        val width  = ScreenUtils.getScreenWidth();

        mOtherAnchorVideoView?.visibility = View.VISIBLE
        mPKView?.visibility = View.VISIBLE
        mIvPK?.visibility = View.GONE;
        mPkResultLayout?.visibility = View.GONE
        mTvAgainPk?.visibility = View.GONE
        var params = mTXCloudVideoView?.getLayoutParams()
        if (params != null) {
            params.width = width/2
        }
        if (params != null) {
            params.height = width/2*16/9
        }
        mTXCloudVideoView?.setLayoutParams(params)
        // New params built from the current ones keep the half-width size just set, and are then
        // given a 126dp top margin so the local video sits below the header.
        var params1 = RelativeLayout.LayoutParams(mTXCloudVideoView?.getLayoutParams())
        params1.setMargins(0,DensityUtils.getDip2px(126),0,0);
        mTXCloudVideoView?.setLayoutParams(params1)

        params = mOtherAnchorVideoView?.getLayoutParams()
        if (params != null) {
            params.width = width/2
        }
        if (params != null) {
            params.height = width/2*16/9
        }
        mOtherAnchorVideoView?.setLayoutParams(params)
        // mEmptyView gets the same height as the two videos, but its params are changed in place
        // without setLayoutParams.
        params = mEmptyView?.getLayoutParams()
        if (params != null) {
            params.height = width/2*16/9
        }

        var pkParams = mPKLayout?.getLayoutParams() as RelativeLayout.LayoutParams
        // The PK overlay uses the same 126dp offset minus the status bar height.
        pkParams.setMargins(0,DensityUtils.getDip2px(126) - StatusBarUtil.getStatusBarHeight(this),0,0);

        mOtherAnchorVideoView?.visibility = View.VISIBLE
        mIvOtherAnchorAvatar?.run{
            loadHeadImg(this@TCCameraAnchorActivity,mIvOtherAnchorAvatar!!,pusherInfo.userAvatar)
        }
        mTvOtherAnchorName?.text = pusherInfo.userName
    }

    private fun showNormalView() {
        // Cancels the base class's PK timer, stops the peer stream and clears mPkAnchorInfo, which
        // ends the PK state seen by showCloseDialog.
        if (timer != null) {
            timer!!.cancel()
        }
        mLiveRoom?.stopRemoteView(mPkAnchorInfo)
        mPkAnchorInfo = null
        val params = mTXCloudVideoView?.getLayoutParams()
        if (params != null) {
            // -1 is MATCH_PARENT, so the local video fills the screen again. The following params
            // drop the 126dp margin that showPkView added.
            params.width = -1
        }
        if (params != null) {
            params.height = -1
        }
        mTXCloudVideoView?.setLayoutParams(params)
        val params1 = RelativeLayout.LayoutParams(mTXCloudVideoView?.getLayoutParams())
        params1.setMargins(0,0,0,0);
        mTXCloudVideoView?.setLayoutParams(params1)
        mOtherAnchorVideoView?.visibility = View.GONE
        mPKView?.visibility = View.GONE
        mIvPK?.visibility = View.VISIBLE;


    }


    public var mIvPK: ImageView? = null;
    /**
     * Central click router for the views registered with this activity. Ids not handled here fall
     * through to the base class.
     */
    public override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.btn_close) {
            showCloseDialog()
        } else if (id == R.id.iv_more) { //更多
            showSettingDialog()
        } else if (id == R.id.iv_pk) {
            showPkDialog()
        } else if (id == R.id.anchor_tv_member_counts) {
            AudienceListBottomDialog.newInstance(mRoomId, true).show(supportFragmentManager, null)
        } else if (id == R.id.faceunity_control) {
            // A tap on the beauty panel hides it and brings the tool bar back, undoing what
            // setBeauty did when it showed the panel.
            mFaceUnityView?.visibility = View.GONE
            mLinearToolBar?.visibility = View.VISIBLE;
        }else{
            super.onClick(v)
        }
    }

    ///关闭弹窗
    private fun showCloseDialog() {
        // With a PK active, the anchor chooses in CloseLiveDialog. Type 1 only quits the PK. Type
        // 2 quits the PK, stops publishing and shows the finish summary, without waiting for the
        // quit to be confirmed.
        if(mPkAnchorInfo != null){
            CloseLiveDialog().setOnSureListener { type: Int ->
                    when(type){
                        1 ->{ //立即退出pk
                            quitPk()
                         }
                        2 ->{//直接关闭直播
                            quitPk()
                            stopPublish()
                            showPublishFinishDetailsDialog()

                        }
                    }
            }.show(supportFragmentManager)
        }else{
            showExitInfoDialog(false)
        }
    }




    ///pk弹窗
    private fun showPkDialog() {
        // The anchor picked in the sheet is passed to requestPK, which may be null.
        PkBottomDialog().setOnSureListener {
            requestPK(it)

        }.show(supportFragmentManager,null)
    }

    /// 更多设置弹窗
    private fun showSettingDialog() {
        // Each sheet entry runs its action and then closes the sheet.
        CommonBottomDialog.newInstance().setLayoutId(R.layout.dialog_live_more_setting)
            .setConvertListener(object : ViewConvertListener {
                override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
                    holder?.setOnClickListener(R.id.tv_switch_cam, View.OnClickListener {
                        // Same call as the public switchCamera.
                        mLiveRoom?.switchCamera()
                    })
                    holder?.setOnClickListener(R.id.tv_beauty, View.OnClickListener {
                        setBeauty()
                        dialog?.dismiss()
                    })
                    holder?.setOnClickListener(R.id.tv_music, View.OnClickListener {

                        val musicListDialog = SearchMusicListDialog()
                            .apply {
                                setActionListener(object : SearchMusicListDialog.ActionListener {
                                    override fun onChoose(musicBean: LiveMusicBean) {
                                        // The music panel is created, tied to the lifecycle and
                                        // attached only on the first pick; later picks reuse it
                                        // until stopBgm removes it.
                                        if(mLiveMusicViewHolder == null){
                                            mLiveMusicViewHolder = LiveMusicViewHolder(this@TCCameraAnchorActivity, mContainer, null)
                                            mLiveMusicViewHolder?.subscribeActivityLifeCycle()
                                            mLiveMusicViewHolder?.addToParent()
                                        }
                                        musicBean?.let {  mLiveMusicViewHolder?.play(it) }
                                        mBgmPlaying = true
                                        dismiss()
                                    }

                                })
                            }
                        musicListDialog.show(supportFragmentManager, null)

                        dialog?.dismiss()
                    })
                    holder?.setOnClickListener(R.id.tv_flash, View.OnClickListener {

                        setFlash()
                        dialog?.dismiss()
                    })
                    holder?.setOnClickListener(R.id.tv_goods, View.OnClickListener {
                        SelectGoodsBottomDialog(this@TCCameraAnchorActivity).setOnSureListener {
                            updateLiveGoods(it)
                        }.show(supportFragmentManager,null)
                        dialog?.dismiss()
                    })
                }
            })
            .show(supportFragmentManager)
    }


    override fun showErrorAndQuit(errorCode: Int, errorMsg: String?) {
        super.showErrorAndQuit(errorCode, errorMsg)
    }


    /**
     * Asks the room for the opposite torch state. mFlashOn flips only if enableTorch returns true,
     * so on failure the stored state and the button image stay as they were.
     */
    fun setFlash() {
        if (mLiveRoom == null) {
            Toast.makeText(applicationContext, "打开闪光灯失败", Toast.LENGTH_SHORT).show()
            return
        }

        if (!mLiveRoom!!.enableTorch(!mFlashOn)) {
            Toast.makeText(applicationContext, "打开闪光灯失败", Toast.LENGTH_SHORT).show()
            return
        }
        mFlashOn = !mFlashOn

        val isFlashOn = mFlashOn
        if (mFlashView != null) {
            mFlashView!!.background =
                resources.getDrawable(if (isFlashOn) R.drawable.flash_on else R.drawable.flash_off)
        }
    }

    fun switchCamera() {
        mLiveRoom?.switchCamera()
    }

    /**
     * Stops room BGM and detaches the music panel only when one exists; the playing flag is
     * cleared in every case.
     */
    fun stopBgm() {
        if (mLiveMusicViewHolder != null) {
            mLiveRoom?.stopBGM()
            mLiveMusicViewHolder?.removeFromParent()
            mLiveMusicViewHolder = null
        }
        mLiveMusicViewHolder = null
        mBgmPlaying = false
    }



    fun setBeauty() {
        // toggle the beauty panel and the bottom tool bar

        val beautyPanel = mFaceUnityView
        if (beautyPanel != null) {
            // isShown also reports false when an ancestor is hidden, in which case this branch
            // shows the panel. The tool bar becomes INVISIBLE rather than GONE, so it keeps its
            // place in the layout.
            if (beautyPanel.isShown){
                beautyPanel.visibility = View.GONE
                mLinearToolBar?.visibility = View.VISIBLE;
            }else{
                beautyPanel.visibility = View.VISIBLE

                mLinearToolBar?.visibility = View.INVISIBLE;
            }

        }
    }
    private var mGoodsLayout : RoundRectLayout? = null
    private var mIvOtherAnchorAvatar : ImageView? = null ///pk成功对方头像
    private var mOtherAnchorVideoView  : TXCloudVideoView? = null
    private var mTvOtherAnchorName : TextView? = null
    /**
     * Non-null exactly between showRemoteView and showNormalView; showCloseDialog uses it to
     * decide whether a PK must be quit.
     */
    private var mPkAnchorInfo : AnchorInfo? = null
    private var mPKView: View? = null
    private var mEmptyView  // 中间的View
            : View? = null

    private fun setGoods(goods: GoodsBean?) {
        if (goods == null) {
            // INVISIBLE keeps the card's space in the layout while no goods are featured.
            mGoodsLayout?.visibility = View.INVISIBLE
        } else {
            mGoodsLayout?.visibility = View.VISIBLE
            mGoodsImage?.let { loadNormalImg(this, it, goods.bannerUrl) }
            mTvGoodsTitle?.text = goods.title
            mTvGoodsPrice?.text = "V点 ${goods.price}"
            // Opens the shop's detail page only when a goods detail URL is known, passing the
            // goods id and the user token as query parameters.
            mGoodsLayout?.setOnClickListener {
                UserProfileData.getShopUrlInfo()?.goodsDetailUrl?.let {
                    RouteUtil.startWebActivity(this@TCCameraAnchorActivity, "${it}?id=${goods.id}&_t=${UserDao.getUserToken()}")
                }
            }
        }
    }

    override fun handleMemberJoinMsg(userInfo: TCSimpleUserInfo) {
        super.handleMemberJoinMsg(userInfo)
        // Shown as plain digits after the base handler has run. The audience strip is then
        // refetched.
        mMemberCount?.text = String.format(Locale.CHINA, "%d", mCurrentMemberCount)
        getAudienceList()
    }

    override fun handleMemberQuitMsg(userInfo: TCSimpleUserInfo) {
        super.handleMemberQuitMsg(userInfo)
        mMemberCount?.text = String.format(Locale.CHINA, "%d", mCurrentMemberCount)
        getAudienceList()
    }

    override fun handleGiftMsg(userInfo: TCSimpleUserInfo, giftInfo: String?) {
        super.handleGiftMsg(userInfo, giftInfo)
        getAudienceList()
    }

    private fun sendGoods(goods: GoodsBean?){
        // Pretty printing and disabled HTML escaping keep characters such as < and & unescaped in
        // the JSON sent to the room. A null goods is serialized by Gson as the text null.
        val gson = GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create()
        mLiveRoom?.sendRoomCustomMsg(
            Constants.IMCMD_ADD_GOODS.toString(),
            gson.toJson(goods),
            object : IMLVBLiveRoomListener.SendRoomCustomMsgCallback {
                override fun onError(errCode: Int, errInfo: String) {
                    Log.e("TCCameraAnchorActivity", "sendRoomDanmuMsg error: $errInfo")
                }

                override fun onSuccess() {
                    Log.e("TCCameraAnchorActivity", "sendRoomDanmuMsg success")
                }
            })
    }

    companion object {
        private val TAG = TCCameraAnchorActivity::class.java.simpleName
    }

    fun updateLiveGoods(goods: GoodsBean?) {
         // The server must confirm the new goods first; only on success is the local card updated
         // and the custom message broadcast to the room.
         RetrofitClient.getInstance().invokePost(this,"api/livePK/sureLiveGood",
            mutableMapOf("roomId" to mRoomId,"goodsId" to goods?.id)
        ).subscribe(object : CommonSubscriber<BaseResponse<Any>>(this,false,false){
            override fun onError(msg: String?, code: String?) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<Any>?) {
                setGoods(goods)
                sendGoods(goods)
             }

        })
    }

    private fun getAudienceList() {
        // Fetches only the first page of four viewers, and setList replaces the strip's contents
        // rather than appending.
        RetrofitClient.getInstance().invokePost(this,"api/livePK/liveUserList",
            mutableMapOf("page" to 1,"size" to 4,"roomId" to mRoomId)
        ).subscribe(object : CommonSubscriber<BaseResponse<MutableList<TCSimpleUserInfo>>>(this,false,false){
            override fun onError(msg: String?, code: String?) {
                LogUtils.e("msg")
            }

            override fun onSuccess(t: BaseResponse<MutableList<TCSimpleUserInfo>>?) {
                mAvatarListAdapter?.setList(t?.data)
            }

        }

        )


    }

    /**
     * EventBus subscriber, chosen by its event type despite the shared method name; it only logs.
     */
    @Subscribe
    fun onRefreshUserInfoEvent(event: AddAudienceToBlackListEvent) {
        LogUtils.e("AudienceListBottom","拉黑用户")
    }

    @Subscribe
    fun onRefreshUserInfoEvent(event: ForbiddenSpeechEvent) {
        LogUtils.e("AudienceListBottom","禁言用户")
    }
}
