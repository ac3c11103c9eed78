package com.v.shortvideo.bean

/**
 * The id of a new comment and of the comment it belongs to.
 */
data class CommentResult(
    val commentId: String? = null,
    val parentId: String? = null
)
