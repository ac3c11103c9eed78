/*
 * Read-only PK record with begin and end user lists and gift values, room ids, status, and winning
 * and losing rooms; every field may be null.
 */
package com.tencent.live.bean

import com.tencent.live.common.msg.TCSimpleUserInfo

data class PkBean(
    val beginMaps: List<TCSimpleUserInfo>? = null,
    val endMaps: List<TCSimpleUserInfo>? = null,
    val beginGiftValue: String? = null,
    val endGiftValue: String? = null,
    val beginRoomId: String? = null,
    val byRoomId: String? = null,
    val loseRoom: String? = null,
    val status: String? = null,
    val winRoom: String? = null
)
