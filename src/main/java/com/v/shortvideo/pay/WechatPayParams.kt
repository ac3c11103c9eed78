package com.v.shortvideo.pay

/**
 * WechatPay.startPay copies each field directly into the PayReq it sends.
 */
data class WechatPayParams(
    var appId: String? = "YOUR_WECHAT_APP_ID",//微信appid
    var partnerid: String? = null,//微信支付商户号
    var prepayid: String? = null,//预支付交易会话ID
    var packageValue: String? = "Sign=WXPay",//扩展字段 这里填"Sign=WXPay"
    var noncestr: String? = null,//随机字符串
    var timestamp: String? = null,//时间戳
    var sign: String? = null//签名
)
