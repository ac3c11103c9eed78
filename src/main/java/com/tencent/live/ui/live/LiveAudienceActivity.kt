/*
 * Runs the audience side of a live room. Once the socket connects, it posts a join request; on
 * success it builds the play, common-room and audience view holders, starts playback, checks for
 * an ongoing PK and starts the heartbeat. Socket callbacks from LiveActivity then keep the
 * audience list current, switch the player between the normal and mixed stream, and tear down the
 * PK or audience overlay when a link-mic session or the room ends. mLiveBean, mContainer,
 * mPkAnchorInfo and the room and PK holders come from LiveActivity and are shared with it.
 */
package com.tencent.live.ui.live

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.tencent.live.R
import com.tencent.live.bean.AudienceBean
import com.tencent.live.bean.GiftBean
import com.tencent.live.bean.PkResultBean
import com.tencent.live.bean.PkTimeDataBean
import com.tencent.live.bean.RoomBean
import com.tencent.live.dialog.AnchorQuitDialog
import com.tencent.live.socket.bean.AnchorInfo
import com.tencent.live.socket.bean.ChatUserInfo
import com.tencent.live.socket.bean.CloseRoomBean
import com.tencent.live.ui.viewholder.LiveRoomAudienceViewHolder
import com.tencent.live.ui.viewholder.LiveRoomPkViewHolder
import com.tencent.live.ui.viewholder.LiveRoomPlayViewHolder
import com.tencent.live.ui.viewholder.LiveRoomViewHolder
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.util.LogUtils
import com.v.common.util.showCenterToast

/**
 * 观众端界面
 */
class LiveAudienceActivity : LiveActivity() {

    override val layoutId = R.layout.activity_live_audience
    private var mLiveRoomPlayViewHolder: LiveRoomPlayViewHolder? = null
    private var mLiveRoomAudienceViewHolder: LiveRoomAudienceViewHolder? = null

    override fun initView() {
        super.initView()
        // The launching intent must carry a RoomBean under "roomBean", because the cast fails on a
        // missing extra; every later request reads roomId from this bean.
        mLiveBean = intent.getSerializableExtra("roomBean") as RoomBean
    }

    override fun onConnect() {
        super.onConnect()
        // Joining waits for the socket connection, so the views are built only once room events
        // can arrive.
        joinLiveRoom()
    }

    override fun onDisConnect() {
        super.onDisConnect()
        mLiveRoomPlayViewHolder?.stop()
        // Playback stops before the dialog appears, so the dead stream is not left running behind
        // it.
        AnchorQuitDialog().show(supportFragmentManager)
    }

    override fun onEnterRoom(audienceBean: AudienceBean?) {
        super.onEnterRoom(audienceBean)
        // The count passed here is the member count kept by the base class's enter handling; leave
        // events pass it the same way.
        mLiveRoomAudienceViewHolder?.updateAudienceList(mCurrentMemberCount)
    }

    override fun onLeaveRoom(audienceBean: AudienceBean?) {
        super.onLeaveRoom(audienceBean)
        mLiveRoomAudienceViewHolder?.updateAudienceList(mCurrentMemberCount)
    }

    override fun onRoomClose(closeRoomBean: CloseRoomBean?) {
        // Close events for other rooms are ignored. If both ids are null they compare equal, and
        // the teardown still runs.
        if (closeRoomBean?.roomId != mLiveBean?.roomId) {
            return
        }
        mLiveRoomPlayViewHolder?.stop()
        mLiveRoomAudienceViewHolder?.removeFromParent()
        // Clearing the reference turns later audience-list updates from enter, leave or gift
        // events into no-ops through the safe calls.
        mLiveRoomAudienceViewHolder = null
        AnchorQuitDialog().show(supportFragmentManager)
    }

    override fun onLinkMicAnchorRefreshTime() {
        LogUtils.e("请求刷新时间 --")
        // Instead of calling super, this refetches PK data; getLiveData then creates or refreshes
        // the PK view when the returned status is 1, 2 or 3.
        getLiveData(mLiveBean?.roomId)
    }

    override fun onLinkMicAnchorEnd(pkResultBean: PkResultBean?) {
        super.onLinkMicAnchorEnd(pkResultBean)
        getLiveData(mLiveBean?.roomId)
    }

    override fun onLinkMicAnchorClose() {
        // The PK view is removed only here, not in getLiveData. Nulling the holder lets addPkView
        // build a fresh one for the next PK.
        mLiveRoomPlayViewHolder?.changeNormalUrl(mLiveBean?.playUrl)
        mPkAnchorInfo = null
        mLiveRoomPkViewHolder?.removeFromParent()
        mLiveRoomPkViewHolder = null
    }

