/*
 * Holds a command, a message text and a room id, all nullable.
 */
package com.tencent.live.socket.bean

data class AnchorPauseBean(
    val cmd: String? = null,
    val message: String? = null,
    val roomId: String? = null
)
