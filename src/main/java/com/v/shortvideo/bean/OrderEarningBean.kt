/*
 * Pairs an estimate string with Earning values for yesterday, today, seven and thirty days.
 */
package com.v.shortvideo.bean

data class OrderEarningBean(
    val estimate: String? = null,
    val yesterday: Earning? = null,
    val today: Earning? = null,
    val thirtyDays: Earning? = null,
    val sevenDays: Earning? = null
)
