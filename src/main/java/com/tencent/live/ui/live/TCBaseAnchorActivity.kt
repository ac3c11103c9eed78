/*
 * Runs the anchor side of a live room. initView reads the room extras and registers this activity
 * as the listener of the shared MLVBLiveRoom. startPublish creates the room, and on success
 * attaches a LiveRoomViewHolder that later receives chat, danmu, praise and gift events. Room
 * callbacks are routed by their cmd string. PK state is kept in mPkRoomId and the countdown timer:
 * invitations, surePk and the server's PK data set the opponent room, and quitting or closing a PK
 * clears it. stopPublish, the exit dialogs and onDestroy cancel the timer and leave the room.
 */
package com.tencent.live.ui.live

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.tencent.live.R
import com.tencent.live.bean.GiftBean
import com.tencent.live.bean.GoodsBean
import com.tencent.live.bean.MessageBean
import com.tencent.live.bean.PkBean
import com.tencent.live.bean.PkTimeDataBean
import com.tencent.live.common.msg.TCChatEntity
import com.tencent.live.common.msg.TCSimpleUserInfo
import com.tencent.live.common.widget.TCInputTextMsgDialog
import com.tencent.live.dialog.AnchorCloseLiveDialog
import com.tencent.live.dialog.FinishDetailDialogFragment
import com.tencent.live.dialog.InvitationReceivedDialog
import com.tencent.live.dialog.LiveErrorDialog
import com.tencent.live.liveroom.IMLVBLiveRoomListener
import com.tencent.live.liveroom.MLVBLiveRoom
import com.tencent.live.liveroom.roomutil.commondef.AnchorInfo
import com.tencent.live.ui.viewholder.LiveRoomViewHolder
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.DateUtil
import com.v.common.util.showCenterToast

import com.tencent.live.socket.bean.AnchorInfo as SocketAnchorInfo

/**
 * 主播直播页的基类：读取 PrepareLiveActivity 传来的房间（room_id、push_url、goodsBean），
 * 通过 MLVBLiveRoom 推流和接收直播间消息（观众进出、聊天、礼物、PK），负责关播与直播结束信息
 */