    override fun onReceiveGift(userInfo: ChatUserInfo?, giftBean: GiftBean?) {
        super.onReceiveGift(userInfo, giftBean)
        mLiveRoomAudienceViewHolder?.updateAudienceList()
    }


    fun exitRoom() {
        // finish() runs only after the server confirms the exit; on failure a toast is shown and
        // the room stays open.
        exitLiveRoom()
    }

    /**
     * 添加播放界面
     */
    private fun addPlayView() {
        // The player lives in its own play_container, apart from the overlay container that the
        // other holders share.
        mLiveRoomPlayViewHolder = LiveRoomPlayViewHolder(this, findViewById(R.id.play_container))
        mLiveRoomPlayViewHolder?.addToParent()
        mLiveRoomPlayViewHolder?.subscribeActivityLifeCycle()
    }

    /**
     * 添加通用直播间界面
     */
    private fun addLiveCommonView() {
        mContainer = findViewById(R.id.container)
        mLiveRoomViewHolder = LiveRoomViewHolder(this, mContainer, mLiveBean?.roomId)
        mLiveRoomViewHolder?.addToParent()
        mLiveRoomViewHolder?.subscribeActivityLifeCycle()
    }

    /**
     * 添加观众端界面
     */
    private fun addAudienceView() {
        mContainer = findViewById(R.id.container)
        mLiveRoomAudienceViewHolder = LiveRoomAudienceViewHolder(this, mContainer)
        mLiveRoomAudienceViewHolder?.addToParent()
        mLiveRoomAudienceViewHolder?.setLiveInfo(mLiveBean?.roomId, mLiveBean?.anchorId)
    }

    /**
     * 添加PK时的界面
     */
    private fun addPkView() {
        // The null check lets repeated PK refreshes reuse one holder instead of stacking new
        // views.
        if (mLiveRoomPkViewHolder == null) {
            // This needs mContainer, which addLiveCommonView and addAudienceView set; in the join
            // flow both run before getLiveData.
            mLiveRoomPkViewHolder = LiveRoomPkViewHolder(this, mContainer)
            mLiveRoomPkViewHolder?.addToParent()
            mLiveRoomPkViewHolder?.subscribeActivityLifeCycle()
        }
    }

    /**
     * 加入直播间
     */
    private fun joinLiveRoom() {
        RetrofitClient.getInstance()
            .invokePost(this, "api/chat/joinLiveRoom", mutableMapOf<String, Any?>().apply {
                put("roomId", mLiveBean?.roomId)
            })
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, false, false) {
                override fun onSuccess(baseResponse: BaseResponse<Any>?) {
                    // The common and audience views are added in this order to the same container,
                    // and both must exist before the PK data arrives.
                    addPlayView()
                    addLiveCommonView()
                    addAudienceView()
                    mLiveRoomPlayViewHolder?.play(mLiveBean?.playUrl)
                    getLiveData(mLiveBean?.roomId ?: null)
                    sendHeartbeat()
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }
            })
    }

    /**
     * 退出直播间
     */
    private fun exitLiveRoom() {
        RetrofitClient.getInstance()
            .invokePost(this, "api/chat/exitGroupRoom", mutableMapOf<String, Any?>().apply {
                put("roomId", mLiveBean?.roomId)
            })
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, false, false) {
                override fun onSuccess(baseResponse: BaseResponse<Any>?) {
                    finish()
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }
            })
    }

    /**
     * 获取当前房间信息
     */
    fun getLiveData(roomId: String?) {
        RetrofitClient.getInstance()
            .invokePost(this, "api/livePK/getLivePkData", mutableMapOf<String, Any?>().apply {
                put("roomId", roomId)
            })
            .subscribe(object : CommonSubscriber<BaseResponse<PkTimeDataBean>>(this, false, false) {
                override fun onSuccess(baseResponse: BaseResponse<PkTimeDataBean>?) {
                    if (baseResponse != null) {
                        val data = baseResponse.data
                        // Only statuses 1, 2 and 3 switch to the PK layout. Any other status, null
                        // data or a failed call leaves the current layout as it is.
                        if (data != null && (data.nowStatus == "1" || data.nowStatus == "2" ||
                                    data.nowStatus == "3")
                        ) {
                            // 获取PK对方主播信息
                            mPkAnchorInfo = data.byAnchorInfo

                            addPkView()
                            mLiveRoomPkViewHolder?.showView(data, roomId)
                            mLiveRoomPlayViewHolder?.changeMixedUrl(data.playUrl)
                            mLiveRoomViewHolder?.changeMessageViewSmall()
                        }
                    }
                }

                override fun onError(msg: String?, code: String?) {
                    // Failures are only logged here, because this call also runs silently on
                    // socket events.
                    msg?.let { LogUtils.e(it) }
                }
            })
    }
}
