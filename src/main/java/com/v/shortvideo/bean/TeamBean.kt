/*
 * Read-only record of four nullable Strings, each defaulting to null.
 */
package com.v.shortvideo.bean

data class TeamBean(
    val performanceMoney: String? = null,
    val createTime: String? = null,
    val mobile: String? = null,
    val vip: String? = null
)
