/*
 * Handles JPush events. A custom message whose contentType is "1" has its extra JSON parsed into a
 * CollectionBean, and its money is played through MediaPlayUtil. A tapped notification starts a
 * new task with the splash screen at the bottom and, on top, either the account detail list or the
 * message screen, chosen by the "type" in the notification extras.
 */
package com.v.shortvideo.receiver

import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.blankj.utilcode.util.LogUtils
import com.v.common.util.GsonUtil
import com.v.shortvideo.bean.CollectionBean
import com.v.shortvideo.ui.SplashActivity
import com.v.shortvideo.ui.message.MessageActivity
import com.v.shortvideo.ui.mine.myassets.MyAccountDetailListActivity
import com.v.shortvideo.utils.voice.MediaPlayUtil
import org.json.JSONObject

class JPushReceiver : JPushMessageReceiver() {
    val TYPE_COLLECTION = 1

    /**
     * 收到极光推送的消息
     */
    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        processCustomMessage(context, customMessage)
    }

    /**
     * 通知点击事件
     */
    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        LogUtils.e("onNotifyMessageOpened")
        // The extras are parsed as JSON. Missing or unparsable extras, or an absent "type", open messages.
        val jsonObject = runCatching { JSONObject(message?.notificationExtras) }.getOrElse { JSONObject() }
        val type = jsonObject.opt("type")
        // Only the string "1" matches. A numeric 1 in the JSON comes back from opt as a number, so
        // it fails this check and opens messages instead.
        if (type == "1") {
            LogUtils.e("测试：isAppRunning")
            // The splash intent is the task root and needs FLAG_ACTIVITY_NEW_TASK because the
            // receiver's context is not an activity; pressing back from the top screen returns to
            // the splash screen.
            val intents = arrayOf(
                Intent(context, SplashActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                },
                Intent(context, MyAccountDetailListActivity::class.java),
            )
            // If the context is null, nothing is started.
            context?.startActivities(intents)
        } else {
            val intents = arrayOf(
                Intent(context, SplashActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                },
                Intent(context, MessageActivity::class.java)
            )
            context?.startActivities(intents)
        }
    }


    private fun processCustomMessage(context: Context?, customMessage: CustomMessage?) {
        LogUtils.e("极光推送：$customMessage")
        // Only contentType "1" is acted on; other types and null messages are just logged.
        when (customMessage?.contentType) {
            "1" -> {
                val bean = customMessage.extra?.let {
                    GsonUtil.get(
                        it,
                        CollectionBean::class.java
                    )
                }
                // If with(context) returns null, nothing is played.
                MediaPlayUtil
                    .with(context)
                    ?.play(bean?.money, false)
            }
        }
    }

}
