package com.v.shortvideo.bean

/**
 * Goods orders sold in one period: how many and for how much.
 */
data class Earning(
    val count: String? = null,
    val price: String? = null
)
