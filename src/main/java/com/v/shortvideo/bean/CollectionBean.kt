package com.v.shortvideo.bean

/**
 * A payment received, from a push message's extras.
 */
data class CollectionBean(
    val money: String? = null
)
