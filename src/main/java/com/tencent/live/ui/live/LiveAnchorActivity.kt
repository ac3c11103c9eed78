/*
 * Runs the broadcaster side of a live room. At startup it adds the push preview and the prepare
 * view; startLiveSuccess then replaces the prepare view with the shared room view and the anchor
 * view. Socket callbacks inherited from LiveActivity (audience changes, gifts, room close, PK
 * invite, agree, refuse and end) refresh these views or call server endpoints through
 * RetrofitClient. PK state is rebuilt from getLiveData: an active status stores mPkAnchorInfo,
 * moves the local preview left, plays the opponent stream and adds the PK overlay, and endPk
 * undoes all of this. endLive stops push and music and shows the finish summary.
 */
package com.tencent.live.ui.live

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout

import com.blankj.utilcode.util.FileUtils
import com.tencent.live.R
import com.tencent.live.bean.AudienceBean
import com.tencent.live.bean.GiftBean
import com.tencent.live.bean.GoodsBean
import com.tencent.live.bean.PkResultBean
import com.tencent.live.bean.PkTimeDataBean
import com.tencent.live.bean.RoomBean
import com.tencent.live.dialog.AnchorCloseLiveDialog
import com.tencent.live.dialog.CloseLiveDialog
import com.tencent.live.dialog.FinishDetailDialogFragment
import com.tencent.live.dialog.InvitationReceivedDialog
import com.tencent.live.music.LiveMusicBean
import com.tencent.live.socket.bean.AnchorInfo
import com.tencent.live.socket.bean.ChatUserInfo
import com.tencent.live.socket.bean.CloseRoomBean
import com.tencent.live.ui.viewholder.LiveMusicViewHolder
import com.tencent.live.ui.viewholder.LivePrepareViewHolder
import com.tencent.live.ui.viewholder.LivePushViewHolder
import com.tencent.live.ui.viewholder.LiveRoomAnchorViewHolder
import com.tencent.live.ui.viewholder.LiveRoomPkViewHolder
import com.tencent.live.ui.viewholder.LiveRoomPlayViewHolder
import com.tencent.live.ui.viewholder.LiveRoomViewHolder
import com.v.common.data.Constants
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.util.LogUtils
import com.v.common.util.showCenterToast
import com.zhihu.matisse.Matisse

/**
 * 主播端直播页
 */
class LiveAnchorActivity : LiveActivity() {
    override val layoutId: Int
        get() = R.layout.activity_live_anchor
    /**
     * Non-null only until startLiveSuccess removes it, so onBackPressed uses its nullity to tell
     * whether a live session has begun.
     */
    private var mLiveReadyViewHolder: LivePrepareViewHolder? = null
    private var mLivePushViewHolder: LivePushViewHolder? = null
    private var mLiveRoomAnchorViewHolder: LiveRoomAnchorViewHolder? = null
    private var mLiveRoomPlayViewHolder: LiveRoomPlayViewHolder? = null
    private var mLiveMusicViewHolder: LiveMusicViewHolder? = null
    /**
     * Sent as the "type" field to api/chat/liveRejectPk, where 1 agrees and 2 refuses.
     */
    private val TYPE_AGREE = 1
    private val TYPE_REFUSE = 2
    private var mRoot: ViewGroup? = null

    /**
     * Set in onPause so that onResume resumes the push and reports status 2 only after a real
     * pause, not on the first resume.
     */
    private var mPaused = false
    private var mBgmPlaying = false
    /**
     * True from startLiveSuccess until endLive; onConnect reads it to decide whether to ask the
     * server if the room closed during the outage.
     */
    private var mIsLiving = false
    private var mNeedCloseLive = true
    /**
     * Request code that onActivityResult matches to read the answer to a received PK invitation.
     */
    private val REQUEST_RECEIVE_INVITATIOIN = 100

    /**
     * mContainer must be assigned before addReadyView, because the prepare view is attached to it.
     */
    override fun initView() {
        super.initView()
        mContainer = findViewById<FrameLayout>(R.id.container)!!
        addPushView()
        addReadyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so the cover stays the same and no PK answer is sent.
        if (resultCode == Activity.RESULT_OK) {
            //选择封面
            if (requestCode == Constants.REQ_CODE_CHOOSE_PIC) {
                // Passes the list of picked paths from Matisse to the prepare view as the cover.
                mLiveReadyViewHolder?.setCoverFile(
                    Matisse.obtainPathResult(data)
                )
            } else if (requestCode == REQUEST_RECEIVE_INVITATIOIN) {
                // The result carries the choice and the inviting anchor, which go to responsePk
                // the same way as answers from the in-page dialog; a missing choice counts as
                // refuse.
                val isAgree = data?.getBooleanExtra("isAgree", false)
                val anchorInfo = data?.getSerializableExtra("anchor") as AnchorInfo
                responsePk(anchorInfo, if (isAgree!!) TYPE_AGREE else TYPE_REFUSE)
            }

        }
    }

