/*
 * Confirmation dialog with three buttons: closing PK reports 1 and closing the live stream reports
 * 2. Cancel reports nothing. Every button dismisses the dialog.
 */
package com.tencent.live.dialog

import android.widget.TextView

import com.tencent.live.R
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder

class CloseLiveDialog: BaseDialog() {
    override fun setUpLayoutId(): Int = R.layout.dialog_close

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        requireView().findViewById<TextView>(R.id.tv_close_pk).setOnClickListener {
            sureListener?.let { it(1) }
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_close_live).setOnClickListener {
            sureListener?.let { it(2) }
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    override var mMargin: Int = 15
    override var mShowBottomEnable: Boolean = true


    private var sureListener: ((Int) -> Unit)? = null
    /**
     * Call this before the dialog is shown. It returns this for chaining, and the listener runs
     * before dismiss.
     */
    fun setOnSureListener(sureListener: (Int) -> Unit): CloseLiveDialog {
        this.sureListener = sureListener
        return this
    }
}
