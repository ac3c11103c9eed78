package com.v.common.weight.atfriend

import java.io.Serializable

/**
 * @好友
 */
data class FriendBean(
    var name: String? = null,
    var headUrl: String? = null,
    var userId: String? = null
) : Serializable
