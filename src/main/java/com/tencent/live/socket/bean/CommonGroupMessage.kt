/*
 * Carries a command, chat text, sender name, avatar, sender id and room id, each nullable.
 */
package com.tencent.live.socket.bean

data class CommonGroupMessage(
    var cmd: String? = null,
    var data: String? = null, //聊天内容
    var name: String? = null, //发送消息人昵称
    var headUrl: String? = null, //发送消息人头像
    var userId: String? = null, //发送消息人id
    var roomId: String? = null //房间id
)
