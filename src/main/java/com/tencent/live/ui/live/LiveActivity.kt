/*
 * Serves as the base screen for a live room. It registers itself with the shared WebSocketClient
 * as the socket listener and with the text input dialog as its send listener. Incoming socket
 * events become chat entries, danmu, gifts, goods and PK updates on the two view holders. Outgoing
 * chat and the online heartbeat go out as HTTP posts keyed by the room id in mLiveBean. initView
 * must run before events arrive, and mLiveBean must be set before sending or comparing room ids.
 * onDestroy closes the socket and stops the heartbeat.
 */
package com.tencent.live.ui.live

import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import com.google.gson.Gson
import com.tencent.live.R
import com.tencent.live.bean.AudienceBean
import com.tencent.live.bean.GiftBean
import com.tencent.live.bean.GoodsBean
import com.tencent.live.bean.MessageBean
import com.tencent.live.bean.PkBean
import com.tencent.live.bean.PkResultBean
import com.tencent.live.bean.RoomBean
import com.tencent.live.common.msg.TCChatEntity
import com.tencent.live.common.widget.TCInputTextMsgDialog
import com.tencent.live.socket.SocketMessageListener
import com.tencent.live.socket.WebSocketClient
import com.tencent.live.socket.bean.AnchorInfo
import com.tencent.live.socket.bean.ChatUserInfo
import com.tencent.live.socket.bean.CommonGroupMessage
import com.tencent.live.ui.viewholder.LiveRoomPkViewHolder
import com.tencent.live.ui.viewholder.LiveRoomViewHolder
import com.v.common.data.Constants
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.LogUtils
import com.v.common.util.showCenterToast
import com.v.common.weight.atfriend.FriendBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

//管理 对socket的发送请求 和 socket事件回调
abstract class LiveActivity:BaseActivity(),SocketMessageListener,TCInputTextMsgDialog.OnTextSendListener {


    private val TAG = "LiveActivity"
    /**
     * Counts consecutive heartbeat failures. sendHeartbeat and each successful heart reset it to
     * 0. Once it reaches MAX_NUM (5), ticks keep firing but post nothing until sendHeartbeat is
     * called again.
     */
    private var connectNum = 0
    private val MAX_NUM = 5
    protected var mContainer: ViewGroup? = null
    override val darkMode = false
    override val translucentStatus = true
    protected var mIsAnchor = false
    protected var mPkAnchorInfo:AnchorInfo? = null   //当前pk的信息
    /**
     * Goes up on enter and down on leave, but never below zero. setOnlineNum replaces it outright
     * with a server value.
     */
    protected var mCurrentMemberCount: Long = 0      //当前观众数量

    /**
     * Holds the heartbeat interval subscription. It is disposed on disconnect, on destroy, and
     * before each restart in sendHeartbeat.
     */
    protected var mDisposable:Disposable? = null         //心跳
    protected var mSocketClient:WebSocketClient? = null  //webSocket客户端
    protected var mLiveRoomViewHolder: LiveRoomViewHolder? = null      //聊天 礼物 弹幕等模块
    protected var mLiveBean:RoomBean? = null                 //当前直播间信息
    protected var mLiveRoomPkViewHolder:LiveRoomPkViewHolder? = null   //Pk模块
    private var mInputTextMsgDialog: TCInputTextMsgDialog? = null       //文字输入框

