/*
 * Holds one recharge option, every field a nullable string that defaults to null.
 */
package com.v.shortvideo.bean

data class RechargeBean(
    val originalPrice: String? = null,
    val money: String? = null,
    val rechargeAmount: String? = null,
    val id: String? = null,
    val rechargeType: String? = null,
    val rechargeGive: String? = null
)
