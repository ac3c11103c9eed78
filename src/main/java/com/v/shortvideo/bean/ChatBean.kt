package com.v.shortvideo.bean

/**
 * One private conversation; unReadCount is a numeric string.
 */
data class ChatBean(
    val userId: String? = null,
    val name: String? = null,
    val headUrl: String? = null,
    val createTime: String? = null,
    val unReadCount: String? = null
)
