/*
 * Holds one private chat message string that starts as null.
 */
package com.tencent.live.socket.bean

class ChatMqMessageRequest {
    private val chatMsg: String? = null
}
