package com.v.shortvideo.data.event

//刷新个人信息
class RefreshMineInfoEvent
