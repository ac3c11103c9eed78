package com.tencent.live.bean

/**
 * 推荐的主播
 * createTime : 1629364338
 * onlineNum : 3
 * userId : 16
 * roomId : 5
 * roomName : ,@-_《》,XX
 * sex : 2
 * fansUserNum : 2
 * isClose : 1             是否关播      1：在直播    2：已下播
 */
data class RecommendAnchor(
        val createTime: String? = null,
        val headUrl: String? = null,
        val bannerUrl: String? = null,
        val onlineNum: String? = null,
        val userName: String? = null,
        val userId: String? = null,
        val roomId: String? = null,
        val roomName: String? = null,
        val playUrl: String? = null,
        val sex: String? = null,
        val fansUserNum: String? = null,
        val inviteCode: String? = null,
        val isClose: String? = null,
        /** 是否敲敲 */
        val isEach:String? = null,
)
