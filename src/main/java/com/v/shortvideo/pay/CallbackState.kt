package com.v.shortvideo.pay

/**
 * Outcome carried by PayCallbackEvent; Alipay maps each result status to one.
 */
enum class CallbackState {
    SUCCEED,//支付成功
    FAILED,//支付失败
    CANCEL//取消支付
}
