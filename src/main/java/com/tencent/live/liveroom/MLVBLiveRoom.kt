/*
 * Singleton that runs the anchor's side of a live room. It owns the TXLivePusher handed over at
 * preview, one TXLivePlayer per remote anchor keyed by userID, and the room WebSocket opened in
 * createRoom. Operations such as PK invites and chat go out as HTTP posts through post(). Replies
 * and room events come back on the socket callbacks and are forwarded to IMLVBLiveRoomListener,
 * with chat-like events as string cmd codes. PK state lives in mPkAnchor, mPkCallback and a
 * main-thread timeout, and exitRoom tears all of it down.
 */
package com.tencent.live.liveroom

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.gson.Gson
import com.tencent.live.bean.AudienceBean
import com.tencent.live.bean.GiftBean
import com.tencent.live.bean.GoodsBean
import com.tencent.live.bean.PkBean
import com.tencent.live.bean.PkResultBean
import com.tencent.live.common.msg.TCSimpleUserInfo
import com.tencent.live.liveroom.roomutil.commondef.AnchorInfo
import com.tencent.live.liveroom.roomutil.commondef.LoginInfo
import com.tencent.live.socket.SocketMessageListener
import com.tencent.live.socket.WebSocketClient
import com.tencent.live.socket.bean.ChatUserInfo
import com.tencent.live.socket.bean.CloseRoomBean
import com.tencent.live.socket.bean.CommonGroupMessage
import com.tencent.rtmp.ITXLivePlayListener
import com.tencent.rtmp.ITXLivePushListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXLivePlayer
import com.tencent.rtmp.TXLivePusher
import com.tencent.rtmp.ui.TXCloudVideoView
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient

import com.tencent.live.socket.bean.AnchorInfo as SocketAnchorInfo

/**
 * 主播端直播间：推流/拉流走 TXLivePusher、TXLivePlayer，房间消息、PK 走应用自己的服务器
 * （HTTP 接口 + 直播间 WebSocket），事件转给 IMLVBLiveRoomListener
 */
class MLVBLiveRoom private constructor(private val mContext: Context) : SocketMessageListener {

    companion object {
        private const val TAG = "MLVBLiveRoom"

        /**
         * PK邀请等待对方回应的时间
         */
        private const val PK_TIMEOUT = 10_000L
        private var sInstance: MLVBLiveRoom? = null

        /**
         * Stores the application context, so the singleton never holds the first caller's
         * Activity; later calls ignore their context.
         */
        fun sharedInstance(context: Context): MLVBLiveRoom {
            return sInstance ?: MLVBLiveRoom(context.applicationContext).also { sInstance = it }
        }
    }

    /**
     * Uses the main looper, so the PK timeout fires on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private var mListener: IMLVBLiveRoomListener? = null
    private var mLoginInfo: LoginInfo? = null
    private var mPusher: TXLivePusher? = null
    /**
     * Starting a second stream for the same userID replaces the first, and a null userID is a
     * valid key.
     */
    private val mPlayers = HashMap<String?, TXLivePlayer>()
    private var mRoomId: String? = null
    private var mSocketClient: WebSocketClient? = null
    private var mPkAnchor: AnchorInfo? = null
    private var mPkCallback: IMLVBLiveRoomListener.RequestRoomPKCallback? = null
    /**
     * Posted once per invite. It clears the callback, so a late agree or refuse reply from the
     * socket notifies nobody.
     */
    private val mPkTimeout = Runnable {
        mPkCallback?.onTimeOut()
        mPkCallback = null
    }

    /**
     * 房间消息由服务器按 token 鉴权，这里只记下当前用户
     */
    fun login(loginInfo: LoginInfo, callback: IMLVBLiveRoomListener.LoginCallback?) {
        mLoginInfo = loginInfo
        callback?.onSuccess()
    }

    fun setListener(listener: IMLVBLiveRoomListener?) {
        mListener = listener
    }

    fun startLocalPreview(frontCamera: Boolean, pusher: TXLivePusher?, view: TXCloudVideoView?) {
        // Must come before createRoom, which pushes through this pusher. When frontCamera is
        // false, the camera is switched once after the preview starts.
        mPusher = pusher
        pusher?.startCameraPreview(view)
        if (!frontCamera) pusher?.switchCamera()
    }

