package com.tencent.live.bean

/**
 * @Description 消息通知对象
 */
data class MessageBean(var message: String? = null)
