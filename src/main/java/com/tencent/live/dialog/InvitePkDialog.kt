/*
 * Notice whose only action, the OK button, dismisses it without reporting any result to a caller.
 */
package com.tencent.live.dialog

import android.widget.TextView
import com.tencent.live.R
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder

/**
 * 主播邀请PK后弹出该对话框
 */
class InvitePkDialog : BaseDialog() {
    override fun setUpLayoutId(): Int {
        return R.layout.dialog_invite_pk
    }

    override var mShowBottomEnable = true

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {

        val tv_ok = requireView().findViewById<TextView>(R.id.tv_ok)
        tv_ok.setOnClickListener {
            this.dismiss()
        }
    }

}
