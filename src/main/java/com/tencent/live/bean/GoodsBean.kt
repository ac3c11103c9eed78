/*
 * Immutable goods record implementing Serializable; prices, sold-out flag and check status are
 * nullable strings, so callers must parse them before comparing.
 */
package com.tencent.live.bean

import java.io.Serializable

data class GoodsBean(
    val checkStatus: String? = null,
    val originalPrice: String? = null,
    val price: String? = null,
    val isSoldOut: String? = null,
    val id: String?= null,
    val title: String?= null,
    val bannerUrl: String?= null,
    val goodsDetailUrl: String? = null,
) : Serializable