    /**
     * 房间已由服务器 createRoom 建好：开始推流并接入该房间的消息，推流开始后回调成功
     */
    fun createRoom(roomId: String?, pushUrl: String?, callback: IMLVBLiveRoomListener.CreateRoomCallback?) {
        mRoomId = roomId
        // This local copy makes the create callback fire at most once. The first push-begin
        // reports success, and a later disconnect reaches only mListener.onError.
        var createCallback = callback
        mPusher?.setPushListener(object : ITXLivePushListener {
            override fun onPushEvent(event: Int, param: Bundle?) {
                if (event == TXLiveConstants.PUSH_EVT_PUSH_BEGIN) {
                    createCallback?.onSuccess(roomId)
                    createCallback = null
                } else if (event == TXLiveConstants.PUSH_ERR_NET_DISCONNECT) {
                    createCallback?.onError(event, "推流失败")
                    createCallback = null
                    mListener?.onError(event, "网络已断开，直播结束")
                }
            }

            override fun onNetStatus(status: Bundle?) {}
        })
        mPusher?.startPusher(pushUrl)
        // Joins the room socket right after the push starts, with this object receiving its
        // events.
        mSocketClient = WebSocketClient.getInstance()
        mSocketClient?.init(this)
    }

    /**
     * 停止推流、拉流，断开房间消息
     */
    fun exitRoom() {
        // Cancels the timer first so onTimeOut cannot fire after the room is gone.
        mHandler.removeCallbacks(mPkTimeout)
        mPkCallback = null
        mPkAnchor = null
        for (player in mPlayers.values) player.stopPlay(true)
        mPlayers.clear()
        mPusher?.stopBGM()
        mPusher?.stopPusher()
        mPusher?.stopCameraPreview(true)
        // With the pusher dropped, switchCamera, enableTorch and the BGM calls do nothing until
        // the next preview.
        mPusher = null
        mSocketClient?.close()
        WebSocketClient.release()
        mSocketClient = null
        mRoomId = null
    }

    fun startRemoteView(anchorInfo: AnchorInfo, view: TXCloudVideoView?, callback: IMLVBLiveRoomListener.PlayCallback) {
        val url = anchorInfo.streamUrl
        // A missing stream address fails at once with code -1 and starts no player.
        if (url.isNullOrEmpty()) {
            callback.onError(-1, "没有播放地址")
            return
        }
        // Stops any earlier player for this anchor before creating the new one.
        mPlayers.remove(anchorInfo.userID)?.stopPlay(true)
        val player = TXLivePlayer(mContext)
        player.setPlayerView(view)
        player.setPlayListener(object : ITXLivePlayListener {
            override fun onPlayEvent(event: Int, param: Bundle?) {
                when (event) {
                    TXLiveConstants.PLAY_EVT_PLAY_BEGIN -> callback.onBegin()
                    TXLiveConstants.PLAY_ERR_NET_DISCONNECT -> callback.onError(event, "拉流失败")
                    else -> callback.onEvent(event, param ?: Bundle())
                }
            }

            override fun onNetStatus(status: Bundle?) {}
        })
        mPlayers[anchorInfo.userID] = player
        player.startPlay(url, when {
            url.startsWith("rtmp://") -> TXLivePlayer.PLAY_TYPE_LIVE_RTMP
            url.contains(".m3u8") -> TXLivePlayer.PLAY_TYPE_VOD_HLS
            else -> TXLivePlayer.PLAY_TYPE_LIVE_FLV
        })
    }

    fun stopRemoteView(anchorInfo: AnchorInfo?) {
        mPlayers.remove(anchorInfo?.userID)?.stopPlay(true)
    }

    /**
     * Only stops the local playback of that user.
     */
    fun kickoutJoinAnchor(userID: String) {
        mPlayers.remove(userID)?.stopPlay(true)
    }

