/*
 * Wraps one untyped nullable value, so orderInfo needs casting before type-specific use.
 */
package com.v.shortvideo.bean

data class AppPayBean(
    var orderInfo: Any? = null
)
