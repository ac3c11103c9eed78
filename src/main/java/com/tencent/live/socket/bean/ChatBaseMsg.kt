/*
 * Open base class holding a nullable sender user id and an integer head value.
 */
package com.tencent.live.socket.bean

open class ChatBaseMsg {
    var fromUserId: String? = null;
    var head: Int? = null;
}