    override fun onBackPressed() {
        // Once live has started, back shows a confirmation dialog instead of leaving the page.
        if (mLiveReadyViewHolder == null) {
            showCloseDialog()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Pauses the push, then reports status 1 (away) to api/chat/liveLeave.
     */
    override fun onPause() {
        LogUtils.e("主播 onPause")
        mLivePushViewHolder?.pausePush()
        super.onPause()
        sendAnchorStatusMsg(1)
        mPaused = true
    }

    override fun onResume() {
        LogUtils.e("主播 onResume")
        super.onResume()
        if (mPaused) {
            mLivePushViewHolder?.resumePush()
            sendAnchorStatusMsg(2)
        }
        mPaused = false
        mNeedCloseLive = true
    }

    /**
     * Tears down PK, music and push in the same way as endLive, but shows no finish dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        endPk()
        stopBgm()
        mLivePushViewHolder?.endPush()
        mDisposable?.dispose()
        mLiveRoomAnchorViewHolder?.removeFromParent()
        mLiveRoomAnchorViewHolder = null
    }

    override fun onEnterRoom(bean: AudienceBean?) {
        super.onEnterRoom(bean)
        mLiveRoomAnchorViewHolder?.updateAudienceList()
    }

    override fun onLeaveRoom(bean: AudienceBean?) {
        super.onLeaveRoom(bean)
        mLiveRoomAnchorViewHolder?.updateAudienceList()
    }

    /**
     * Events for other rooms are ignored, and so is isAutoClose "0". Any other value, including
     * null, ends PK and live: for example, a matching roomId with isAutoClose null ends the live,
     * because null != "0".
     */
    override fun onRoomClose(closeRoomBean: CloseRoomBean?) {
        if (closeRoomBean?.roomId == mLiveBean?.roomId) {
            if (closeRoomBean?.isAutoClose != "0") {
                endPk()
                endLive()
            }
        }
    }

    /**
     * After a reconnect during live, liveIsClose decides whether to end the live or resume the
     * push that onDisConnect paused.
     */
    override fun onConnect() {
        super.onConnect()
        if (mIsLiving) {
            liveIsClose()
        }
    }

    override fun onDisConnect() {
        super.onDisConnect()
        mLivePushViewHolder?.pausePush()
    }

    /**
     * 接收到邀请PK
     */
    override fun onLinkMicAnchorApply(anchorInfo: AnchorInfo?) {
        // A null invitation is dropped without showing a dialog.
        if (anchorInfo != null) {
            startInvitationReceivedDialog(anchorInfo)
        }
    }

    /**
     * The PK layout is built from the server state in getLiveData, not from the socket payload.
     */
    override fun onLinkMicAnchorAgree(anchorInfo: AnchorInfo?) {
        getLiveData(mLiveBean?.roomId)
    }

    /**
     * 对方拒绝pk邀请
     */
    override fun onLinkMicAnchorRefuse() {
        showCenterToast("对方已拒绝您的PK邀请")
    }

    override fun onLinkMicAnchorRefreshTime() {
        LogUtils.e("请求刷新时间 --")
        getLiveData(
            mLiveBean?.roomId
        )
    }

    /**
     * Re-fetches PK state. getLiveData only adds views for statuses 1–3 and never removes them.
     */
    override fun onLinkMicAnchorEnd(bean: PkResultBean?) {
        super.onLinkMicAnchorEnd(bean)
        getLiveData(mLiveBean?.roomId)
    }

    /**
     * 结束PK
     */
    override fun onLinkMicAnchorClose() {
        endPk()
    }


    /**
     * A gift changes both the ranking and the earnings, so both are reloaded.
     */
    override fun onReceiveGift(userInfo: ChatUserInfo?, giftBean: GiftBean?) {
        super.onReceiveGift(userInfo, giftBean)
        mLiveRoomAnchorViewHolder?.updateAudienceList()
        mLiveRoomAnchorViewHolder?.getRoomEarning()
    }

    /**
     * 创建邀请PK对话框
     */
    fun startInvitationReceivedDialog(anchorInfo: AnchorInfo) {
        InvitationReceivedDialog.newInstance(anchorInfo)
            .setOnSureListener { isAgree ->
                responsePk(anchorInfo, if (isAgree) TYPE_AGREE else TYPE_REFUSE)
            }
            .show(supportFragmentManager)
    }

    //-----------------------------------------主播推流---------------------------------------
    /**
     * 添加推流预览
     */
    private fun addPushView() {
        // The preview lives in preview_container, which the PK opponent player shares later.
        mLivePushViewHolder = LivePushViewHolder(this, findViewById<FrameLayout>(R.id.preview_container))
        mLivePushViewHolder?.addToParent()
        mLivePushViewHolder?.subscribeActivityLifeCycle()
    }

    //-----------------------------------------直播准备布局---------------------------------------
    /**
     * 添加直播准备布局
     */
    private fun addReadyView() {
        mLiveReadyViewHolder = LivePrepareViewHolder(this, mContainer)
        mLiveReadyViewHolder?.addToParent()
    }

    //-----------------------------------------直播公共视图---------------------------------------
    /**
     * 添加直播公共布局
     */
    private fun addLiveCommonView(goodsBean: GoodsBean?) {
        // The goods card is shown only when startLiveSuccess passes a goodsBean.
        mLiveRoomViewHolder = LiveRoomViewHolder(this, mContainer, mLiveBean?.roomId)
        mLiveRoomViewHolder?.addToParent()
        mLiveRoomViewHolder?.subscribeActivityLifeCycle()
        goodsBean?.let { mLiveRoomViewHolder?.notifyGoods(it) }
    }


    //-----------------------------------------直播间布局---------------------------------------
    /**
     * 添加直播视图
     */
    private fun addAnchorView() {
        // Reads mLiveBean, so it must run after startLiveSuccess assigns the room; the user id is
        // null if no profile is stored.
        mLiveRoomAnchorViewHolder =
            LiveRoomAnchorViewHolder(
                this,
                mContainer,
                mLiveBean?.roomId, UserProfileData.getUserInfo()?.id
            )
        mLiveRoomAnchorViewHolder?.addToParent()
    }

    /**
     * 添加背景音乐视图
     */
    private fun addPlayMusicView(musicBean: LiveMusicBean?) {
        // The music view is created once and reused for later tracks until stopBgm clears it. It
        // gets the push holder.
        if (mLiveMusicViewHolder == null) {
            mLiveMusicViewHolder = LiveMusicViewHolder(this, mContainer, mLivePushViewHolder)
            mLiveMusicViewHolder?.subscribeActivityLifeCycle()
            mLiveMusicViewHolder?.addToParent()
        }
        // A null bean only makes sure the view exists and does not play anything.
        if (musicBean != null) {
            mLiveMusicViewHolder?.play(musicBean)
        }
    }

    /**
     * PK播放视图
     */
    private fun addPlayView(playUrl: String?) {
        // Only the first call creates the player and plays. For example, a second call with a
        // different URL while a PK is shown does nothing until endPk nulls the holder.
        if (mLiveRoomPlayViewHolder == null) {
            mLiveRoomPlayViewHolder = LiveRoomPlayViewHolder(this, findViewById<FrameLayout>(R.id.preview_container))
            mLiveRoomPlayViewHolder?.addToParent()
            mLiveRoomPlayViewHolder?.subscribeActivityLifeCycle()
            //播放视图移到右侧
            mLiveRoomPlayViewHolder?.showVideoViewToRight()
            mLiveRoomPlayViewHolder?.play(playUrl)
        }
    }

    /**
     * 添加PK视图
     */
    private fun addPkView() {
        // Idempotent like addPlayView, so repeated getLiveData refreshes reuse the same overlay.
        if (mLiveRoomPkViewHolder == null) {
            mLiveRoomPkViewHolder = LiveRoomPkViewHolder(this, mContainer)
            mLiveRoomPkViewHolder?.addToParent()
            mLiveRoomPkViewHolder?.subscribeActivityLifeCycle()
        }
    }

    /**
     * 发送主播离开/返回状态
     */
    private fun sendAnchorStatusMsg(type: Int) {
        // Fire-and-forget: both callbacks are empty, so a failed away/back report is neither
        // retried nor shown.
        RetrofitClient.getInstance().invokePostBodyNoLifecycle(
            this,
            "api/chat/liveLeave",
            mutableMapOf("roomId" to mLiveBean?.roomId, "type" to type)
        ).subscribe(object :
            CommonSubscriber<BaseResponse<Any>>(this, false, false) {
            override fun onError(msg: String, code: String) {
            }

            override fun onSuccess(t: BaseResponse<Any>?) {
            }
        })
    }

    fun setPkBtnVisible(visible: Boolean) {
        mLiveRoomAnchorViewHolder?.setPkBtnVisible(visible)
    }

    //-----------------------------------------对外接口---------------------------------------

    /**
     * 开始直播
     */
    fun startLiveSuccess(bean: RoomBean, goodsBean: GoodsBean? = null) {
        mIsLiving = true
        sendHeartbeat()
        // Assigned before the room and anchor views are added, because both read mLiveBean.roomId.
        mLiveBean = bean
        mLiveReadyViewHolder?.let {
            it.removeFromParent()
            mLiveReadyViewHolder = null
        }
        mLivePushViewHolder?.apply {
            startPush(bean.pushUrl)
            bean.coverUrl?.let { imageUrl ->
                setPauseImage(imageUrl)
            }
        }
        addLiveCommonView(goodsBean)
        addAnchorView()
    }

    /**
     * 开启美颜
     */
    fun setBeauty() {
        mLivePushViewHolder?.beauty()
        mLiveRoomAnchorViewHolder?.showHideToolBar()
        mLiveRoomViewHolder?.setMessageViewVisibility()
        mLiveReadyViewHolder?.showBeauty()

    }

    /**
     * 切换摄像头
     */
    fun toggleCamera() {
        mLivePushViewHolder?.toggleCamera()
    }

    /**
     * 切换闪光灯
     */
    fun toggleFlash() {
        mLivePushViewHolder?.toggleFlash()
    }

    /**
     * PK结束
     */
    fun endPk() {
        // Cleared first so that showCloseDialog goes back to the plain exit dialog.
        mPkAnchorInfo = null
        mLivePushViewHolder?.changeVideoViewToBig()
        mLiveRoomPlayViewHolder?.stop()
        mLiveRoomPlayViewHolder?.removeFromParent()
        mLiveRoomPlayViewHolder = null
        mLiveRoomPkViewHolder?.removeFromParent()
        mLiveRoomPkViewHolder = null
        setPkBtnVisible(true)
    }

    /**
     * 结束直播
     */
    fun endLive() {
        mIsLiving = false
        stopBgm()
        mLivePushViewHolder?.endPush()
        mDisposable?.dispose()
        mLiveRoomAnchorViewHolder?.removeFromParent()
        mLiveRoomAnchorViewHolder = null
        // The finish dialog reads the room id from mLiveBean, which is kept after the push ends.
        showPublishFinishDetailsDialog()
    }

    /**
     * 开始播放音乐
     */
    fun startPlayMusic(musicBean: LiveMusicBean?) {
        if (musicBean != null) {
            addPlayMusicView(musicBean)
        }
        mBgmPlaying = true

    }

    /**
     * 停止播放音乐
     */
    fun stopBgm() {
        // Downloaded files in MUSIC_PATH are deleted only when a music view exists, so a call with
        // no music only resets the flags.
        if (mLiveMusicViewHolder != null) {
            FileUtils.deleteAllInDir(Constants.MUSIC_PATH)
            mLivePushViewHolder?.stopBgm()
            mLiveMusicViewHolder?.removeFromParent()
            mLiveMusicViewHolder = null
        }
        mLiveMusicViewHolder = null
        mBgmPlaying = false
    }

    /**
     * 退出PK
     */
    fun quitPk() {
        closePk()
    }

    /**
     * 显示被邀请PK后的视图
     */
    fun showPkView(anchorInfo: AnchorInfo?) {
        if (anchorInfo == null) {
            return
        }
        mLivePushViewHolder?.showVideoViewToLeft()
        //添加播放视图
        addPlayView(anchorInfo.streamUrl)
    }

    /**
     * 显示主播退出确认框
     */
    fun showAnchorExitDialog() {
        val dialog = AnchorCloseLiveDialog()
        dialog.setOnSureListener {
            endLive()
        }
        dialog.show(supportFragmentManager)
    }

    /**
     * 显示关闭弹窗
     */
    fun showCloseDialog() {
        if (mPkAnchorInfo == null) {
            showAnchorExitDialog()
        } else {
            val dialog = CloseLiveDialog()
            dialog.setOnSureListener { type ->
                if (type == 1) {
                    quitPk()
                } else if (type == 2) {
                    quitPk()
                    endLive()
                }
            }.show(supportFragmentManager)
        }
    }

    /**
     * 直播结束信息
     */
    fun showPublishFinishDetailsDialog() {
        val finishDetailDialogFragment = FinishDetailDialogFragment()
        val bundle = Bundle()
        bundle.putString("roomId", mLiveBean?.roomId)
        finishDetailDialogFragment.arguments = bundle
        // Not cancelable, so the summary stays until the dialog itself closes.
        finishDetailDialogFragment.isCancelable = false
        finishDetailDialogFragment.show(supportFragmentManager)
    }

    /**
     * 回应PK邀请/1 同意 2 拒绝
     */
    private fun responsePk(bean: AnchorInfo?, type: Int) {
        RetrofitClient.getInstance().invokePost(
            this,
            "api/chat/liveRejectPk",
            mutableMapOf("roomId" to mLiveBean?.roomId, "byRoomId" to bean?.roomId, "type" to type)
        ).subscribe(object :
            CommonSubscriber<BaseResponse<Any>>(this, false, false) {
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<Any>?) {
                if (type == TYPE_AGREE) {
                    showPkView(bean)
                }
            }
        })
    }

    /**
     * 关闭PK
     */
    protected fun closePk() {
        RetrofitClient.getInstance().invokePostBodyNoLifecycle(
            this,
            "api/livePK/closePk",
            mutableMapOf("roomId" to mLiveBean?.roomId)
        ).subscribe(object :
            CommonSubscriber<BaseResponse<Any>>(this, false, false) {
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<Any>?) {
            }
        })
    }

