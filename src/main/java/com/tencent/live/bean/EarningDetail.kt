/*
 * Pairs diamond and integral amounts as nullable strings; either may be null.
 */
package com.tencent.live.bean

data class EarningDetail(
    val diamond: String? = null,
    val integral: String? = null,
)
