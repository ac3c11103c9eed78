package com.v.shortvideo.bean

/**
 * Holds an integer id with non-null type and detail; not Serializable.
 */
data class VideoVisibleBean(
    var id: Int,
    var type: String,
    var detail: String
)
