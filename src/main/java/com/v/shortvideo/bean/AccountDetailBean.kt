package com.v.shortvideo.bean

/**
 * One balance change; type "0" is money going out.
 */
data class AccountDetailBean(
    val remark: String? = null,
    val createTime: String? = null,
    val money: String? = null,
    val type: String? = null
)
