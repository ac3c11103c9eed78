/*
 * An Android Service that owns the shared WebSocketClient while the service is alive. Each start
 * request fetches the client and passes the service itself to init. Connect and disconnect
 * callbacks are re-posted on the default EventBus as SocketStateEvent, so any subscriber can
 * follow the connection state. The room, chat, gift, PK and link-mic callbacks have empty bodies
 * and do nothing here. Destroying the service closes the client, and binding is not supported.
 */
package com.tencent.live.socket

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.tencent.live.bean.AudienceBean
import com.tencent.live.bean.GiftBean
import com.tencent.live.bean.GoodsBean
import com.tencent.live.bean.PkBean
import com.tencent.live.bean.PkResultBean
import com.tencent.live.event.SocketStateEvent
import com.tencent.live.socket.bean.AnchorInfo
import com.tencent.live.socket.bean.ChatUserInfo
import com.tencent.live.socket.bean.CloseRoomBean

import org.greenrobot.eventbus.EventBus

class SocketService : Service(), SocketMessageListener {

    /**
     * Stays null until the first onStartCommand, which is why every use goes through a safe call.
     */
    protected var mSocketClient: WebSocketClient? = null

    companion object {
        /**
         * Equals the class's fully qualified name; because it is a var, it can be reassigned at
         * runtime.
         */
        var ACTION = "com.tencent.live.socket.SocketService"
    }

    override fun onCreate() {
        super.onCreate()

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // This runs on every start request, so getInstance and init are called again each time the
        // service is started, not once in onCreate.
        mSocketClient = WebSocketClient.getInstance()
        mSocketClient?.init(this)
        // START_STICKY lets the system recreate the service after killing it and call this again
        // with a null intent, which re-runs init.
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Binding throws, so the service can only be driven with start requests.
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call covers a destroy that happens before any start request.
        mSocketClient?.close()
        Log.e("test", "service 销毁")
    }

    override fun onEnterRoom(bean: AudienceBean?) {

    }

    override fun onReceiveDanmu(userInfo: ChatUserInfo?, text: String?) {

    }

    override fun onReceiveText(userInfo: ChatUserInfo?, text: String?) {

    }

    override fun onReceivePraise(bean: ChatUserInfo?) {

    }

    override fun onReceiveGift(userInfo: ChatUserInfo?, giftBean: GiftBean?) {

    }

    override fun onRoomClose(closeRoomBean: CloseRoomBean?) {

    }

    override fun onAnchorPause(text: String?, roomId: String?) {
    }

    override fun onAnchorResume(text: String?, roomId: String?) {

    }

    override fun onLeaveRoom(bean: AudienceBean?) {

    }

    override fun onPkInfo(pkBean: PkBean?) {

    }

    override fun onReceiveGoods(goodsBean: GoodsBean?) {
    }

    override fun onLinkMicAnchorApply(anchorInfo: AnchorInfo?) {

    }

    override fun onLinkMicAnchorAgree(anchorInfo: AnchorInfo?) {

    }

    override fun onLinkMicAnchorRefuse() {

    }

    override fun onLinkMicAnchorClose() {
    }

    override fun onLinkMicAnchorEnd(bean: PkResultBean?) {
    }

    override fun onLinkMicAnchorRefreshTime() {
    }

    /**
     * Subscribers receive true here, and false on disconnect below.
     */
    override fun onConnect() {
        EventBus.getDefault().post(SocketStateEvent(true))
    }

    override fun onDisConnect() {
        EventBus.getDefault().post(SocketStateEvent(false))
    }

    /**
     * A failed connection posts no SocketStateEvent, so subscribers get no signal for it.
     */
    override fun onConnectFailed() {

    }
}
