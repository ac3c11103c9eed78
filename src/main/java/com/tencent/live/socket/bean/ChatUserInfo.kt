package com.tencent.live.socket.bean

/**
 *websocket传输的userInfo字段
 */
data class ChatUserInfo(
    var name: String? = null,
    var headUrl: String? = null,
    var userId: String? = null,
    var roomId: String? = null
)
