package com.v.shortvideo.bean

/**
 * One agent earning row; the keys are spelled as the server sends them.
 */
data class AgentBean(
    val createTime: String? = null,
    val name: String? = null,
    val type: String? = null,
    val rechargetAcmount: String? = null,
    val getAcmount: String? = null
)
