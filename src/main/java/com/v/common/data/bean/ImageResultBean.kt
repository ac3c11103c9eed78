/*
 * Data class with two optional strings, error and ok, both defaulting to null.
 */
package com.v.common.data.bean

data class ImageResultBean(
    var error: String? = null,
    var ok: String? = null,
)
