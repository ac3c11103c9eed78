/*
 * Record for one audience member; each field is a nullable string defaulting to null, and only sex
 * is mutable.
 */
package com.tencent.live.bean

data class AudienceBean(
    val price: String? = null,
    val headUrl: String? = null,
    val name: String? = null,
    val userId: String? = null,
    var sex: String? = null,
)
