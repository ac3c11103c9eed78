/*
 * Keeps one OkHttp WebSocket open to the live-room message server and turns incoming JSON frames
 * into calls on a SocketMessageListener. The URL is built once, at construction, from the
 * profile's IM address and the user token. init() must run first: it builds the client and
 * request, registers for network-status changes and calls connect(). The listener from
 * createListener() then records the open socket, starts the heartbeat on mHandler and forwards
 * callbacks to the main looper through wsMainHandler. Received text is routed by envelope status
 * in handleSocketMessage and, for group messages, by command in handleGroupMessage; close() tears
 * down the socket, both handlers and the network registration.
 */
package com.tencent.live.socket

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.tencent.live.bean.AudienceBean
import com.tencent.live.bean.GiftBean
import com.tencent.live.bean.GoodsBean
import com.tencent.live.bean.MessageBean
import com.tencent.live.bean.PkBean
import com.tencent.live.bean.PkResultBean
import com.tencent.live.socket.bean.AnchorInfo
import com.tencent.live.socket.bean.ChatBaseMsg
import com.tencent.live.socket.bean.ChatUserInfo
import com.tencent.live.socket.bean.CloseRoomBean
import com.tencent.live.socket.bean.CommonGroupMessage
import com.tencent.live.socket.bean.GroupMessageResponse
import com.v.common.data.Constants
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.util.GsonUtil
import com.v.common.util.LogUtils

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

/**
 * WebSocket client for the live room.
 */
class WebSocketClient : NetworkUtils.OnNetworkStatusChangedListener {
    /**
     * Null until init(); connect() reaches it through a safe call, so calling connect() before
     * init() opens nothing.
     */
    private var client: OkHttpClient? = null

    private var request: Request? = null

    /**
     * Set by init(); every dispatch below reaches it through a null check or safe call, so a null
     * listener silently drops events.
     */
    @JvmField
    var mListener: SocketMessageListener? = null

    /**
     * Set from newWebSocket() in connect() and again in onOpen; cleared by onClosing, onClosed and
     * close(), but not by onFailure.
     */
    @JvmField
    var mWebSocket: WebSocket? = null

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the instance,
     * usually whichever thread first calls getInstance(). It runs only the heartbeat.
     */
    @JvmField
    var mHandler: Handler? = Handler()

    /**
     * Bound to the main looper in init(); until then reconnect() posts nothing but still
     * increments connectNum.
     */
    @JvmField
    var wsMainHandler: Handler? = null

    /**
     * Counts reconnects scheduled since the last successful open; only onOpen with status 101
     * resets it.
     */
    @JvmField
    var connectNum = 0

    /**
     * True only after onOpen receives status 101; onClosing, onClosed and onFailure set it back to
     * false.
     */
    @JvmField
    var isConnect = false

    /**
     * Time of the last heartbeat send; starting at 0 makes the first heartbeat check always pass.
     */
    private var sendTime: Long = 0
    /**
     * Assigned in the init block at the bottom of the class, which runs when the instance is
     * constructed.
     */
    private val WSURL: String

    fun init(message: SocketMessageListener) {
        // All three timeouts are 60 seconds.
        client = OkHttpClient.Builder()
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build()
        request = Request.Builder().url(WSURL).build()
        mListener = message
        wsMainHandler = Handler(Looper.getMainLooper())
        // After this, a returning network calls onConnected, which may schedule a reconnect.
        NetworkUtils.registerNetworkStatusChangedListener(this)
        connect()
    }

    /**
     * Opens the websocket unless it is already connected.
     */
    fun connect() {
        // Requires both a held socket and the open flag, so a socket still in its handshake does
        // not count as connected.
        if (isConnect()) {
            LogUtils.e("WebSocket \u5df2\u7ecf\u8fde\u63a5\uff01")
            return
        }
        // The returned socket is kept in mWebSocket so close() can cancel a pending handshake.
        // isConnect() stays false until the handshake finishes, and a second call before then
        // starts another handshake.
        mWebSocket = client?.newWebSocket(request, createListener())
    }

