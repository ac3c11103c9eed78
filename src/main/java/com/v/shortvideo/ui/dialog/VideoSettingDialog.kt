/*
 * Shows a bottom sheet of actions on a video, with rows that depend on whether the viewer owns it.
 * newInstance stores that flag in the arguments, and convertView reads it lazily. For the owner it
 * hides the report and block rows and shows delete; otherwise it shows report and block and hides
 * delete. After this built-in wiring, an optional ViewConvertListener set through
 * setConvertListener receives the same holder and dialog, so callers can attach their own row
 * handlers. It must be set before the view is converted.
 */
package com.v.shortvideo.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewConvertListener
import com.v.common.ui.dialog.base.ViewHolder
import com.v.common.util.showCenterToast
import com.v.shortvideo.R

class VideoSettingDialog(var mActivity: Activity? = null) : BaseDialog() {

    companion object {

        /**
         * Only "isUserSelf" goes into the bundle; the activity is kept in the field and may be
         * null.
         */
        fun newInstance(activity: Activity?, isUserSelf: Boolean): VideoSettingDialog {
            val dialog = VideoSettingDialog(activity)
            val bundle = Bundle()
            bundle.putBoolean("isUserSelf", isUserSelf)
            dialog.arguments = bundle
            return dialog
        }
    }

    private val mUserId by lazy {
        arguments?.getString("user_id")
    }

    private val mNickname by lazy {
        arguments?.getString("nickName")
    }

    /**
     * Bundle.getBoolean returns false for a missing key, so this is null only when arguments is
     * null, in which case neither branch in convertView runs and the layout defaults stay.
     */
    private val mIsUserSelf by lazy {
        arguments?.getBoolean("isUserSelf")
    }

    private var convertListener: ViewConvertListener? = null

    override var mShowBottomEnable = true
    override var mAnimStyle = R.style.BottomDialog
    override var mOutCancel = true
    override var mMargin = 15

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        if (mIsUserSelf == true) {
            view.findViewById<TextView>(R.id.tv_report).visibility = View.GONE
            view.findViewById<View>(R.id.line_1).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_block).visibility = View.GONE
            view.findViewById<View>(R.id.line_2).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
        } else if (mIsUserSelf == false) {
            view.findViewById<TextView>(R.id.tv_report).visibility = View.VISIBLE
            view.findViewById<View>(R.id.line_1).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_block).visibility = View.VISIBLE
            view.findViewById<View>(R.id.line_2).visibility = View.VISIBLE
            view.findViewById<View>(R.id.line_2).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        // This runs after the dialog's own wiring, so the listener can replace the cancel click or
        // the visibilities set above.
        convertListener?.convertView(holder, dialog)
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_video_setting
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    fun setConvertListener(convertListener: ViewConvertListener?): VideoSettingDialog {
        this.convertListener = convertListener
        return this
    }

    /**
     * Shows a centered toast, then closes the sheet.
     */
    private fun report() {
        showCenterToast("举报成功")
        dismiss()
    }
}
