/*
 * Carries a payment URL and an order id, both nullable and mutable.
 */
package com.v.shortvideo.bean

data class PayBean(
    var payUrl: String? = null,
    var orderId: String? = null
)
