/*
 * Payment picker on the same layout as PayMethodDialog, but with the bank row left visible. A tap
 * on lay_wechat, lay_alipay or lay_bank sends code 1, 2 or 3 to the listener and then dismisses. A
 * factory builds the instance with an optional integer stored under the "type" argument key.
 */
package com.v.shortvideo.ui.dialog

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder
import com.v.shortvideo.R

class PaymentMethodDialog : BaseDialog() {

    private var mSelectListener: OnSelectListener? = null

    companion object {
        fun newInstance(type: Int?): PaymentMethodDialog {
            val dialog = PaymentMethodDialog()
            val bundle = Bundle()
            // A null type puts nothing under "type", so the arguments bundle is attached but
            // empty.
            type?.let { bundle.putInt("type", type) }
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_payment_method
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        view.findViewById<LinearLayout>(R.id.lay_wechat).setOnClickListener {
            // The listener is called before dismiss, so it runs while the dialog is still
            // attached. If no listener was set, the tap only closes the dialog.
            mSelectListener?.onResult(1)
            dismiss()
        }

        view.findViewById<LinearLayout>(R.id.lay_alipay).setOnClickListener {
            mSelectListener?.onResult(2)
            dismiss()
        }

        view.findViewById<LinearLayout>(R.id.lay_bank).setOnClickListener {
            mSelectListener?.onResult(3)
            dismiss()
        }
    }

    interface OnSelectListener {
        fun onResult(type: Int?)
    }

    fun setOnSelectListener(selectListener: OnSelectListener?): PaymentMethodDialog? {
        this.mSelectListener = selectListener
        return this
    }

    override var mShowBottomEnable: Boolean = true

    override var mMargin: Int = 15

    override var mAnimStyle: Int = R.style.BottomDialog

    override var mOutCancel: Boolean = true
}
