/*
 * Wraps a list of recharge options with a message, both nullable.
 */
package com.v.shortvideo.bean

data class RechargeResponse(
    var list: List<RechargeBean>? = null,
    var rechargeMsg: String? = null,
)
