/*
 * Wraps a dialog's root view so a dialog can set click listeners on child views by id. Instances
 * come only from create.
 */
package com.v.common.ui.dialog.base

import android.view.View
import androidx.annotation.IdRes

/**
 * 弹窗布局的控件操作
 */
class ViewHolder private constructor(private val convertView: View) {

    fun setOnClickListener(@IdRes viewId: Int, listener: View.OnClickListener) {
        convertView.findViewById<View>(viewId).setOnClickListener(listener)
    }

    companion object {
        fun create(view: View): ViewHolder {
            return ViewHolder(view)
        }
    }
}
