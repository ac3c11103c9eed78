/*
 * Runs loading-dialog work on the main looper, so any thread can post SHOW_PROGRESS_DIALOG or
 * DISMISS_PROGRESS_DIALOG. The dialog is created lazily on the first show message and dropped on
 * dismiss, and any other message code is ignored.
 */
package com.v.common.net.progress

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.v.common.ui.dialog.LoadingDialog

/**
 * 请求时的加载框：消息1显示，消息2关闭；可取消时取消会通知ProgressCancelListener
 */
class ProgressDialogHandler(
    private val context: Context?,
    private val mProgressCancelListener: ProgressCancelListener?,
    private val cancelable: Boolean
) : Handler(Looper.getMainLooper()) {

    private var pd: LoadingDialog? = null

    private fun initProgressDialog() {
        // An existing dialog is reused, so repeated show messages do not stack dialogs.
        if (pd == null) {
            // A dialog needs an activity window, so other contexts show nothing.
            val activity = context as? Activity ?: return
            // Nothing is created for a finishing activity.
            if (activity.isFinishing) return
            pd = LoadingDialog(activity).apply {
                // Back-key cancel follows the constructor flag, while outside taps never cancel.
                setCancelable(cancelable)
                setCanceledOnTouchOutside(false)
                // A cancel from the user is reported to the listener, if one was given.
                setOnCancelListener { mProgressCancelListener?.onCancelProgress() }
            }
        }
        // Shows a hidden dialog again without creating a new one.
        if (pd?.isShowing == false) {
            pd?.show()
        }
    }

    private fun dismissProgressDialog() {
        pd?.dismiss()
        // Cleared so the next show message builds a fresh dialog.
        pd = null
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            SHOW_PROGRESS_DIALOG -> initProgressDialog()
            DISMISS_PROGRESS_DIALOG -> dismissProgressDialog()
        }
    }

    companion object {
        const val SHOW_PROGRESS_DIALOG = 1
        const val DISMISS_PROGRESS_DIALOG = 2
    }
}
