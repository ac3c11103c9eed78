package com.tencent.live.bean

/**
 * 连麦PK关闭设置（true:关闭）
 */
data class AnchorPkConfig(val pkTime: String? = null,
    val off: String? = null,
)
