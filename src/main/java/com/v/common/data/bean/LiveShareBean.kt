/*
 * Data class with optional share URL, title and banner strings, all defaulting to null.
 */
package com.v.common.data.bean

data class LiveShareBean(
    var liveShareUrl: String? = null,
    var title: String? = null,
    var banner: String? = null
)
