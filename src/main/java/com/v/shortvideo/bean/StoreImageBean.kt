/*
 * Links one image id and url to an offline store id, all nullable.
 */
package com.v.shortvideo.bean

data class StoreImageBean(
    val offlineStoreId: String? = null,
    val id: String? = null,
    val url: String? = null
)
