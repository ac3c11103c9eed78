/*
 * A read-only visitor record whose four fields all default to null.
 */
package com.v.shortvideo.bean

data class UserVisitorBean(
    val name: String? = null,
    val headUrl: String? = null,
    val userId: String? = null,
    val sex: String?= null
)