    /**
     * 网络重连后检查直播间是否已关闭
     */
    protected fun liveIsClose() {
        RetrofitClient.getInstance().invokePostBodyNoLifecycle(
            this,
            "api/live/liveRoomIsClose",
            mutableMapOf("roomId" to mLiveBean?.roomId)
        ).subscribe(object :
            CommonSubscriber<BaseResponse<Any>>(this, false, false) {
            override fun onError(msg: String, code: String) {
                if (code == "1") {
                    endPk()
                    endLive()
                }

            }

            // On success the heartbeat restarts, the paused push resumes and PK state is
            // re-fetched in case a PK ran during the outage.
            override fun onSuccess(t: BaseResponse<Any>?) {
                LogUtils.e("重新推流了哦")
                sendHeartbeat()
                mLivePushViewHolder?.resumePush()
                getLiveData(mLiveBean?.roomId)
            }
        })
    }

    /**
     * Statuses "1", "2" and "3" count as an active PK. For example, nowStatus "2" stores
     * byAnchorInfo, lays out the split view, adds the overlay, fills it with the timing data and
     * hides the PK button. Any other status or null data changes nothing.
     */
    fun getLiveData(roomId: String?) {
        RetrofitClient.getInstance().invokePost(
            this,
            "api/livePK/getLivePkData",
            mutableMapOf("roomId" to roomId)
        ).subscribe(object :
            CommonSubscriber<BaseResponse<PkTimeDataBean>?>(this, false, false) {
            override fun onError(msg: String, code: String) {
                msg?.let {
                    LogUtils.e(it)
                }
            }

            override fun onSuccess(t: BaseResponse<PkTimeDataBean>?) {
                t?.let {
                    val data = it.data
                    if (data != null) {
                        if (data.nowStatus == "1" || data.nowStatus == "2" || data.nowStatus == "3") {
                            mPkAnchorInfo = data.byAnchorInfo
                            showPkView(data.byAnchorInfo)
                            addPkView()
                            mLiveRoomPkViewHolder?.showView(data, roomId)

                            setPkBtnVisible(false)
                        }
                    }
                }

            }
        })
    }

    /**
     * 同意pk
     */
    fun surePk() {
        RetrofitClient.getInstance().invokePost(
            this,
            "api/livePK/surePK",
            mutableMapOf(
                "roomId" to mLiveBean?.roomId,
                "byRoomId" to mPkAnchorInfo?.roomId
            )
        ).subscribe(object :
            CommonSubscriber<BaseResponse<Any>?>(this, false, false) {
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<Any>?) {
            }
        })
    }

}
