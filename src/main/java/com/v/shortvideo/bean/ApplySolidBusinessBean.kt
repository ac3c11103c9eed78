package com.v.shortvideo.bean

/**
 * Reply to a physical store application step: the store it was saved under.
 */
data class ApplySolidBusinessBean(
    val offlineStoreId: String? = null
)
