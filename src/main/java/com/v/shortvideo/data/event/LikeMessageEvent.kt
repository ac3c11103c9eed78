package com.v.shortvideo.data.event

//喜欢
data class LikeMessageEvent(
    var pid: String?,
    var isLike: String?
)
