/*
 * Serializable record with four mutable fields, each nullable and defaulting to null.
 */
package com.v.shortvideo.bean

import java.io.Serializable

data class StoreTypeBean(
    var classifyId: String? = null,
    var title: String? = null,
    var logoUrl: String? = null,
    var parentId: String? = null
) : Serializable
