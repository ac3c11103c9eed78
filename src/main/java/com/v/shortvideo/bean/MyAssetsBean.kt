/*
 * Carries nine asset figures as nullable strings, all null by default. Implementing Serializable
 * lets instances pass through Java object serialization.
 */
package com.v.shortvideo.bean

import java.io.Serializable

data class MyAssetsBean(
    val getDiamondAll: String? = null,
    val getIntegralAll: String? = null,
    val vMoney: String? = null,
    val getVMoneyAll: String? = null,
    val getVMoney: String? = null,
    val getIntegral: String? = null,
    val topDiamond: String? = null,
    val getDiamond: String? = null,
    val topIntegral: String? = null
): Serializable
