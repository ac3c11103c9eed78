/*
 * Dialog that offers fixed PK durations in seconds as radio buttons and preselects the current
 * value. On sure it passes the chosen duration as a string, or null if none is chosen, to the
 * listener, then closes.
 */
package com.tencent.live.dialog

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.tencent.live.R
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder

/**
 * 选择PK时长（秒）
 */
class SelectPkTimeDialog : BaseDialog() {

    companion object {
        private val PK_TIMES = arrayOf("60", "180", "300", "600")

        fun newInstance(current: String?): SelectPkTimeDialog {
            return SelectPkTimeDialog().apply {
                arguments = Bundle().apply { putString("current", current) }
            }
        }
    }

    override var mShowBottomEnable: Boolean = true
    private var onSureListener: ((String?) -> Unit)? = null

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_select_pk_time
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        val group = requireView().findViewById<RadioGroup>(R.id.rg_pk_time)
        val current = arguments?.getString("current")
        for (time in PK_TIMES) {
            val button = RadioButton(requireContext())
            // The seconds value doubles as the button id, so the checked id converts straight
            // back: "180" becomes id 180 and is returned as "180".
            button.id = time.toInt()
            button.text = "${time}S"
            group.addView(button)
            // Preselection needs an exact string match, so "180" checks a button while "180S" or
            // null checks none.
            if (time == current) group.check(button.id)
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            val checked = group.checkedRadioButtonId
            // checkedRadioButtonId is -1 when nothing is checked, and that is passed on as null.
            onSureListener?.invoke(if (checked == -1) null else checked.toString())
            dismiss()
        }
    }

    fun setOnSureListener(sureListener: (String?) -> Unit): SelectPkTimeDialog {
        onSureListener = sureListener
        return this
    }
}
