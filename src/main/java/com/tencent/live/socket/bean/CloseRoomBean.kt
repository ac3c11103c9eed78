/*
 * Pairs a room id with an auto-close flag stored as a nullable string.
 */
package com.tencent.live.socket.bean

data class CloseRoomBean(
    var isAutoClose: String? = null, //是否自动关闭
    var roomId: String? = null
)
