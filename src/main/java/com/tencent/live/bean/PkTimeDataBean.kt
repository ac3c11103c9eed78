package com.tencent.live.bean

import com.tencent.live.socket.bean.AnchorInfo

/**
 * PK 时间 数据结构
 * surplusTime : 1629960716237           剩余多少秒(PK 或者 轮空)
 * nowStatus : 1                          1:PK中   2:轮空中
 * playUrl :                              没有PK，返回的是被PK人的流地址,有PK,返回的是PK人的拼接流地址
 * byAnchorInfo : {...}                 被pk方的主播信息        没有PK，返回的是被PK人的信息,有PK,返回的是PK回执的主播信息
 */
data class PkTimeDataBean(
        val surplusTime: String? = null,
        val nowStatus: String? = null,
        val playUrl: String? = null,
        val byAnchorInfo: AnchorInfo? = null,
        val winLoseData: PkBean? = null
)
