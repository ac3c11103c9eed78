/*
 * Dialog that shows a nickname and invite code passed in through its arguments and lets the caller
 * add its own view binding. The factory writes the values under fixed keys, and the lazy fields
 * read them back on first use in convertView. An optional ViewConvertListener then receives the
 * same holder and dialog.
 */
package com.v.shortvideo.ui.dialog

import android.os.Bundle
import android.widget.TextView

import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewConvertListener
import com.v.common.ui.dialog.base.ViewHolder
import com.v.shortvideo.R

class PersonalSettingDialog : BaseDialog() {

    /**
     * These keys must match the ones written in newInstance. A value passed as null is never
     * stored, so its field reads back as null and its TextView shows empty text.
     */
    private val mUserId: String? by lazy { arguments?.getString("user_id") }
    private val mInviteCode: String? by lazy { arguments?.getString("inviteCode") }
    private val mNickname: String? by lazy { arguments?.getString("nickName") }

    private var convertListener: ViewConvertListener? = null

    companion object {
        fun newInstance(userId: String?, invateCode: String?, nickname: String?): PersonalSettingDialog {
            val dialog = PersonalSettingDialog()
            val bundle = Bundle()
            userId?.let { bundle.putString("user_id", it) }
            invateCode?.let { bundle.putString("inviteCode", it) }
            nickname?.let { bundle.putString("nickName", it) }
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_personal_setting
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        val tvName = view.findViewById<TextView>(R.id.tv_nickname)
        tvName.text = mNickname
        val tvVcode = view.findViewById<TextView>(R.id.tv_vcode)
        tvVcode.text = mInviteCode
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        // This runs after the built-in bindings, so the caller's listener can override the texts
        // or add handlers. Without a listener, only the texts and the cancel button are set.
        convertListener?.convertView(holder, dialog)
    }

    fun setConvertListener(convertListener: ViewConvertListener?): PersonalSettingDialog? {
        this.convertListener = convertListener
        return this
    }

}
