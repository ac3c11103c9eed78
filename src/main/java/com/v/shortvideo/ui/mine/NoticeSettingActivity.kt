/*
 * Shows four notification switches and keeps them in step with a push configuration stored on the
 * server. On start the screen fetches the configuration, marks each switch selected when its value
 * is "0", and only then attaches click listeners. A click asks the server to flip that one
 * setting. The switch image changes only after the server reports success; on an error a toast
 * appears and the switch keeps its state.
 */
package com.v.shortvideo.ui.mine

import android.widget.ImageView
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.ClickUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.PushConfig

class NoticeSettingActivity: BaseActivity() {

    /**
     * Codes sent as the "type" field of the update request; updateConfig also uses them to pick
     * which switch image to change.
     */
    val TYPE_SYSTEM = 1
    val TYPE_SHOP = 2
    val TYPE_COMMENT = 3
    val TYPE_FOLLOW = 4

    override val layoutId: Int = R.layout.activity_notice_setting

    override fun initView() {
        getConfig()
    }

    /**
     * status is the target value, not the current one: 0 makes the switch selected and 1 clears
     * it.
     */
    private fun updateConfig(status: Int, type: Int) {
        RetrofitClient.getInstance().invokePost(
            this,
            "api/jpush/modifyUserJPushConfig",
            mutableMapOf("status" to status, "type" to type)
        ).subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, false, false) {
            // The switch is left untouched here, so its selection still matches the last confirmed
            // state.
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<Any>?) {
                // A switch is shown as selected when its status is 0
                if (type == TYPE_SYSTEM) {
                    findViewById<ImageView>(R.id.iv_system_switch).isSelected = status == 0
                } else if (type == TYPE_SHOP) {
                    findViewById<ImageView>(R.id.iv_shop_switch).isSelected = status == 0
                } else if (type == TYPE_COMMENT) {
                    findViewById<ImageView>(R.id.iv_comment_switch).isSelected = status == 0
                } else if (type == TYPE_FOLLOW) {
                    findViewById<ImageView>(R.id.iv_follow_switch).isSelected = status == 0
                }
            }
        })
    }

    private fun getConfig() {
        RetrofitClient.getInstance().invokePost(
            this,
            "api/jpush/userJPushConfig"
        ).subscribe(object : CommonSubscriber<BaseResponse<PushConfig>>(this, false, false) {
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            // A null response or null data skips bindData, leaving the switches as the layout set
            // them and without click listeners.
            override fun onSuccess(t: BaseResponse<PushConfig>?) {
                t?.let {
                    it.data?.let { data ->
                        bindData(data)
                    }
                }
            }
        })
    }

    private fun bindData(config: PushConfig) {
        // Values are compared as strings, so anything other than "0", including null, shows the
        // switch unselected.
        findViewById<ImageView>(R.id.iv_system_switch).isSelected = config.jpushSys == "0"
        findViewById<ImageView>(R.id.iv_shop_switch).isSelected = config.jpushStore == "0"
        findViewById<ImageView>(R.id.iv_comment_switch).isSelected = config.jpushComment == "0"
        findViewById<ImageView>(R.id.iv_follow_switch).isSelected = config.jpushFriend == "0"

        // Each listener reads the switch's selection at click time. A selected system switch sends
        // status 1 with type 1 and becomes unselected after success; clicking again sends 0 and
        // selects it.
        findViewById<ImageView>(R.id.iv_system_switch).setOnClickListener {
            // Clicks for which ClickUtil.canClick() returns false send no request.
            if (ClickUtil.canClick()) {
                updateConfig(
                    if (findViewById<ImageView>(R.id.iv_system_switch).isSelected) {1} else {0},
                    TYPE_SYSTEM
                )
            }
        }

        findViewById<ImageView>(R.id.iv_shop_switch).setOnClickListener {
            if (ClickUtil.canClick()) {
                updateConfig(
                    if (findViewById<ImageView>(R.id.iv_shop_switch).isSelected) {1} else {0},
                    TYPE_SHOP
                )
            }
        }

        findViewById<ImageView>(R.id.iv_comment_switch).setOnClickListener {
            if (ClickUtil.canClick()) {
                updateConfig(
                    if (findViewById<ImageView>(R.id.iv_comment_switch).isSelected) {1} else {0},
                    TYPE_COMMENT
                )
            }
        }

        findViewById<ImageView>(R.id.iv_follow_switch).setOnClickListener {
            if (ClickUtil.canClick()) {
                updateConfig(
                    if (findViewById<ImageView>(R.id.iv_follow_switch).isSelected) {1} else {0},
                    TYPE_FOLLOW
                )
            }
        }
    }
}
