/*
 * Confirmation dialog that closes itself three seconds after being bound and then finishes
 * ReportActivity.
 */
package com.v.shortvideo.ui.dialog

import android.os.CountDownTimer

import com.blankj.utilcode.util.ActivityUtils
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder
import com.v.shortvideo.R
import com.v.shortvideo.ui.mine.ReportActivity

class ReportSuccessDialog : BaseDialog() {
    override fun setUpLayoutId(): Int {
        return R.layout.dialog_report_success
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        countDownTimer.start()
    }

    /**
     * The timer is created when the dialog object is constructed, so it exists before convertView
     * starts it. It runs 3000 ms in total with 1000 ms ticks that do nothing; only onFinish acts.
     */
    val countDownTimer: CountDownTimer = object : CountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            dismiss()
            ActivityUtils.finishActivity(ReportActivity::class.java)
        }
    }
}
