package com.v.common.data.bean

/**
 * 用户信息
 * */
data class UserInfo(
    val agentId: String?=null,
    var level: String?=null,
    val dayStr: String?=null,
    var sex: String?=null,
    var headUrl: String?=null,
    val mobile: String?=null,
    val userDetailId: String?=null,
    val userDetailVersion: String?=null,
    val version: String?=null,
    var fansUserNum: String?=null,
    val parentId: String?=null,
    var collectShortVideoNum: String?=null,
    val likeNum: String?=null,
    val password: String?=null,
    val isDeleted: String?=null,
    val inviteCode: String?=null,
    var name: String?=null,
    val myShortVideoNum: String?=null,
    val id: String?=null,
    var likeUserNum: String?=null,
    val vip: String?=null,
    var introduction: String?=null,
    val status: String?=null,
    val userVMoney: String?=null,
    var city: String?=null,
    /** 是否关注了该用户 */
    var isLikeUser: String?=null,
    var isShop:String?=null,
    var isAnchor:String?=null,//是否主播
    var anchorIsPay:String?=null,//是否已缴纳保证金
    var anchorPayMoney:String?=null,//保证金金额
    var anchorTime:String?=null,//时间
    var userVisitorNum: String?=null,
    var wxPay:String?=null,
    var isAgent: String?=null,//是否代理
    var userGrade: String?=null,//会员等级
    var isUnReadMsg:String?=null
) {
}
