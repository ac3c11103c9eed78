/*
 * Yes/no confirmation dialog that shows a message passed to newInstance. The message travels in
 * the fragment arguments and is read lazily on first bind; a null message is not stored, so the
 * text shows empty. Confirm runs the optional callback from setOnSureListener and then dismisses;
 * cancel only dismisses.
 */
package com.v.shortvideo.ui.dialog

import android.os.Bundle
import android.widget.TextView

import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder
import com.v.shortvideo.R

class ConfirmDialog : BaseDialog() {

    /**
     * Held in a field rather than in the arguments bundle, so it is set only through
     * setOnSureListener on this instance.
     */
    private var onSureListener: ((() -> Unit)?) = null
    private val mContent: String? by lazy {
        arguments?.getString("content")
    }

    companion object {
        fun newInstance(content: String?): ConfirmDialog {
            val fragment = ConfirmDialog()
            val bundle = Bundle()
            content?.let {
                bundle.putString("content", content)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setUpLayoutId(): Int = R.layout.dialog_confirm
    override var mDimAmount: Float = 0.3f

    override var mMargin = 42

    override var mOutCancel: Boolean = false

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        view.findViewById<TextView>(R.id.tv_content).text = mContent
        view.findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.confirm).setOnClickListener {
            onSureListener?.invoke()
            dismiss()
        }
    }

    fun setOnSureListener(sureListener: () -> Unit): ConfirmDialog {
        onSureListener = sureListener
        return this
    }
}
