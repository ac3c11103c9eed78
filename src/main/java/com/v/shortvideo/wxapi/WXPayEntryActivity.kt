/*
 * Passes its intent to the WeChat API through WechatPlugin, which calls back onResp with the
 * parsed response. onResp turns a pay result into a PayCallbackEvent on the default EventBus and
 * then closes the activity.
 */
package com.v.shortvideo.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.v.shortvideo.pay.CallbackState
import com.v.shortvideo.pay.PayCallbackEvent
import com.v.shortvideo.pay.WechatPlugin
import org.greenrobot.eventbus.EventBus

/**
 * WeChat answers a payment by starting this activity; the result is posted as a PayCallbackEvent,
 * as Alipay posts its own.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WechatPlugin.getInstance().handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the newest intent, and the new one is
        // handled the same way when the activity is reused.
        setIntent(intent)
        WechatPlugin.getInstance().handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Responses for other commands post nothing but still close the activity.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                // Success and user cancel each have their own state; every other error code counts
                // as a failure, with the SDK's error text added to the message.
                BaseResp.ErrCode.ERR_OK -> EventBus.getDefault().post(PayCallbackEvent(CallbackState.SUCCEED, "支付成功"))
                BaseResp.ErrCode.ERR_USER_CANCEL -> EventBus.getDefault().post(PayCallbackEvent(CallbackState.CANCEL, "您取消了支付"))
                else -> EventBus.getDefault().post(PayCallbackEvent(CallbackState.FAILED, "支付失败，错误：${resp.errStr}"))
            }
        }
        // Finishing after every response keeps this activity from staying over the screen that
        // started the payment.
        finish()
    }
}
