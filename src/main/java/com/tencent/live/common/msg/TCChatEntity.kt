package com.tencent.live.common.msg

/**
 * 聊天列表里的一条消息
 * type: 0 文字, 1 进出房间, 4 系统消息, 5 礼物
 */
class TCChatEntity {
    var senderName: String? = null
    var content: String? = null
    var sendId: String? = null
    var type: Int = 0
}
