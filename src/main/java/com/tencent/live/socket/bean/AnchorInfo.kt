package com.tencent.live.socket.bean

import java.io.Serializable

/**
 * 主播信息，由websocket拉取
 */
data class AnchorInfo (
    var userId: String? = null,   //主播用户id
    var roomId: String? = null, //主播房间id
    var streamUrl: String? = null, //流地址
    var sex: String? = null, //主播性别
    var name: String? = null,//主播名称
    var headUrl: String? = null //主播头像
) : Serializable
