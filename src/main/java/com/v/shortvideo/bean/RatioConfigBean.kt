/*
 * Holds recharge and withdraw rates as strings, so callers must parse them before doing
 * arithmetic.
 */
package com.v.shortvideo.bean

/**
 * Every field is nullable and defaults to null when absent.
 */
data class RatioConfigBean(
    val withdrawVMoney: String? = null,
    val withdrawDiamond: String? = null,
    /**
     * 充值钻石/金额
     */
    val rechargeDiamond: String? = null,
    /**
     * 充值 积分 /金额
     */
    val rechargeIntegral: String? = null,
    /**
     * “提现积分:v币
     */
    val withdrawIntegral: String? = null,
    /**
     * 充值v币/金额
     */
    val rechargeVMoney: String? = null,
)
