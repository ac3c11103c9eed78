/*
 * Shows a consent dialog for the service agreement and privacy policy. Its body text has two
 * orange terms that can be tapped to open their URLs in a web page. convertView fills the title
 * and body with the result of buildSpanString and wires the two buttons. Confirming records
 * agreement through UserDao, runs the sure callback the caller passed in, then dismisses.
 * Cancelling dismisses and finishes every activity. The link URLs are read from
 * UserProfileData.shopUrlInfo at tap time, so a tap does nothing while that data or the URL is
 * null.
 */
package com.v.shortvideo.ui.dialog

import android.app.Activity
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder
import com.v.common.util.RouteUtil
import com.v.shortvideo.R

class AgreementDialog(var mActivity: Activity, var sure: (() -> Unit)) : BaseDialog() {

    override fun setUpLayoutId(): Int = R.layout.dialog_agreement

    override var mMargin: Int = 40

    override var mOutCancel: Boolean = false

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        view.findViewById<TextView>(R.id.tv_title)?.text = "服务协议和隐私政策"
        view.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tv_content).text = buildSpanString()
        // LinkMovementMethod routes touches to the ClickableSpans; without it the terms would
        // still be coloured but would not respond to taps.
        view.findViewById<TextView>(R.id.tv_content).movementMethod = LinkMovementMethod.getInstance()
        // Clears the background that TextView otherwise paints over a span while it is being
        // pressed.
        view.findViewById<TextView>(R.id.tv_content).highlightColor =
            Color.TRANSPARENT
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Agreement is stored first, then the caller's continuation runs, and only then does
            // the dialog close.
            UserDao.setAgree(true)
            sure.invoke()
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            ActivityUtils.finishAllActivities()
        }
    }

    /**
     * Builds the body text with the first 用户协议 and the last 隐私政策 each made clickable,
     * un-underlined and coloured #FA5D29. Each term must occur in content: a missing one gives
     * start -1, and setSpan then throws.
     */
    private fun buildSpanString(): SpannableString {
        val rightColor = Color.parseColor("#FA5D29")

        val content =
            "请你务必审慎阅读、充分理解“服务协议和“隐私政策各条款、包括但不限于:为了向你提供即时通讯、内容分享等服务,我们需要收集你的设备信息、操作日志等个人信息。你可以在“设置中查看、变更、制除个人信息并管理你的授权。你可阅读用户协议、隐私政策了解详细信息。如你同意,请点击“同意”开始接受我们的服务。"

        val span = SpannableString(content)
        val userTip = "用户协议"
        if (!TextUtils.isEmpty(userTip)) {
            val start = content.indexOf(userTip)
            val end = start + userTip.length
            span.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    // 去除超链接的下划线
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    Log.i("test", "用户协议")
                    UserProfileData.shopUrlInfo?.userProtocol?.let {
                        RouteUtil.startWebActivity(
                                mActivity ?: return, it,
                                "用户协议"
                        )
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val foregroundColorSpan = ForegroundColorSpan(
                rightColor
            )
            span.setSpan(
                foregroundColorSpan, start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        val userTip2 = "隐私政策"
        if (!TextUtils.isEmpty(userTip2)) {
            // lastIndexOf is used because 隐私政策 appears twice in content. The second occurrence,
            // right after 用户协议 near the end, gets the link, not the quoted one earlier in the
            // sentence.
            val start = content.lastIndexOf(userTip2)
            val end = start + userTip2.length
            span.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    // 去除超链接的下划线
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    UserProfileData.shopUrlInfo?.privacyProtocol?.let {
                        RouteUtil.startWebActivity(
                                mActivity ?: return, it,
                                "隐私政策"
                        )
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val foregroundColorSpan = ForegroundColorSpan(
                rightColor
            )
            span.setSpan(
                foregroundColorSpan, start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        return span
    }
}
