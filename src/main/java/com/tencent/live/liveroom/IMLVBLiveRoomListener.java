/*
 * Callbacks used by MLVBLiveRoom. The outer interface receives room events from its WebSocket and
 * pusher, and each nested interface reports the result of one operation.
 */
package com.tencent.live.liveroom;

import android.os.Bundle;

import com.tencent.live.common.msg.TCSimpleUserInfo;
import com.tencent.live.liveroom.roomutil.commondef.AnchorInfo;

/**
 * 直播间事件（由 MLVBLiveRoom 从服务器的直播间消息转来）及各操作的回调
 */
public interface IMLVBLiveRoomListener {

    /**
     * 推流出错（如网络断开）
     */
    void onError(int errCode, String errMsg);

    /**
     * 直播间被服务器关闭
     */
    void onRoomDestroy(String roomID);

    /**
     * 连麦主播进入/退出
     */
    void onAnchorEnter(AnchorInfo anchorInfo);

    void onAnchorExit(AnchorInfo anchorInfo);

    /**
     * 观众进入/退出
     */
    void onAudienceEnter(TCSimpleUserInfo audienceInfo);

    void onAudienceExit(TCSimpleUserInfo audienceInfo);

    /**
     * 收到连麦请求
     */
    void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason);

    /**
     * 收到其他主播的PK邀请
     */
    void onRequestRoomPK(AnchorInfo anchorInfo);

    /**
     * PK对方结束了PK
     */
    void onQuitRoomPK(AnchorInfo anchorInfo);

    /**
     * 直播间消息：cmd 1 文字, 4 点赞, 5 弹幕, 6 礼物(message 为礼物 JSON), 10 PK双方礼物值(PkBean JSON), 11 PK结果, 12 PK状态变化
     */
    void onRecvRoomCustomMsg(String roomID, String userID, String userName, String userAvatar, String cmd, String message);

    /**
     * MLVBLiveRoom.login calls onSuccess at once without contacting a server.
     */
    interface LoginCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface CreateRoomCallback {
        void onError(int errCode, String errInfo);

        void onSuccess(String roomID);
    }

    /**
     * MLVBLiveRoom sends playback start to onBegin and a network disconnect to onError. Every
     * other player event goes to onEvent, with an empty Bundle in place of a null one.
     */
    interface PlayCallback {
        void onBegin();

        void onError(int errCode, String errInfo);

        void onEvent(int event, Bundle param);
    }

    /**
     * In MLVBLiveRoom, onAccept, onReject and onTimeOut come from socket replies or the timer,
     * while onError comes from a failed invite request.
     */
    interface RequestRoomPKCallback {
        void onAccept(AnchorInfo anchorInfo);

        void onReject(String reason);

        void onTimeOut();

        void onError(int errCode, String errInfo);
    }

    interface QuitRoomPKCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    /**
     * errCode is the server code parsed as an int, or -1 when it is not numeric.
     */
    interface SendRoomCustomMsgCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }
}
