package com.v.shortvideo.data.event

//删除视频
data class DeleteVideoEvent(
    var videoId: String?
)
