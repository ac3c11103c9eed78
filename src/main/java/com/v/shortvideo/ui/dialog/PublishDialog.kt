/*
 * Publish menu: tv_shot opens the video recording screen and tv_edit opens the video picker. Each
 * closes the dialog after launching, and tv_cancel only closes it.
 */
package com.v.shortvideo.ui.dialog

import android.content.Intent
import android.widget.TextView

import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder
import com.v.shortvideo.R
import com.v.shortvideo.xiaoshipin.videochoose.TCVideoPickerActivity
import com.v.shortvideo.xiaoshipin.videorecord.TCVideoRecordActivity

class PublishDialog : BaseDialog() {

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_publish
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        view.findViewById<TextView>(R.id.tv_shot).setOnClickListener {
            // The activity is started before dismiss, while the dialog's host activity still
            // supplies the Intent context.
            startActivity(Intent(activity, TCVideoRecordActivity::class.java))
            dismiss()
        }

        view.findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            val intent = Intent(activity, TCVideoPickerActivity::class.java)
            startActivity(intent)

            dismiss()
        }

        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

}
