/*
 * Wires the two buttons of the audience settings dialog. Report opens a report-reason picker whose
 * choice is sent for the current room, and share asks the activity for share info.
 */
package com.tencent.live.ui.live

import com.tencent.live.R
import com.v.common.ui.adapter.ReportType
import com.v.common.ui.dialog.ReportCommentDialog
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewConvertListener
import com.v.common.ui.dialog.base.ViewHolder
import com.v.common.util.ClickUtil

class SettingDialogConvertListener(private val activity: TCAudienceActivity) : ViewConvertListener {
    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        holder?.setOnClickListener(R.id.tv_report) {
            // Report type "2" is passed as written, and the chosen reason id and the room id are
            // forwarded even when null.
            ReportCommentDialog.newInstance("2").setOnSelectListener(object :
                ReportCommentDialog.OnSelectListener {
                override fun onResult(bean: ReportType?, position: Int?) {
                    activity.reportVideo(activity.mLiveBean?.roomId, bean?.id)
                }
            }).show(activity.supportFragmentManager)
            dialog?.dismiss()
        }
        holder?.setOnClickListener(R.id.tv_share) {
            // ClickUtil throttles repeated taps, and the dialog is dismissed whether or not the
            // share request ran.
            if (ClickUtil.canClick()) {
                activity.getShareInfo()
            }
            dialog?.dismiss()
        }
    }
}
