/*
 * Mutable holder for an anchor's identity, room and playback address; MLVBLiveRoom.toAnchorInfo
 * builds it from socket data.
 */
package com.tencent.live.liveroom.roomutil.commondef

/**
 * 直播间里的主播（PK对方、连麦者）
 * streamUrl: 该主播的播放地址
 */
class AnchorInfo(
    var userID: String? = null,
    var userName: String? = null,
    var userAvatar: String? = null,
    var roomId: String? = null,
    var streamUrl: String? = null
) {
    /**
     * Leaves out userAvatar.
     */
    override fun toString(): String {
        return "AnchorInfo(userID=$userID, userName=$userName, roomId=$roomId, streamUrl=$streamUrl)"
    }
}
