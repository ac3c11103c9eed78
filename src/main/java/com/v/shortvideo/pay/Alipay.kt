/*
 * Starts an Alipay payment off the calling thread and reports the outcome as a PayCallbackEvent on
 * the default EventBus. startPay runs the blocking PayTask.payV2 on a new thread and sends the
 * result map to mHandler as a Message with what 10. mHandler is a no-argument Handler, so it is
 * bound to the Looper of the thread that built the instance; it wraps the map in PayResult and
 * maps the status to a CallbackState.
 */
package com.v.shortvideo.pay

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import org.greenrobot.eventbus.EventBus

class Alipay private constructor() {

    companion object {

        private var alipay: Alipay? = null

        @JvmStatic
        fun getInstance(): Alipay? {
            if (alipay == null) {
                synchronized(Alipay::class.java) {
                    alipay = Alipay()
                }
            }
            return alipay
        }
    }

    fun startPay(activity: Activity, orderInfo: String) {
        val payRunnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(activity)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)

            val msg = Message()
            // Must match the 10 case in handleMessage, or the result is ignored.
            msg.what = 10
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        Thread(payRunnable).start()
    }

    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {

            when (msg.what) {
                10 -> {
                    @Suppress("UNCHECKED_CAST")
                    val result = msg.obj as Map<String, String>
                    val payResult = PayResult(result)
                    val resultInfo = payResult.result
                    val resultStatus = payResult.resultStatus
                    val tip = if (TextUtils.isEmpty(resultInfo)) {
                        payResult.memo
                    } else {
                        resultInfo
                    }

                    // Only 9000 gives SUCCEED and 6001 gives CANCEL; any other status, null
                    // included, gives FAILED with tip, which falls back to memo when result is
                    // empty.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        EventBus.getDefault().post(PayCallbackEvent(CallbackState.SUCCEED, "支付成功"))
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        EventBus.getDefault().post(PayCallbackEvent(CallbackState.CANCEL, "您取消了支付"))
                    } else {
                        EventBus.getDefault().post(PayCallbackEvent(CallbackState.FAILED, "支付失败，错误：$tip"))
                    }
                }
            }
        }
    }
}
