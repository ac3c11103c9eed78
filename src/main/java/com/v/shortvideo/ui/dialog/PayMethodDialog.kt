/*
 * Bottom-style payment picker that hides the bank row and its divider, then sends a tap on
 * lay_wechat or lay_alipay to the registered listener as code 1 or 2 before closing. The caller
 * sets the listener through the chaining setter before showing. The overridden base properties set
 * the margin, the animation style and cancelling on an outside tap.
 */
package com.v.shortvideo.ui.dialog

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder
import com.v.shortvideo.R

class PayMethodDialog : BaseDialog() {

    private var mSelectListener: OnSelectListener? = null


    override fun setUpLayoutId(): Int {
        return R.layout.dialog_payment_method
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {

        // The bank row and its line are set GONE on every bind. That matters because this layout
        // is the same one PaymentMethodDialog uses with all three rows visible.
        view.findViewById<View>(R.id.line_bank).visibility=View.GONE
        view.findViewById<LinearLayout>(R.id.lay_bank).visibility=View.GONE
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        view.findViewById<LinearLayout>(R.id.lay_wechat).setOnClickListener {
            // The listener runs before dismiss, while the dialog is still attached. With no
            // listener set, the tap only closes the dialog.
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

    fun setOnSelectListener(selectListener: OnSelectListener?): PayMethodDialog? {
        this.mSelectListener = selectListener
        return this
    }

    override var mShowBottomEnable: Boolean = true

    override var mMargin: Int = 15

    override var mAnimStyle: Int = R.style.BottomDialog

    override var mOutCancel: Boolean = true
}
