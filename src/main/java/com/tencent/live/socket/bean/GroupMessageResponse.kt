/*
 * Carries a status, message, user and room ids, a name, and an extra-parameter map that defaults
 * to empty.
 */
package com.tencent.live.socket.bean

data class GroupMessageResponse(
    var status: Int? = null,
    var msg: String? = null,
    var userId: String? = null,
    var roomId: String? = null,
    var name: String? = null,
    val extendParams: Map<String, Any> = HashMap()
)
