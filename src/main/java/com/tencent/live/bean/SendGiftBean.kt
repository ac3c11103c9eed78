/*
 * Carries diamond and integral amounts as nullable strings, both null by default.
 */
package com.tencent.live.bean

data class SendGiftBean(
        val diamond: String? = null,
        val integral: String? = null
)
