/*
 * Immutable gift record in which every field is a nullable string; implementing Serializable lets
 * it pass through Java serialization.
 */
package com.tencent.live.bean

import java.io.Serializable

data class GiftBean(
    val giftId: String? = null,
    val giftName: String? = null,
    val priceAmount: String? = null,
    val giftUrl: String? = null,
    val rechargeType: String? = null,
    val giftEffectsUrl: String? = null,
    val type: String? = null
) : Serializable
