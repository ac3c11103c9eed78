/*
 * Holds nineteen optional string values, each defaulting to null, so an instance can be built with
 * only the fields a source supplies, and every reader must null-check a value before using it.
 */
package com.v.common.data.bean

/**
 * As a data class it gets value-based equals, hashCode, copy and toString over all nineteen
 * properties.
 */
data class
ShopUrlBean(
    val addGoodsUrl: String? = null,
    val goodsDetailUrl: String? = null,
    val shopH5Url: String? = null,
    val shoppingCart: String? = null,
    val shippingAddress: String? = null,
    val userGoodsOrderOrl: String? = null,
    val shopGoodsOrderUrl: String? = null,
    val shopUrl: String? = null,
    val rechargeProtocol: String? = null,
    val assetProtocol: String? = null,
    val userProtocol: String? = null,
    val withdrawH5: String? = null,
    val withdrawProtocol: String? = null,
    val privacyProtocol: String? = null,
    val rechargeH5: String? = null,
    val authorProtocol: String? = null,
    val vlsdIm: String? = null,
    val appIm: String? = null,
    val userGrade: String?=null

)
