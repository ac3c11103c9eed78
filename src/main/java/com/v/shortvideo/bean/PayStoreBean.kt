/*
 * Describes a store's image, name and money as strings; Java-serializable.
 */
package com.v.shortvideo.bean

import java.io.Serializable

data class PayStoreBean(
    val storeImage: String? = null,
    val money: String? = null,
    val storeName: String? = null
) : Serializable
