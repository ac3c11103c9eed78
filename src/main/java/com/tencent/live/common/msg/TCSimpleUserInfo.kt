package com.tencent.live.common.msg

/**
 * 直播间观众（观众列表、PK贡献榜）
 * price: 在本直播间的贡献值
 */
data class TCSimpleUserInfo(
    var userid: String? = null,
    var nickname: String? = null,
    var avatar: String? = null,
    var price: String? = null
)
