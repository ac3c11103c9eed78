package com.v.shortvideo.bean

/**
 * A banner ad. goWhere "1" opens externalAddress in a web page; image is the picture shown.
 */
data class AdvBean(
    val goWhere: String? = null,
    val externalAddress: String? = null,
    val image: String? = null
)
