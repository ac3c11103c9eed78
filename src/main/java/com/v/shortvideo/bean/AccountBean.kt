package com.v.shortvideo.bean

import java.io.Serializable

/**
 * A withdrawal account: accountType "1" is WeChat, "2" Alipay, any other a bank card. isDefault is
 * "1" for the default account and "0" otherwise.
 */
data class AccountBean(
    val id: String? = null,
    val accountType: String? = null,
    val bankName: String? = null,
    val withdrawAccountName: String? = null,
    val withdrawAccountNum: String? = null,
    private var isDefault: String? = null
) : Serializable {
    fun isDefault(): String? = isDefault

    fun setDefault(isDefault: String?) {
        this.isDefault = isDefault
    }
}
