/*
 * Adds private message text, a room id and an extra-parameter map to the inherited sender fields.
 */
package com.tencent.live.socket.bean

class GroupMessageRequest : ChatBaseMsg() {
    private var msg: String? = null
    private var roomId: String? = null
    private val extendParams: MutableMap<String, Any> = HashMap()
}