    /**
     * 服务器不转发连麦请求，不会有人等这个回应，只记日志
     */
    fun responseJoinAnchor(userID: String?, agree: Boolean, reason: String) {
        Log.i(TAG, "responseJoinAnchor $userID $agree $reason")
    }

    /**
     * 邀请另一个直播间PK：对方同意/拒绝由 WebSocket 告知（可能早于接口的回复），PK_TIMEOUT 内没有回应算超时
     */
    fun requestRoomPK(roomId: String?, callback: IMLVBLiveRoomListener.RequestRoomPKCallback) {
        // A new invite replaces any pending callback and restarts the 10-second timer.
        mPkCallback = callback
        mHandler.removeCallbacks(mPkTimeout)
        mHandler.postDelayed(mPkTimeout, PK_TIMEOUT)
        // A successful request does nothing here; the answer comes from onLinkMicAnchorAgree or
        // onLinkMicAnchorRefuse. On failure the timer is cancelled and the error goes to this
        // request's own callback.
        post("api/chat/liveRequestPk", mutableMapOf("roomId" to mRoomId, "byRoomId" to roomId), {}, { code, info ->
            mHandler.removeCallbacks(mPkTimeout)
            mPkCallback = null
            callback.onError(code, info)
        })
    }

    /**
     * 回应收到的PK邀请；同意且服务器已开始PK时回调 onAccept
     */
    fun responseRoomPK(anchorInfo: AnchorInfo, agree: Boolean, onAccept: () -> Unit) {
        // One endpoint serves both answers, type 1 to accept and 2 to decline. Only an accept
        // whose request succeeds stores the PK anchor and calls onAccept; failures are only
        // logged.
        post("api/chat/liveRejectPk", mutableMapOf("roomId" to mRoomId, "byRoomId" to anchorInfo.roomId, "type" to if (agree) 1 else 2), {
            if (agree) {
                mPkAnchor = anchorInfo
                onAccept()
            }
        }, { code, info -> Log.e(TAG, "responseRoomPK $code $info") })
    }

    /**
     * 停止播放PK对方的画面；服务器上的PK由调用方 closePk 结束
     */
    fun quitRoomPK(callback: IMLVBLiveRoomListener.QuitRoomPKCallback) {
        // Completes synchronously. After this, a close from the other side finds no PK anchor and
        // is ignored.
        stopRemoteView(mPkAnchor)
        mPkAnchor = null
        callback.onSuccess()
    }

    fun sendRoomCustomMsg(cmd: String, message: String, callback: IMLVBLiveRoomListener.SendRoomCustomMsgCallback?) {
        // The sender fields come from login and are null without it.
        val msg = CommonGroupMessage(cmd, message, mLoginInfo?.userName, mLoginInfo?.userAvatar, mLoginInfo?.userID, mRoomId)
        // The whole message is serialized with Gson and sent as the msg parameter.
        post("api/chat/sendLiveGroupMsg", mutableMapOf("roomId" to mRoomId, "msg" to Gson().toJson(msg)),
            { callback?.onSuccess() }, { code, info -> callback?.onError(code, info) })
    }

    fun switchCamera() {
        mPusher?.switchCamera()
    }

    fun enableTorch(enable: Boolean): Boolean {
        return mPusher?.turnOnFlashLight(enable) ?: false
    }

    fun playBGM(path: String) {
        mPusher?.playBGM(path)
    }

    fun stopBGM() {
        mPusher?.stopBGM()
    }

