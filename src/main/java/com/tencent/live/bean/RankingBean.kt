package com.tencent.live.bean

/**
 * 排行榜产品数据
 * price : 1000
 * headUrl : https://xxxxxxx
 * userName : --
 * userId : 196
 */

data class RankingBean(
        val price: String? = null,
        val headUrl: String? = null,
        val userName: String? = null,
        val userId: String? = null
)
