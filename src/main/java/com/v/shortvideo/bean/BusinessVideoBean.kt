package com.v.shortvideo.bean

import java.io.Serializable

/**
 * A store video; videoUrl may also hold a local path until the upload is bound.
 */
data class BusinessVideoBean(
    val offlineStoreVideoId: String? = null,
    val offlineStoreId: String? = null,
    val videoUrl: String? = null,
    val banner: String? = null
) : Serializable