    override fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) //保持亮屏
        mInputTextMsgDialog = TCInputTextMsgDialog(this, R.style.InputDialog)
        mInputTextMsgDialog?.setmOnTextSendListener(this)

        mSocketClient = WebSocketClient.getInstance()
        // The client is the shared instance from getInstance, and init receives this activity as
        // its SocketMessageListener.
        mSocketClient?.init(this)
    }

    override fun onConnect() {}

    override fun onConnectFailed() {}

    override fun onDisConnect() {
        // Only the heartbeat timer stops here; nothing in this class reconnects the socket.
        mDisposable?.dispose()
    }

    override fun onEnterRoom(audienceBean: AudienceBean?) {
        mCurrentMemberCount++
        LogUtils.e("onEnterRoom 当前观众数量:$mCurrentMemberCount")

        var chatEntity = TCChatEntity()
        // If audienceBean is null, the nullable name concatenates as the text "null：".
        chatEntity.senderName= audienceBean?.name+"："
        chatEntity.sendId= audienceBean?.userId
        chatEntity.content= "来了"
        // Chat entry types used in this class are 0 for text or danmu, 1 for entering the room, 4
        // for system messages and 5 for gifts. Leaving the room produces no entry.
        chatEntity.type=1 //成员进出房间
        mLiveRoomViewHolder?.notifyMsg(chatEntity)
    }

    override fun onLeaveRoom(audienceBean: AudienceBean?) {
        if (mCurrentMemberCount > 0) {
            --mCurrentMemberCount
        } else {
            // 人数为0时忽略减一操作，以避免负数
            Log.d(TAG, "接受多次退出请求，目前人数为负数")
        }
        LogUtils.e(" onLeaveRoom  当前观众数量:$mCurrentMemberCount")
    }

    override fun onReceiveText(chatUserInfo: ChatUserInfo?, msg: String?) {
        var chatEntity = TCChatEntity()
        chatEntity.senderName= chatUserInfo?.name+"："
        chatEntity.content= msg
        chatEntity.type=0 //消息类
        chatEntity.sendId= chatUserInfo?.userId
        mLiveRoomViewHolder?.notifyMsg(chatEntity)
    }

    override fun onReceiveDanmu(chatUserInfo: ChatUserInfo?, msg: String?) {
        var chatEntity = TCChatEntity()
        chatEntity.senderName = chatUserInfo?.name+"："
        chatEntity.content = msg
        chatEntity.type=0 //消息类
        chatEntity.sendId=chatUserInfo?.userId
        mLiveRoomViewHolder?.notifyMsg(chatEntity)
        // A danmu shows up twice: as a normal chat line and as a floating danmu.
        mLiveRoomViewHolder?.notifyDanmu(chatUserInfo?.headUrl,chatUserInfo?.name,msg)
    }

    override fun onReceivePraise(chatUserInfo: ChatUserInfo) {
        mLiveRoomViewHolder?.notifyPraise()
    }

    override fun onReceiveGoods(goodsBean: GoodsBean?) {
        goodsBean?.let {
            mLiveRoomViewHolder?.notifyGoods(it)
        }
    }

    override fun onPkInfo(pkBean: PkBean?) {
        pkBean?.let {
            // The first pair of arguments is always this room's side. For example, if this room is
            // "A" and beginRoomId is "A", the begin values go first. If this room is "B", the end
            // values go first instead.
            if(mLiveBean?.roomId == it.beginRoomId){ //更新左右两边图标
                mLiveRoomPkViewHolder?.showPkInfo(it.beginGiftValue,it.endGiftValue,it.beginMaps,it.endMaps)
            }else{
                mLiveRoomPkViewHolder?.showPkInfo(it.endGiftValue,it.beginGiftValue,it.endMaps,it.beginMaps)
            }
        }
    }


    override fun onReceiveGift(chatUserInfo: ChatUserInfo?, giftBean: GiftBean?) {
        LogUtils.e("收到礼物")
        var chatEntity = TCChatEntity()
        chatEntity.content= "送了"+giftBean?.giftName
        chatEntity.type=5 //发送礼物
        chatEntity.senderName= chatUserInfo?.name.toString()+"："
        chatEntity.sendId= chatUserInfo?.userId
        mLiveRoomViewHolder?.notifyMsg(chatEntity)
        mLiveRoomViewHolder?.showGift(giftBean,chatUserInfo?.userId,chatUserInfo?.name,chatUserInfo?.headUrl)
    }

    override fun onLinkMicAnchorApply(anchorInfo: AnchorInfo?) {

    }

    override fun onLinkMicAnchorRefuse() {
    }

    override fun onLinkMicAnchorAgree(anchorInfo: AnchorInfo?) {
    }

    override fun onLinkMicAnchorEnd(pkResultBean: PkResultBean?){
        mLiveRoomPkViewHolder?.let {
            // This room's id is passed along so the holder can compare it with the winning and
            // losing rooms.
            it.handlePkEndMsg(mLiveBean?.roomId,pkResultBean?.winRoom,pkResultBean?.loseRoom,pkResultBean?.status)
        }
    }


    override fun onLinkMicAnchorRefreshTime() {

    }

    override fun onAnchorPause(msg: String?, roomId:String?) {
        // Pause notices for any other room, such as a PK opponent, are dropped.
        if(roomId == mLiveBean?.roomId){
            var chatEntity = TCChatEntity()
            chatEntity.senderName = ""
            chatEntity.content = msg
            chatEntity.type=4 //系统消息
            mLiveRoomViewHolder?.notifyMsg(chatEntity)
        }
    }

    override fun onAnchorResume(msg: String?, roomId:String?) {
        if(roomId == mLiveBean?.roomId){
            var chatEntity = TCChatEntity()
            chatEntity.senderName = ""
            chatEntity.content = msg
            chatEntity.type=4 //系统消息
            mLiveRoomViewHolder?.notifyMsg(chatEntity)
        }
    }


    override fun onTextSend(msg: String,tanmuOpen:Boolean) {
        //发送消息给api 然后推送给webSocket
        val json = Gson().toJson(MessageBean(msg))
        val m = CommonGroupMessage(
            if (tanmuOpen) Constants.IMCMD_DANMU.toString() else Constants.IMCMD_PAILN_TEXT.toString(),
            json,
            UserProfileData.getUserInfo()?.name,
            UserProfileData.getUserInfo()?.headUrl,
            UserProfileData.getUserInfo()?.id,
            mLiveBean?.roomId
        )
        sendChatMsg(Gson().toJson(m))
    }

    override fun onDestroy() {
        // Teardown closes the client, releases the shared instance so a later getInstance starts
        // fresh, then stops the heartbeat.
        super.onDestroy()
        mSocketClient?.close()
        WebSocketClient.release()
        mDisposable?.dispose()
    }


    fun setOnlineNum(num: Long?) {
        // A null count leaves the current value unchanged.
        if (num != null) {
            mCurrentMemberCount = num
        }
    }

    fun showInputMsgDialog(friendBean: FriendBean? = null) {
        // Without a friend, setAtFriend is not called, so any previous @ target in the dialog
        // stays as it was.
        friendBean?.let {
            //联系人
            mInputTextMsgDialog?.setAtFriend(friendBean)
        }

        val defaultDisplay = windowManager?.defaultDisplay
        val lp: WindowManager.LayoutParams? = mInputTextMsgDialog?.window?.attributes

        // The dialog is stretched to the full display width. The !! throws if windowManager yields
        // no display.
        lp?.width = defaultDisplay!!.width
        mInputTextMsgDialog?.window?.attributes = lp
        mInputTextMsgDialog?.setCancelable(true)
        //设置软键盘一直出现在界面上
        mInputTextMsgDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        mInputTextMsgDialog?.show()
    }

    fun sendChatMsg(msg: String) {
        val builder = mutableMapOf<String, String?>()
        // The roomId is null if mLiveBean has not been set yet.
        builder["roomId"] = mLiveBean?.roomId
        builder["msg"] = msg
        RetrofitClient.getInstance().invokePost(this,
            "api/chat/sendLiveGroupMsg",
            builder)
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this,false,false){
                // Success is ignored; only errors reach the user, as a centered toast.
                override fun onSuccess(t: BaseResponse<Any>) {}
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }
            })
    }

    fun sendHeartbeat(){
        connectNum = 0
        // Disposing the old subscription first keeps only one timer running.
        mDisposable?.dispose()
        // The first tick fires at once, then one every 3 seconds. Posts are asynchronous, so
        // failures counted at 0, 3, 6, 9 and 12 s bring connectNum to 5, and the tick at 15 s
        // posts nothing.
        mDisposable = Observable.interval(0, 3, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io()) //在io线程执行
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(aLong: Long) {
                    if (connectNum < MAX_NUM) {
                        heart()
                    }
                }
            })
    }

    private fun heart() {
        val builder = mutableMapOf<String, String?>()
        builder["roomId"] = mLiveBean?.roomId
        RetrofitClient.getInstance()
            .invokePost(this, "api/live/liveRoomOnlineHeart", builder)
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<Any>) {
                    // Any success clears the failure streak.
                    connectNum = 0
                }
                override fun onError(str: String, code: String) {
                    showCenterToast(str)
                    // Each error both toasts and moves the count one step closer to the cutoff.
                    connectNum++
                }
            })
    }

}
