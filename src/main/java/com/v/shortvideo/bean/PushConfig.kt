/*
 * Holds two ids and four jpush-prefixed string settings: store, friend, comment and sys.
 */
package com.v.shortvideo.bean

data class PushConfig(
    val jpushStore: String? = null,
    val jpushFriend: String? = null,
    val jpushComment: String? = null,
    val id: String? = null,
    val jpushSys: String? = null,
    val userId: String? = null
)
