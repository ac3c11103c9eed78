/*
 * Read-only record of six nullable Strings, with money amounts kept as text.
 */
package com.v.shortvideo.bean

data class TeamProfitBean(
    val performanceMoney: String? = null,
    val gradeName: String? = null,
    val name: String? = null,
    val byGradeName: String? = null,
    val getMoney: String? = null,
    val gradeRange: String? = null
)
