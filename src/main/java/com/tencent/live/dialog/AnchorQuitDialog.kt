/*
 * Shows a dialog where the close icon and the Back key both dismiss it and then finish the hosting
 * activity. Leaving this dialog therefore also leaves the screen behind it.
 */
package com.tencent.live.dialog

import android.view.KeyEvent
import android.widget.ImageView
import com.tencent.live.R
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder

class AnchorQuitDialog : BaseDialog() {

    override var mHeight: Int = -1
    override fun setUpLayoutId(): Int {
        return R.layout.dialog_anchor_quit
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
            // activity is null once the fragment is detached, and then only the dismiss runs.
            activity?.run {
                finish()
            }
        }

        // Only Back is consumed, by returning true so default Back handling is skipped. Every
        // other key returns false and gets normal processing.
        this.dialog?.setOnKeyListener { dialog, keyCode, event ->
            return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                activity?.run {
                    finish()
                }
                true
            } else false
        }
    }
}
