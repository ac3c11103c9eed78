/*
 * Bottom-anchored input dialog. It hands the trimmed text and the danmu checkbox state to
 * OnTextSendListener, then clears its input and closes.
 */
package com.tencent.live.common.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import androidx.appcompat.app.AppCompatDialog

import com.tencent.live.R
import com.v.common.weight.atfriend.FriendBean

/**
 * 直播间文字输入框，可切换为弹幕发送
 */
class TCInputTextMsgDialog(context: Context, theme: Int) : AppCompatDialog(context, theme) {

    private val mEtInput: EditText
    private val mCbDanmu: CheckBox
    private var mOnTextSendListener: OnTextSendListener? = null

    init {
        setContentView(R.layout.dialog_live_input_text)
        // The !! calls require dialog_live_input_text to contain these views; otherwise
        // construction throws.
        mEtInput = findViewById(R.id.et_input_message)!!
        mCbDanmu = findViewById(R.id.cb_danmu)!!
        findViewById<View>(R.id.tv_send)!!.setOnClickListener {
            val msg = mEtInput.text.toString().trim()
            // Blank or whitespace-only input sends nothing and keeps the dialog open.
            if (msg.isNotEmpty()) {
                mOnTextSendListener?.onTextSend(msg, mCbDanmu.isChecked)
                mEtInput.setText("")
                dismiss()
            }
        }
        window?.setGravity(Gravity.BOTTOM)
    }

    fun setmOnTextSendListener(onTextSendListener: OnTextSendListener) {
        mOnTextSendListener = onTextSendListener
    }

    /**
     * @某人：输入框预填 "@昵称 "
     */
    fun setAtFriend(friendBean: FriendBean) {
        // A null friend name still prefills "@ ", and the trailing space ends the mention before
        // the typed text.
        mEtInput.setText("@${friendBean.name ?: ""} ")
        // Moves the cursor to the end so typing continues after the mention.
        mEtInput.setSelection(mEtInput.text.length)
    }

    interface OnTextSendListener {
        fun onTextSend(msg: String, danmuOpen: Boolean)
    }
}
