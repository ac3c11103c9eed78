package com.tencent.live.bean

import com.google.gson.annotations.SerializedName

/**
 * @Description 直播结束信息对象
 */
data class LiveFinishBean(
    val integralRanking: List<RankingBean>? = null,
    val diamond: String? = null,
    val integral: String? = null,
    val diamondRanking: List<RankingBean>? = null,
    val goodsOrderVMoney: String? = null,
    val watchNum: String? = null,
    val beginTime: String? = null,
    val endTime: String? = null,
    val goodsOrderNum: String? = null,
    val likeNum: String? = null,
    @SerializedName(value = "liveBanner", alternate = ["LiveBanner"])
    val liveBanner: String? = null,
    val time: String? = null
)
