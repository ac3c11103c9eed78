/*
 * Shows a small dialog with three actions for one viewer in one room: blacklist, mute or cancel.
 * Each action POSTs the userId and roomId from the arguments. The dialog closes right away without
 * waiting for the reply. On success it toasts and posts an EventBus event that
 * AudienceListBottomDialog listens for. On failure it only shows the server message.
 */
package com.tencent.live.dialog

import android.os.Bundle
import android.widget.TextView

import com.tencent.live.R
import com.tencent.live.event.AddAudienceToBlackListEvent
import com.tencent.live.event.ForbiddenSpeechEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder
import com.v.common.util.showCenterToast

import org.greenrobot.eventbus.EventBus

class AudienceManagerDialog : BaseDialog() {

    private val mUserId: String? by lazy { arguments?.getString("userId") }
    private val mRoomId: String? by lazy { arguments?.getString("roomId") }

    override fun setUpLayoutId(): Int = R.layout.dialog_audience_manager

    companion object {
        fun newInstance(userId: String?, roomId: String?) = AudienceManagerDialog().apply {
            arguments = Bundle().apply {
                putString("userId", userId)
                putString("roomId", roomId)
            }
        }
    }

    override var mShowBottomEnable: Boolean = true
    override var mMargin: Int = 15

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        //拉黑
        requireView().findViewById<TextView>(R.id.tv_add_black_list).setOnClickListener {
            // The request starts before dismiss, so its toast and event arrive after the dialog
            // has closed.
            addBlackList()//拉黑
            dismiss()
        }
        //禁言
        requireView().findViewById<TextView>(R.id.tv_forbidden_speech).setOnClickListener {
            forbiddenSpeech()//禁言
            dismiss()
        }
        //取消
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * 禁言
     */
    private fun forbiddenSpeech() {
        // Both IDs come from the arguments and are sent even when null.
        RetrofitClient.getInstance().invokePost(activity, "api/livePK/liveBackUser", mutableMapOf<String, Any?>().apply {
            put("userId", mUserId)
            put("roomId", mRoomId)
        }).subscribe(object : CommonSubscriber<BaseResponse<Any>>(activity, false, false) {
            override fun onError(msg: String?, code: String?) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<Any>?) {
                // The event carries both IDs; AudienceListBottomDialog only logs it.
                EventBus.getDefault().post(ForbiddenSpeechEvent(mUserId, mRoomId))
                showCenterToast("禁言成功")
            }
        })
    }

    /**
     * 拉黑
     */
    private fun addBlackList() {
        RetrofitClient.getInstance().invokePost(activity, "api/livePK/liveBannedUser", mutableMapOf<String, Any?>().apply {
            put("userId", mUserId)
            put("roomId", mRoomId)
        }).subscribe(object : CommonSubscriber<BaseResponse<Any>>(activity, false, false) {
            override fun onError(msg: String?, code: String?) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<Any>?) {
                // Receiving this event makes AudienceListBottomDialog dismiss itself.
                EventBus.getDefault().post(AddAudienceToBlackListEvent(mUserId, mRoomId))
                showCenterToast("拉黑成功")
            }
        })
    }

}
