package com.v.shortvideo.data

//评论
data class CommentMessageEvent(
    var pid: String?,
    var isAdd: Boolean
)