abstract class TCBaseAnchorActivity : BaseActivity(), IMLVBLiveRoomListener, View.OnClickListener,
    TCInputTextMsgDialog.OnTextSendListener {

    private val TAG = "TCBaseAnchorActivity"

    override val layoutId: Int = R.layout.activity_camera_anchor
    override val useEventBus: Boolean = true
    override val darkMode: Boolean = false

    /**
     * Null until initView, so every room call goes through ?. and is dropped before that.
     */
    protected var mLiveRoom: MLVBLiveRoom? = null
    protected var mRoomId: String? = null
    protected var mPushUrl: String? = null
    protected var mGoodsBean: GoodsBean? = null
    protected val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Counts enter events minus exit events seen by this activity only, and is never allowed below
     * zero.
     */
    protected var mCurrentMemberCount: Long = 0

    protected var mPKLayout: View? = null
    protected var mPkResultLayout: View? = null
    protected var mTvAgainPk: TextView? = null
    private var mTvPkTime: TextView? = null
    /**
     * The PK countdown in progress, if any; getPkData replaces it, and stop, quit, close and
     * destroy cancel it.
     */
    var timer: CountDownTimer? = null

    /**
     * 当前PK对方的直播间
     */
    private var mPkRoomId: String? = null
    /**
     * Null until room creation succeeds, so chat, gift and danmu updates that arrive earlier are
     * dropped.
     */
    private var mLiveRoomViewHolder: LiveRoomViewHolder? = null
    private var mInputTextMsgDialog: TCInputTextMsgDialog? = null

    /**
     * 子类先 setContentView 再调用
     */
    override fun initView() {
        // Missing extras leave these fields null, and createRoom then receives null values.
        mRoomId = intent.getStringExtra("room_id")
        mPushUrl = intent.getStringExtra("push_url")
        mGoodsBean = intent.getSerializableExtra("goodsBean") as GoodsBean?
        mLiveRoom = MLVBLiveRoom.sharedInstance(this)
        // Room callbacks come back to this activity from here on, until onDestroy clears the
        // listener.
        mLiveRoom?.setListener(this)

        mPKLayout = findViewById(R.id.layout_pk)
        mPkResultLayout = findViewById(R.id.lay_pk_result)
        mTvAgainPk = findViewById(R.id.tv_again_pk)
        mTvPkTime = findViewById(R.id.tv_pk_time)
        findViewById<View>(R.id.btn_close).setOnClickListener(this)
        findViewById<View>(R.id.iv_more).setOnClickListener(this)
        findViewById<View>(R.id.btn_message_input).setOnClickListener(this)
        mTvAgainPk?.setOnClickListener(this)

        mInputTextMsgDialog = TCInputTextMsgDialog(this, R.style.InputDialog)
        // Typed text comes back through onTextSend.
        mInputTextMsgDialog?.setmOnTextSendListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_message_input -> mInputTextMsgDialog?.show()
            // Asks the server for another PK with the room last stored in mPkRoomId.
            R.id.tv_again_pk -> surePk(mPkRoomId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling first keeps countdown ticks from writing to the views of a destroyed
        // activity.
        timer?.cancel()
        // Runs even when stopPublish already exited the room, so exitRoom can be called twice.
        mLiveRoom?.exitRoom()
        mLiveRoom?.setListener(null)
    }

    //----------------------------------------- 推流 ---------------------------------------

    open fun startPublish() {
        // A successful creation attaches the interaction views, and a failure stops publishing and
        // shows the error dialog.
        mLiveRoom?.createRoom(mRoomId, mPushUrl, object : IMLVBLiveRoomListener.CreateRoomCallback {
            override fun onSuccess(roomID: String?) {
                onCreateRoomSuccess()
            }

            override fun onError(errCode: Int, errInfo: String?) {
                showErrorAndQuit(errCode, errInfo)
            }
        })
    }

    /**
     * 开始推流后加上聊天、弹幕、点赞、礼物的视图
     */
    open fun onCreateRoomSuccess() {
        // The holder is placed inside R.id.container and is tied to this room's id.
        mLiveRoomViewHolder = LiveRoomViewHolder(this, findViewById(R.id.container), mRoomId)
        mLiveRoomViewHolder?.addToParent()
    }

    open fun stopPublish() {
        timer?.cancel()
        // Both the exit dialogs and the error path pass through here, so they all stop the
        // countdown, leave the room and release the interaction views.
        mLiveRoom?.exitRoom()
        mLiveRoomViewHolder?.onDestroy()
    }

    open fun showErrorAndQuit(errorCode: Int, errorMsg: String?) {
        // Publishing is stopped before the dialog is shown, so the error dialog appears over a
        // room that has already been left.
        Log.e(TAG, "showErrorAndQuit $errorCode $errorMsg")
        stopPublish()
        LiveErrorDialog.newInstance(errorMsg).show(supportFragmentManager)
    }

    /**
     * isError: 直播已被结束（如服务器关闭了房间），不再询问，直接关播并显示直播结束信息
     */
    fun showExitInfoDialog(isError: Boolean) {
        if (isError) {
            stopPublish()
            showPublishFinishDetailsDialog()
            return
        }
        // Only confirming in AnchorCloseLiveDialog stops publishing; dismissing it keeps the live
        // running.
        AnchorCloseLiveDialog().setOnSureListener {
            stopPublish()
            showPublishFinishDetailsDialog()
        }.show(supportFragmentManager)
    }

    fun showPublishFinishDetailsDialog() {
        val finishDetailDialogFragment = FinishDetailDialogFragment()
        val bundle = Bundle()
        bundle.putString("roomId", mRoomId)
        finishDetailDialogFragment.arguments = bundle
        // Not cancelable, so back and outside taps cannot dismiss the end-of-live summary.
        finishDetailDialogFragment.isCancelable = false
        finishDetailDialogFragment.show(supportFragmentManager)
    }

    //----------------------------------------- 直播间消息 ---------------------------------------

    override fun onError(errCode: Int, errMsg: String?) {
        // Errors reported by the room take the same path as a failed createRoom.
        showErrorAndQuit(errCode, errMsg)
    }

    override fun onRoomDestroy(roomID: String?) {
        // The room is already gone, so the close is not confirmed first.
        showExitInfoDialog(true)
    }

    override fun onAudienceEnter(audienceInfo: TCSimpleUserInfo) {
        handleMemberJoinMsg(audienceInfo)
    }

    override fun onAudienceExit(audienceInfo: TCSimpleUserInfo) {
        handleMemberQuitMsg(audienceInfo)
    }

    override fun onRecvRoomCustomMsg(roomID: String?, userID: String?, userName: String?, userAvatar: String?, cmd: String?, message: String?) {
        // Cmd "1" is chat, "5" is chat plus danmu, "4" is praise, "6" is a gift, "10" carries PK
        // gift values and "11" or "12" make the PK state reload from the server; any other cmd is
        // ignored.
        val userInfo = TCSimpleUserInfo(userID, userName, userAvatar)
        when (cmd) {
            "1" -> notifyMsg(userInfo, message, 0)
            "5" -> {
                notifyMsg(userInfo, message, 0)
                mLiveRoomViewHolder?.notifyDanmu(userAvatar, userName, message)
            }
            "4" -> mLiveRoomViewHolder?.notifyPraise()
            "6" -> handleGiftMsg(userInfo, message)
            "10" -> Gson().fromJson(message, PkBean::class.java)?.let {
                // 本直播间的礼物值在左
                val mine = it.beginRoomId == mRoomId
                // If beginRoomId is "A" and this room is "B", the left label shows endGiftValue
                // and the right one shows beginGiftValue. A null message parses to null, and then
                // neither label changes.
                findViewById<TextView>(R.id.tv_gift_value)?.text = if (mine) it.beginGiftValue else it.endGiftValue
                findViewById<TextView>(R.id.tv_other_gift_value)?.text = if (mine) it.endGiftValue else it.beginGiftValue
            }
            "11", "12" -> getPkData()
        }
    }

    open fun handleMemberJoinMsg(userInfo: TCSimpleUserInfo) {
        // Every join adds one and also shows a "来了" row of type 1 in the chat list.
        mCurrentMemberCount++
        notifyMsg(userInfo, "来了", 1)
    }

    open fun handleMemberQuitMsg(userInfo: TCSimpleUserInfo) {
        // An exit for a viewer who joined before this activity began counting would otherwise push
        // the count below zero.
        if (mCurrentMemberCount > 0) {
            mCurrentMemberCount--
        }
    }

    /**
     * giftInfo: 礼物 JSON
     */
    open fun handleGiftMsg(userInfo: TCSimpleUserInfo, giftInfo: String?) {
        // The parsed gift goes to the chat list as a type 5 row and to the gift animation along
        // with the sender's id, name and avatar.
        val gift = Gson().fromJson(giftInfo, GiftBean::class.java)
        notifyMsg(userInfo, "送了" + gift?.giftName, 5)
        mLiveRoomViewHolder?.showGift(gift, userInfo.userid, userInfo.nickname, userInfo.avatar)
    }

    private fun notifyMsg(userInfo: TCSimpleUserInfo, content: String?, type: Int) {
        val entity = TCChatEntity()
        // The nickname gets a full-width colon so the row reads as "name：content". The type value
        // picks the row style: 0 for chat, 1 for a join and 5 for a gift, as used in this class.
        entity.senderName = userInfo.nickname + "："
        entity.content = content
        entity.sendId = userInfo.userid
        entity.type = type
        // Dropped while the view holder has not been created.
        mLiveRoomViewHolder?.notifyMsg(entity)
    }

    override fun onTextSend(msg: String, danmuOpen: Boolean) {
        // With danmu on, the text is sent as cmd "5", which onRecvRoomCustomMsg shows as both a
        // chat row and a danmu; otherwise it is sent as "1". The text is wrapped in MessageBean
        // JSON, and no send callback is passed.
        mLiveRoom?.sendRoomCustomMsg(if (danmuOpen) "5" else "1", Gson().toJson(MessageBean(msg)), null)
    }

    //----------------------------------------- PK ---------------------------------------

    /**
     * 收到PK邀请：同意后由服务器开始PK，开始后 onAcceptRoomPK
     */
    override fun onRequestRoomPK(anchorInfo: AnchorInfo) {
        // The room's AnchorInfo is copied into the socket AnchorInfo that the dialog expects, with
        // the fourth field left null.
        InvitationReceivedDialog.newInstance(
            SocketAnchorInfo(anchorInfo.userID, anchorInfo.roomId, anchorInfo.streamUrl, null, anchorInfo.userName, anchorInfo.userAvatar)
        ).setOnSureListener { agree ->
            if (agree) mPkRoomId = anchorInfo.roomId
            // mPkRoomId is set only when the invitation is accepted. The answer goes to the room
            // either way, and its callback calls onAcceptRoomPK.
            mLiveRoom?.responseRoomPK(anchorInfo, agree) { onAcceptRoomPK(anchorInfo) }
        }.show(supportFragmentManager)
    }

    /**
     * 被邀请方同意的PK已开始：子类显示对方的画面
     */
    open fun onAcceptRoomPK(anchorInfo: AnchorInfo) {}

    override fun onQuitRoomPK(anchorInfo: AnchorInfo) {
        // The opponent has left, so "again" has no room to target until a new PK sets one.
        mPkRoomId = null
        handleQuitPK()
    }

    open fun handleQuitPK() {
        // Overrides that skip super leave the countdown running.
        timer?.cancel()
    }

    /**
     * 与 byRoomId 的直播间(重新)开始PK
     */
    fun surePk(byRoomId: String?) {
        // Stored before the request, so the "again" button keeps this room even if the request
        // fails.
        mPkRoomId = byRoomId
        // Sends this room and the chosen room. The success body is ignored, and an error only
        // shows a toast.
        RetrofitClient.getInstance().invokePost(this, "api/livePK/surePK", mutableMapOf("roomId" to mRoomId, "byRoomId" to byRoomId))
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<Any>?) {}

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }
            })
    }

    fun closePk() {
        // Local PK state is cleared before the request, so it stays cleared even when the server
        // call fails.
        mPkRoomId = null
        timer?.cancel()
        RetrofitClient.getInstance().invokePostBodyNoLifecycle(this, "api/livePK/closePk", mutableMapOf("roomId" to mRoomId))
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<Any>?) {}

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }
            })
    }

    /**
     * PK状态变化后刷新：倒计时（PK中 / 惩罚中）、胜负结果、再来一局
     */
    private fun getPkData() {
        // Reloads the PK status for this room. nowStatus "1" runs the PK countdown, "2" shows the
        // result layout with a penalty countdown, and "3" shows the "again" button.
        RetrofitClient.getInstance().invokePost(this, "api/livePK/getLivePkData", mutableMapOf("roomId" to mRoomId))
            .subscribe(object : CommonSubscriber<BaseResponse<PkTimeDataBean>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<PkTimeDataBean>?) {
                    // A reply without data returns here and leaves the views and the running timer
                    // unchanged.
                    val data = t?.data ?: return
                    // A missing byAnchorInfo clears the stored opponent.
                    mPkRoomId = data.byAnchorInfo?.roomId
                    // Cancelled before any new timer starts, so two countdowns never write the
                    // label at once.
                    timer?.cancel()
                    mPkResultLayout?.visibility = if (data.nowStatus == "2") View.VISIBLE else View.GONE
                    mTvAgainPk?.visibility = if (data.nowStatus == "3") View.VISIBLE else View.GONE
                    val result = data.winLoseData
                    // With status "0" both sides show a draw. Otherwise the left icon shows a win
                    // when winRoom equals this room and a loss when it does not, and the right
                    // icon shows the opposite.
                    val win = result?.winRoom == mRoomId
                    findViewById<ImageView>(R.id.iv_pk_result_left)?.setImageResource(
                        if (result?.status == "0") R.mipmap.ic_pk_a_draw else if (win) R.mipmap.ic_pk_win else R.mipmap.ic_pk_lose)
                    findViewById<ImageView>(R.id.iv_pk_result_right)?.setImageResource(
                        if (result?.status == "0") R.mipmap.ic_pk_a_draw else if (win) R.mipmap.ic_pk_lose else R.mipmap.ic_pk_win)
                    // A null or non-numeric surplusTime stops here, after the result views are
                    // updated and with no countdown running.
                    val seconds = data.surplusTime?.toLongOrNull() ?: return
                    if (data.nowStatus == "1" || data.nowStatus == "2") {
                        // For example, surplusTime "90" counts down 90000 ms in one-second ticks.
                        // Status "1" shows the bare time and status "2" prefixes it with "惩罚".
                        // onFinish leaves the last text in place.
                        timer = object : CountDownTimer(seconds * 1000, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                val time = DateUtil.getTimeFromInt((millisUntilFinished / 1000).toInt())
                                mTvPkTime?.text = if (data.nowStatus == "1") time else "惩罚 $time"
                            }

                            override fun onFinish() {}
                        }.start()
                    }
                }

                // Failures are ignored, so the PK views keep their previous state.
                override fun onError(msg: String?, code: String?) {}
            })
    }
}
