package com.v.shortvideo.data.event

//用户初始化完成
class UserInitCompleteEvent
