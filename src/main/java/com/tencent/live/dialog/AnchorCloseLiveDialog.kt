/*
 * Shows a confirm-or-cancel dialog built from dialog_exit_live. A tap on sure runs the callback
 * registered through setOnSureListener and then dismisses. A tap on cancel only dismisses.
 */
package com.tencent.live.dialog

import android.widget.TextView
import com.tencent.live.R
import com.v.common.ui.dialog.base.BaseDialog

class AnchorCloseLiveDialog : BaseDialog() {


    /**
     * Stays null until setOnSureListener is called, so a sure tap without a registered callback
     * just dismisses.
     */
    private var sureListener: (() -> Unit)? = null

    override var mMargin: Int = 42

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_exit_live
    }

    override fun convertView(holder: com.v.common.ui.dialog.base.ViewHolder, dialog: BaseDialog) {
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            sureListener?.invoke()
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Returns this dialog so the callback can be chained before showing it.
     */
    fun setOnSureListener(sureListener: () -> Unit) = apply {
        this.sureListener = sureListener
    }
}
