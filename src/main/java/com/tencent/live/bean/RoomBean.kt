/*
 * Holds a room's push and play stream addresses and IDs as nullable strings; it is Serializable,
 * and its last three fields are mutable.
 */
package com.tencent.live.bean

import java.io.Serializable

data class RoomBean(
        val pushUrl: String? = null,
        val roomId: String? = null,
        val playUrl: String? = null,
        var anchorId: String? = null, // 主播ID
        var coverUrl: String? =null,
        var goodsId:String? = null    // 产品Id
) : Serializable
