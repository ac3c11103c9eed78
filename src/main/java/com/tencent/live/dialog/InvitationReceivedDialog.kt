/*
 * Shows an incoming PK invitation from the anchor passed to newInstance, with the avatar, a tinted
 * name and accept and reject buttons, and reports the choice as a Boolean to the listener set by
 * setOnSureListener. A ten-second CountDownTimer, started when the view is bound, counts down on
 * the reject button and reports false when it runs out. onPause and onResume track the paused
 * state, so a timeout while paused holds back the dismissal until the dialog resumes. onDestroy
 * cancels the timer.
 */
package com.tencent.live.dialog

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.tencent.live.R
import com.tencent.live.socket.bean.AnchorInfo
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder
import com.v.common.util.loadHeadImg

/**
 * 收到别人的PK邀请,弹出该对话框
 */
class InvitationReceivedDialog : BaseDialog() {

    /**
     * Read lazily from the "anchor" argument that newInstance writes; the cast expects that
     * argument to be present.
     */
    private val mAnchorInfo: AnchorInfo by lazy {
        arguments?.getSerializable("anchor") as AnchorInfo
    }

    private val TAG = "InvitationReceivedDialog"
    private var onClicklistener: ((Boolean) -> Unit)? = null
    /**
     * mPaused and isCountDownFinish together let onFinish postpone closing: mPaused is set in
     * onPause and cleared in onResume, and isCountDownFinish marks a timeout that happened in
     * between.
     */
    private var mPaused: Boolean = false
    private var isCountDownFinish: Boolean = false

    companion object {
        fun newInstance(pusherInfo: AnchorInfo): InvitationReceivedDialog {
            return InvitationReceivedDialog().apply {
                this.arguments = Bundle().apply {
                    this.putSerializable("anchor", pusherInfo)
                }
            }
        }
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_invitation_received
    }

    override var mMargin = 23

    /**
     * Runs for 10,000 ms with 1,000 ms ticks; start() is called in convertView and cancel() in
     * onDestroy.
     */
    val countDownTimer = object : CountDownTimer(10000, 1000) {
        override fun onFinish() {
            // The false result goes out at timeout even while paused; only the dismissal waits for
            // onResume.
            onClicklistener?.invoke(false)
            if (mPaused) {
                isCountDownFinish = true
            } else {
                dismiss()
            }
        }

        override fun onTick(p0: Long) {
            val tv_cancel = requireView().findViewById<TextView>(R.id.tv_cancel)
            // Integer division drops the fraction, so with 4,600 ms left the button shows 4.
            tv_cancel.text = "拒绝（${p0 / 1000}"+")"
        }

    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {

        countDownTimer.start()
        context?.let {
            val iv_head = requireView().findViewById<ImageView>(R.id.iv_head)
            it.loadHeadImg(iv_head, mAnchorInfo?.headUrl)
        }
        if (!mAnchorInfo?.name.isNullOrEmpty()) {
            val contentStr = mAnchorInfo?.name + " 邀请您PK，是否同意?"
            val spannableStringBuilder = SpannableString(contentStr)
            val blueSpan = ForegroundColorSpan(mContext!!.resources.getColor(R.color.color_text_gray3))
            // Tints only the name characters, indices 0 until the name length, so the appended
            // question keeps the default text color.
            spannableStringBuilder.setSpan(blueSpan, 0, mAnchorInfo?.name!!.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            val tv_nickname = requireView().findViewById<TextView>(R.id.tv_nickname)
            tv_nickname.text = spannableStringBuilder
        }
        val tv_cancel = requireView().findViewById<TextView>(R.id.tv_cancel)
        tv_cancel.setOnClickListener {
            onClicklistener?.invoke(false)
            this.dismiss()
        }
        val tv_confirm = requireView().findViewById<TextView>(R.id.tv_confirm)
        tv_confirm.setOnClickListener {
            onClicklistener?.invoke(true)
            this.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.e("test", "InvitationReceivedDialog onResume")
        // Closes a dialog whose countdown ended while it was paused; a plain resume only clears
        // the flag.
        if (mPaused && isCountDownFinish) {
            this.dismiss()
        }
        mPaused = false
    }

    override fun onPause() {
        super.onPause()
        mPaused = true
        Log.e("test", "InvitationReceivedDialog pause")
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    fun setOnSureListener(clickListener: (Boolean) -> Unit): InvitationReceivedDialog {
        onClicklistener = clickListener
        return this
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.e(TAG,"onDestroy")
        countDownTimer.cancel()
    }
}
