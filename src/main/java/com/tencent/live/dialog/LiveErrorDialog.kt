/*
 * Shows an error message taken from the "content" argument. Closing it with either the confirm
 * button or the back key dismisses the dialog and finishes the host activity.
 */
package com.tencent.live.dialog

import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import com.tencent.live.R
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder

class LiveErrorDialog : BaseDialog() {
    override fun setUpLayoutId(): Int {
        return R.layout.dialog_live_error
    }

    override var mMargin = 15

    private val mContent: String? by lazy {
        arguments?.getString("content")
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {

        val tv_sure = requireView().findViewById<TextView>(R.id.tv_sure)
        // Finishing the activity here means no error dialog is closed while the host screen stays
        // open.
        tv_sure.setOnClickListener {
            this.dismiss()
            activity?.finish()
        }
        // When newInstance received null, no "content" key is stored, so the layout's own text
        // stays.
        mContent?.let {
            val tv_content = requireView().findViewById<TextView>(R.id.tv_content)
            tv_content.text = it
        }
        // Returning true consumes the back key so the default cancel does not run. Any other key
        // returns false and falls through.
        this.dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.dismiss()
                activity?.finish()
                true
            } else {
                false
            }
        }
    }

    companion object{
        fun newInstance(type:String?):LiveErrorDialog{
            return LiveErrorDialog().apply {
                this.arguments= Bundle().apply {
                    type?.let { this.putString("content", it) }
                }
            }
        }
    }
}
