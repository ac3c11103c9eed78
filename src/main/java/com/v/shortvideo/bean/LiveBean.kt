package com.v.shortvideo.bean

/**
 * Every field is nullable and defaults to null, so missing keys still build an object; onlineNum
 * is a String and must be parsed before counting.
 */
data class LiveBean(
    val createTime: String? = null,
    //头像
    val headUrl: String? = null,
    //背景
    val bannerUrl: String? = null,
    //用户昵称
    val userName: String? = null,
    //主播的id
    val userId: String? = null,
    //房间号
    val roomId: String? = null,
    //直播间标题/名称
    val roomName: String? = null,
    //推流地址
    val playUrl: String? = null,
    //当前在线人数
    val onlineNum:String?=null
)
