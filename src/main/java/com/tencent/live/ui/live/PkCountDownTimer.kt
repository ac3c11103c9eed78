/*
 * Counts down a PK phase on the audience screen, writing the remaining time into the activity's PK
 * time label on every tick and, for one status, hiding the PK views at the end.
 */
package com.tencent.live.ui.live

import android.os.CountDownTimer
import android.view.View
import com.v.common.util.DateUtil

class PkCountDownTimer(
    private val activity: TCAudienceActivity,
    private val status: String?,
    private val time: Long,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        if (status == "1") {
            // Milliseconds are cut down to whole seconds before formatting, so 65,900 ms shows as
            // 65 seconds.
            activity.mTvPkTime?.text = DateUtil.getTimeFromInt((millisUntilFinished / 1000).toInt())
        } else {
            // Any status other than "1", null included, shows the punishment prefix before the
            // time.
            activity.mTvPkTime?.text =
                "惩罚 ${DateUtil.getTimeFromInt((millisUntilFinished / 1000).toInt())}"
        }
    }

    override fun onFinish() {
        // Only status "2" hides the PK timer, progress, result and both audience lists when time
        // runs out; with status "1" they stay visible.
        if (status == "2") {
            activity.mPkTimeLayout?.visibility = View.GONE
            activity.mPkProgressLayout?.visibility = View.GONE
            activity.mPkResultLayout?.visibility = View.GONE
            activity.mRvLeftAudience?.visibility = View.GONE
            activity.mRvRightAudience?.visibility = View.GONE
        }
    }
}
