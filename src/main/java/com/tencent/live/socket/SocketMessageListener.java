/*
 * Listener for parsed live-room events: viewer chat, danmu, gifts, praise and goods, audience
 * entering and leaving, connection state, room closing, anchor pause and resume, and link-mic and
 * PK exchanges between anchors. Most events carry a typed bean or the sender's chat user info.
 * Link-mic refuse, close and refresh-time carry no data.
 */
package com.tencent.live.socket;

import com.tencent.live.bean.AudienceBean;
import com.tencent.live.bean.GiftBean;
import com.tencent.live.bean.GoodsBean;
import com.tencent.live.bean.PkBean;
import com.tencent.live.bean.PkResultBean;
import com.tencent.live.socket.bean.AnchorInfo;
import com.tencent.live.socket.bean.ChatUserInfo;
import com.tencent.live.socket.bean.CloseRoomBean;

public interface SocketMessageListener {
    void onReceiveDanmu(ChatUserInfo chatUserInfo, String message);

    void onReceiveGift(ChatUserInfo chatUserInfo, GiftBean giftBean);

    void onReceiveText(ChatUserInfo chatUserInfo, String message);

    void onEnterRoom(AudienceBean audienceBean);

    void onConnect();

    void onLeaveRoom(AudienceBean audienceBean);

    void onDisConnect();

    void onRoomClose(CloseRoomBean closeRoomBean);

    void onConnectFailed();

    void onLinkMicAnchorApply(AnchorInfo anchorInfo);

    void onLinkMicAnchorAgree(AnchorInfo anchorInfo);

    void onLinkMicAnchorRefuse();

    void onPkInfo(PkBean pkBean);

    void onReceivePraise(ChatUserInfo chatUserInfo);

    void onLinkMicAnchorClose();

    void onLinkMicAnchorRefreshTime();

    /**
     * The end of a link-mic session delivers a PK result bean.
     */
    void onLinkMicAnchorEnd(PkResultBean data);

    void onReceiveGoods(GoodsBean data);

    /**
     * Pause and resume carry the hint text to show and the id of the room the anchor left.
     */
    void onAnchorResume(String message, String roomId);

    void onAnchorPause(String message, String roomId);
}
