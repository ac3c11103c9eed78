/*
 * Read-only record for one system message, in which every field is a nullable String defaulting to
 * null.
 */
package com.v.shortvideo.bean

data class SystemMessageBean(
    val createTime: String? = null,
    val updateTime: String? = null,
    val id: String? = null,
    val title: String? = null,
    val userId: String? = null,
    val version: String? = null,
    val content: String? = null,
    val status: String? = null,
    val type: String? = null,
    val extData: String? = null
)
