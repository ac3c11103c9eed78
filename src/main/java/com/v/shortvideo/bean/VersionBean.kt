/*
 * A read-only app version record whose fields are all nullable; being Serializable, it can be
 * passed whole, for example through Bundle extras.
 */
package com.v.shortvideo.bean

import java.io.Serializable

data class VersionBean(
    val appVersion: String? = null,
    val address: String? = null,
    val appVersionNum: String? = null,
    val id: String? = null,
    val content: String? = null,
    val platform: String? = null,
    val status: String? = null
):Serializable
