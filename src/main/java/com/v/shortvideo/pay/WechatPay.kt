/*
 * Copies a WechatPayParams into a WeChat PayReq and sends it through WechatPlugin; startPay
 * returns nothing about the payment outcome.
 */
package com.v.shortvideo.pay

import com.blankj.utilcode.util.LogUtils
import com.tencent.mm.opensdk.modelpay.PayReq

class WechatPay private constructor() {

    companion object {

        private var wechatPay: WechatPay? = null

        @JvmStatic
        fun getInstance(): WechatPay? {
            if (wechatPay == null) {
                synchronized(WechatPay::class.java) {
                    wechatPay = WechatPay()
                }
            }
            return wechatPay
        }
    }

    fun startPay(params: WechatPayParams) {
        val req = PayReq()
        LogUtils.e("发送支付请求。。。")
        // Fields are copied by hand because names differ in case, e.g. partnerid becomes partnerId
        // and noncestr becomes nonceStr.
        req.appId = params.appId
        req.partnerId = params.partnerid
        req.prepayId = params.prepayid
        req.packageValue = params.packageValue
        req.nonceStr = params.noncestr
        req.timeStamp = params.timestamp
        req.sign = params.sign
        // The safe call skips sending when getInstance() returns null.
        WechatPlugin.getInstance()?.sendRequest(req)
    }
}
