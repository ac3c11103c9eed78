/*
 * Another anchor's profile, where userId is the only field without a null default.
 */
package com.tencent.live.bean

data class OtherAnchorBean(
    var byRoomId: String? = null,
    var headUrl: String? = null,
    var name: String? = null,
    var sex: String? = null,
    var userId: String
)
