/*
 * Holds a single nullable string field, en, which is null unless set.
 */
package com.v.shortvideo.bean

data class MyQrCodeBean(
    val en: String? = null
)
