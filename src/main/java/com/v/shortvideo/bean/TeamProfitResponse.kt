package com.v.shortvideo.bean

/**
 * 团队分成
 */
data class TeamProfitResponse (
 var teamDay: TeamProfitOfMonth?=null,
 var list: MutableList<TeamProfitBean>?=null,
 var total: String?=null,
 var myVip:String?=null
)
