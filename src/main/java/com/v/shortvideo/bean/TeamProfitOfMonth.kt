/*
 * Mutable record of three nullable Strings: dayStr, getMoney and timeInfo.
 */
package com.v.shortvideo.bean

data class TeamProfitOfMonth(
    var dayStr: String? = null,
    var getMoney: String? = null,
    var timeInfo: String? = null
)