    /**
     * Adapts the HTTP call to two lambdas. The error code string becomes an int, or -1 when it is
     * missing or not numeric, and a null message becomes empty.
     */
    private fun post(path: String, params: MutableMap<String, Any?>, onSuccess: () -> Unit, onError: (Int, String) -> Unit) {
        RetrofitClient.getInstance().invokePostBodyNoLifecycle(mContext, path, params)
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(mContext, false, false) {
                override fun onSuccess(t: BaseResponse<Any>?) {
                    onSuccess()
                }

                override fun onError(msg: String?, code: String?) {
                    onError(code?.toIntOrNull() ?: -1, msg ?: "")
                }
            })
    }

    private fun toAnchorInfo(info: SocketAnchorInfo): AnchorInfo {
        return AnchorInfo(info.userId, info.name, info.headUrl, info.roomId, info.streamUrl)
    }

    private fun roomMsg(userInfo: ChatUserInfo?, cmd: String, message: String?) {
        // Messages without sender info, such as the PK codes, are tagged with the current room id.
        mListener?.onRecvRoomCustomMsg(userInfo?.roomId ?: mRoomId, userInfo?.userId, userInfo?.name, userInfo?.headUrl, cmd, message)
    }

    //----------------------------------------- 直播间 WebSocket 消息 ---------------------------------------

    override fun onConnect() {}

    override fun onDisConnect() {}

    override fun onConnectFailed() {}

    override fun onEnterRoom(audienceBean: AudienceBean?) {
        // Audience events without a payload are dropped.
        audienceBean?.let { mListener?.onAudienceEnter(TCSimpleUserInfo(it.userId, it.name, it.headUrl, it.price)) }
    }

    override fun onLeaveRoom(audienceBean: AudienceBean?) {
        audienceBean?.let { mListener?.onAudienceExit(TCSimpleUserInfo(it.userId, it.name, it.headUrl, it.price)) }
    }

    /**
     * 主播自己关播（isAutoClose "0"）不算
     */
    override fun onRoomClose(closeRoomBean: CloseRoomBean?) {
        // A close for any other room id is ignored.
        if (closeRoomBean?.roomId == mRoomId && closeRoomBean?.isAutoClose != "0") {
            mListener?.onRoomDestroy(mRoomId)
        }
    }

    override fun onReceiveText(chatUserInfo: ChatUserInfo?, message: String?) {
        roomMsg(chatUserInfo, "1", message)
    }

    override fun onReceiveDanmu(chatUserInfo: ChatUserInfo?, message: String?) {
        roomMsg(chatUserInfo, "5", message)
    }

    override fun onReceivePraise(chatUserInfo: ChatUserInfo?) {
        // Praise carries no text, so its message is empty.
        roomMsg(chatUserInfo, "4", "")
    }

    override fun onReceiveGift(chatUserInfo: ChatUserInfo?, giftBean: GiftBean?) {
        // Gson serializes a null gift as the string "null".
        roomMsg(chatUserInfo, "6", Gson().toJson(giftBean))
    }

    override fun onReceiveGoods(data: GoodsBean?) {}

    override fun onPkInfo(pkBean: PkBean?) {
        roomMsg(null, "10", Gson().toJson(pkBean))
    }

    override fun onLinkMicAnchorEnd(data: PkResultBean?) {
        roomMsg(null, "11", Gson().toJson(data))
    }

    override fun onLinkMicAnchorRefreshTime() {
        roomMsg(null, "12", "")
    }

    override fun onLinkMicAnchorApply(anchorInfo: SocketAnchorInfo?) {
        anchorInfo?.let { mListener?.onRequestRoomPK(toAnchorInfo(it)) }
    }

    override fun onLinkMicAnchorAgree(anchorInfo: SocketAnchorInfo?) {
        // Cancels the timer and records the accepting anchor for a later quit or close. It then
        // passes the anchor to the pending callback, which may already have timed out.
        mHandler.removeCallbacks(mPkTimeout)
        mPkAnchor = anchorInfo?.let { toAnchorInfo(it) }
        mPkCallback?.onAccept(mPkAnchor)
        mPkCallback = null
    }

    override fun onLinkMicAnchorRefuse() {
        // If the invite already timed out, the refusal notifies nobody.
        mHandler.removeCallbacks(mPkTimeout)
        mPkCallback?.onReject("对方拒绝了PK邀请")
        mPkCallback = null
    }

    /**
     * 对方结束了PK
     */
    override fun onLinkMicAnchorClose() {
        // Ignored when no PK is active; otherwise the other side's view is stopped before the
        // listener hears of it.
        val anchor = mPkAnchor ?: return
        mPkAnchor = null
        stopRemoteView(anchor)
        mListener?.onQuitRoomPK(anchor)
    }

    override fun onAnchorResume(message: String?, roomId: String?) {}

    override fun onAnchorPause(message: String?, roomId: String?) {}
}