    /**
     * Waits and connects again, at most a limited number of times.
     */
    fun reconnect() {
        // With MAX_NUM 5, counts 0 through 5 pass, so six reconnects can be scheduled; at
        // connectNum 5 one more is posted and the count becomes 6, after which only the log line
        // runs.
        if (connectNum <= MAX_NUM) {
            // The next attempt is posted to the main looper after 5000 ms, so the calling
            // thread is not blocked.
            wsMainHandler?.postDelayed({ connect() }, MILLIS.toLong())
            connectNum++
        } else LogUtils.e("reconnect over $MAX_NUM,please check url or network")
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType) {
        LogUtils.e("\u7f51\u7edc\u8fde\u63a5\u6210\u529f")
        // Goes through reconnect(), so a network return counts against the same retry limit and
        // waits the same 5 seconds.
        if (!isConnect) reconnect()
    }

    override fun onDisconnected() {
        LogUtils.e("\u7f51\u7edc\u8fde\u63a5\u65ad\u5f00")
    }

    /**
     * Shares its name with the field; inside the class, isConnect() is the method and isConnect
     * the flag.
     */
    fun isConnect(): Boolean {
        return mWebSocket != null && isConnect
    }

    /**
     * @param msg a String or a ByteString
     * @return whether the message was queued
     */
    fun sendMessage(msg: Any): Boolean? {
        // Stays false when not connected or when msg is neither a String nor a ByteString; in the
        // second case the check below still calls reconnect().
        var isSendSuccess: Boolean? = false
        // Messages are only sent while connected.
        if (mWebSocket != null && isConnect) {
            if (msg is String) {
                isSendSuccess = mWebSocket?.send(msg)
            } else if (msg is ByteString) {
                isSendSuccess = mWebSocket?.send(msg)
            }
            // OkHttp's send returns false when it cannot queue the message, for example after the
            // socket has begun closing; that case schedules a reconnect.
            if (isSendSuccess != true) {
                reconnect()
            }
        }
        return isSendSuccess
    }

    /**
     * Sends raw bytes when connected.
     */
    fun sendMessage(byteString: ByteString?): Boolean {
        // Unlike the Any overload, a false result here does not schedule a reconnect.
        return if (!isConnect()) false else mWebSocket!!.send(byteString)
    }

    /**
     * Closes the websocket and releases the handlers.
     */
    fun close() {
        // Cancelling first stops the connection at once. The close call after it is sent to the
        // same socket object before the reference is dropped.
        if (mWebSocket != null) {
            mWebSocket?.cancel()
            // Close code 1001 is the RFC 6455 "going away" status. mWebSocket is cleared whenever
            // a socket is held, including one still in its handshake.
            mWebSocket?.close(1001, "\u5ba2\u6237\u7aef\u4e3b\u52a8\u5173\u95ed\u8fde\u63a5")
            mWebSocket = null
        }
        // Removing every callback stops the heartbeat loop, and clearing wsMainHandler drops any
        // reconnect still waiting its 5 seconds.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        wsMainHandler?.removeCallbacksAndMessages(null)
        wsMainHandler = null
        // Stops onConnected from scheduling reconnects for this instance.
        NetworkUtils.unregisterNetworkStatusChangedListener(this)
    }

