/*
 * Pairs a required class name with an optional id, Java-serializable.
 */
package com.v.shortvideo.bean

import java.io.Serializable

data class VideoTypeBean(
    var className: String,

    var classId: String? = null
) : Serializable
