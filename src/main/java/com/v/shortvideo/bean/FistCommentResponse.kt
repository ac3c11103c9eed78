/*
 * Holds one page of first-level comments and a total kept as text, both nullable.
 */
package com.v.shortvideo.bean

data class FistCommentResponse(
        var list: List<FirstLevelBean>? = null,
        var total: String? = null
)