    /**
     * WebSocket event callbacks.
     */
    private fun createListener(): WebSocketListener {
        return object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                super.onOpen(webSocket, response)
                LogUtils.e("WebSocket \u6253\u5f00:${response.code()}")
                // Replaces the reference saved by connect() with the socket OkHttp reports as
                // open.
                mWebSocket = webSocket
                // 101 means the protocol switch succeeded
                isConnect = response.code() == 101
                // The retry budget is restored only on a real protocol switch.
                if (isConnect) connectNum = 0
                LogUtils.e("WebSocket \u8fde\u63a5\u6210\u529f")
                // OkHttp delivers these callbacks on its own thread, so the listener is normally
                // reached through a post to the main looper; the direct call covers the case where
                // this already runs on main.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    wsMainHandler?.post {
                        mListener?.onConnect()
                    }
                } else {
                    mListener?.onConnect()
                }
                // The first heartbeat runs HEART_BEAT_RATE (10 s) after the open.
                mHandler?.postDelayed(heartBeatRunnable, HEART_BEAT_RATE)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                super.onMessage(webSocket, text)
                LogUtils.e("\u6536\u5230\u6d88\u606f\uff1a$text")
                // Handle messages on the main thread
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    wsMainHandler?.post {
                        handleSocketMessage(text)
                    }
                } else {
                    handleSocketMessage(text)
                }
            }

            /**
             * Runs when the peer starts the close. State is cleared and the heartbeat stopped, but
             * no reconnect is scheduled here.
             */
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosing(webSocket, code, reason)
                mWebSocket = null
                isConnect = false
                mHandler?.removeCallbacksAndMessages(null)
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    wsMainHandler?.post {
                        mListener?.onDisConnect()
                    }
                } else {
                    mListener?.onDisConnect()
                }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosed(webSocket, code, reason)
                mWebSocket = null
                isConnect = false
                mHandler?.removeCallbacksAndMessages(null)
                // Unlike onClosing, this calls the listener on the thread that delivered the
                // callback.
                mListener?.onDisConnect()
            }

            /**
             * Connection failed; reconnects while the network is up and the retry limit is not reached.
             */
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                super.onFailure(webSocket, t, response)
                // A response exists only when the failure came with an HTTP reply, for example a
                // rejected handshake.
                if (response != null) {
                    val code = response.code()
                    val message = response.message()
                    LogUtils.e("WebSocket \u8fde\u63a5\u5931\u8d25\uff1a$message $code")
                }
                LogUtils.e("WebSocket \u8fde\u63a5\u5931\u8d25\u5f02\u5e38\u539f\u56e0\uff1a" + t.message)
                // mWebSocket is kept, but isConnect() now reports false through this flag.
                isConnect = false
                mHandler?.removeCallbacksAndMessages(null)
                // Without a network no retry is made here; onConnected schedules one when the
                // network returns.
                if (!NetworkUtils.isConnected()) { // no network, so no reconnect
                    LogUtils.e("\u7f51\u7edc\u672a\u8fde\u63a5")
                    if (mListener != null) {
                        wsMainHandler?.post {
                            mListener?.onDisConnect()
                        }
                    }
                } else if (connectNum < MAX_NUM) {
                    // An empty message, or exactly "Socket closed", is treated as a deliberate
                    // close and schedules nothing.
                    if (StringUtils.isEmpty(t.message) || t.message == "Socket closed") { // closed on purpose
                    } else {
                        reconnect()
                    }
                } else if (mListener != null) {
                    // Called on the thread that delivered the failure, not posted to the main
                    // looper.
                    mListener?.onDisConnect()
                }
            }
        }
    }

    /**
     * Sends a heartbeat at a fixed interval.
     */
    val heartBeatRunnable: Runnable = object : Runnable {
        // The runnable posts itself again on every run. The time check skips sending when another
        // run already sent within the last 10 s, for example when two loops were started by two
        // opens.
        override fun run() {
            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                val isSuccess: Boolean?
                sendTime = System.currentTimeMillis()
                val msg = ChatBaseMsg()
                // heartbeat marker
                msg.head = Constants.VLSD_IM_HEART_REQUEST
                // Throws if no user info is stored, and the exception ends this heartbeat loop.
                msg.fromUserId = UserProfileData.getUserInfo()!!.id
                val jsonString = Gson().toJson(msg)
                // Goes through the Any overload, so a failed heartbeat also schedules a reconnect.
                isSuccess = sendMessage(jsonString)
                LogUtils.e("\u5fc3\u8df3\u662f\u5426\u53d1\u9001\u6210\u529f$isSuccess")
            }
            // This re-post keeps the loop alive until onClosing, onClosed, onFailure or close()
            // removes mHandler's callbacks.
            mHandler?.postDelayed(this, HEART_BEAT_RATE)
        }
    }

    /**
     * Dispatches a message received from the server by its status.
     */
    internal fun handleSocketMessage(msg: String?) {
        // A null parse result skips all dispatch; statuses that match no branch below are ignored
        // too.
        val groupMessageResponse =
            GsonUtil.get(msg, GroupMessageResponse::class.java)
        if (groupMessageResponse != null) {
            when (groupMessageResponse.status) {
                // Heartbeat replies need no action.
                Constants.SOCKET_MESSAGE_HEART -> {
                }

                Constants.SOCKET_MESSAGE_ENTER_GROUP -> {
                    // someone entered
                    val bean = if (groupMessageResponse.msg != null) {
                        GsonUtil.get(
                            groupMessageResponse.msg,
                            AudienceBean::class.java
                        )
                    } else {
                        null
                    }
                    if (mListener != null) {
                        mListener!!.onEnterRoom(bean)
                    }
                }

                Constants.SOCKET_MESSAGE_QUIT_GROUP -> {
                    // someone left
                    val bean = if (groupMessageResponse.msg != null) {
                        GsonUtil.get(
                            groupMessageResponse.msg,
                            AudienceBean::class.java
                        )
                    } else {
                        null
                    }
                    if (mListener != null) {
                        mListener!!.onLeaveRoom(bean)
                    }
                }

                Constants.SOCKET_MESSAGE_REFUSE_PK -> {
                    // link mic refused
                    mListener?.onLinkMicAnchorRefuse()
                }

                Constants.SOCKET_MESSAGE_DISSOLUTION_GROUP -> {
                    // room closed
                    val closeRoomBean = if (groupMessageResponse.msg != null) {
                        GsonUtil.get(
                            groupMessageResponse.msg,
                            CloseRoomBean::class.java
                        )
                    } else {
                        null
                    }
                    if (mListener != null) {
                        mListener!!.onRoomClose(closeRoomBean)
                    }
                }

                // Gson returns null for a null JSON string, so a missing payload reaches the
                // listener as null.
                Constants.SOCKET_MESSAGE_REQUEST_PK -> {
                    // link mic request
                    val linkBean = Gson().fromJson(
                        groupMessageResponse.msg,
                        AnchorInfo::class.java
                    )
                    if (mListener != null) {
                        mListener!!.onLinkMicAnchorApply(linkBean)
                    }
                }

                Constants.SOCKET_MESSAGE_AGREE_PK -> {
                    // link mic accepted
                    val linkBean = Gson().fromJson(
                        groupMessageResponse.msg,
                        AnchorInfo::class.java
                    )
                    if (mListener != null) {
                        mListener!!.onLinkMicAnchorAgree(linkBean)
                    }
                }

                Constants.SOCKET_MESSAGE_GROUP -> {
                    // group message
                    val msgBean = Gson().fromJson(
                        groupMessageResponse.msg,
                        CommonGroupMessage::class.java
                    )
                    // The command field is converted to Int before the second dispatch; a missing
                    // cmd drops the message.
                    msgBean.cmd?.let {
                        handleGroupMessage(
                            it.toInt(),
                            msgBean.name,
                            msgBean.userId,
                            msgBean.headUrl,
                            msgBean.roomId,
                            msgBean.data
                        )
                    }
                }
            }
        }
    }

    /**
     * Dispatches a group message by its command.
     * @param msgHead message command
     * @param name sender name
     * @param userId sender id
     * @param headImgUrl sender avatar
     * @param target message payload as JSON
     */
    private fun handleGroupMessage(
        msgHead: Int, name: String?, userId: String?, headImgUrl: String?,
        roomId: String?, target: String?,
    ) {
        // Commands that match no branch are ignored.
        when (msgHead) {
            Constants.IMCMD_PAILN_TEXT -> {
                val msgBean = Gson().fromJson(target, MessageBean::class.java)
                if (mListener != null) {
                    // A ChatUserInfo is built from the envelope's sender fields; only the text
                    // comes from the payload.
                    mListener!!.onReceiveText(
                        ChatUserInfo(name, headImgUrl, userId, roomId), msgBean.message
                    )
                }
            }

            Constants.IMCMD_PRAISE -> if (mListener != null) {
                mListener!!.onReceivePraise(
                    ChatUserInfo(name, headImgUrl, userId, roomId)
                )
            }

            Constants.IMCMD_DANMU -> {
                val msgBean = Gson().fromJson(target, MessageBean::class.java)
                if (mListener != null) {
                    mListener!!.onReceiveDanmu(
                        ChatUserInfo(name, headImgUrl, userId, roomId), msgBean.message
                    )
                }
            }

            Constants.IMCMD_GIFT -> {
                val gift = Gson().fromJson(target, GiftBean::class.java)
                // The sender details come from the envelope, as for text messages, and the parsed
                // gift is passed alongside them.
                mListener?.onReceiveGift(
                    ChatUserInfo(name, headImgUrl, userId, roomId), gift
                )
            }

            Constants.IMCMD_ADD_GOODS -> {
                val goodsBean = Gson().fromJson(target, GoodsBean::class.java)
                mListener?.onReceiveGoods(goodsBean)
            }

            Constants.IMCMD_PK_INFO -> {
                // pk started
                val startPk = Gson().fromJson(target, PkBean::class.java)
                mListener?.onPkInfo(startPk)
            }

            Constants.IMCMD_PK_END -> {
                // pk ended
                val mPkInfo = Gson().fromJson(target, PkResultBean::class.java)
                mListener?.onLinkMicAnchorEnd(mPkInfo)
            }

            // This command is matched by its literal value, not by a Constants entry.
            12 -> {
                // refresh time
                mListener?.onLinkMicAnchorRefreshTime()
            }

            Constants.IMCMD_QUIT_PK -> {
                // link mic closed
                mListener?.onLinkMicAnchorClose()
            }

            Constants.IMCMD_ANCHOR_PAUSE -> {
                // anchor left
                val hintMessage = Gson().fromJson(target, MessageBean::class.java)
                // Besides the parsed hint text, the room id from the envelope is passed so the
                // listener can tell which room paused.
                mListener?.onAnchorPause(hintMessage.message, roomId)
            }

            Constants.IMCMD_ANCHOR_RESUME -> {
                // anchor back
                val hintMessage = Gson().fromJson(target, MessageBean::class.java)
                mListener?.onAnchorResume(hintMessage.message, roomId)
            }
        }
    }

    companion object {
        /**
         * Created by getInstance() and dropped by release().
         */
        private var mInstance: WebSocketClient? = null

        // delay before a reconnect (milliseconds)
        private const val MILLIS = 5 * 1000

        // maximum number of reconnects
        private const val MAX_NUM = 5

        /**
         * Heartbeat interval (milliseconds).
         */
        private const val HEART_BEAT_RATE = (10 * 1000).toLong()

        /**
         * Double-checked creation: the lock is taken only while no instance exists, and the second
         * check stops two racing callers from each constructing one.
         */
        fun getInstance(): WebSocketClient? {
            if (null == mInstance) {
                synchronized(WebSocketClient::class.java) {
                    if (null == mInstance) {
                        mInstance = WebSocketClient()
                    }
                }
            }
            return mInstance
        }

        /**
         * Releases the singleton.
         */
        fun release() {
            // Drops only the static reference. The socket, handlers and network registration are
            // untouched, so close() must be called separately before this.
            try {
                if (null != mInstance) {
                    mInstance = null
                }
            } catch (e: Exception) {
                Log.e("WebSocketManager", "release : $e")
            }
        }
    }

    init {
        // build the connection address
        val wsUrlInfo = UserProfileData.getShopUrlInfo()?.appIm
        // The user token is appended as the _t query parameter. Both values are read once, so a
        // later token change needs a new instance.
        WSURL = wsUrlInfo + "?_t=" + UserDao.getUserToken()
    }
}
