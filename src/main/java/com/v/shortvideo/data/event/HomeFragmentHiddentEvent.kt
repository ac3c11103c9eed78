package com.v.shortvideo.data.event

//home界面被隐藏到后台
data class HomeFragmentHiddentEvent(
    var isHidden: Boolean
)
