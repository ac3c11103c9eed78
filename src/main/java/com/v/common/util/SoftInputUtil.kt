/*
 * Shows and hides the soft keyboard through InputMethodManager. Hiding works from a window token,
 * so any view attached to the target window can be used.
 */
package com.v.common.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * 软键盘显示和隐藏
 */
object SoftInputUtil {

    /**
     * The view takes focus now; the keyboard opens once the view's window is ready.
     */
    fun showInputDelayed(view: View, context: Context) {
        view.requestFocus()
        view.postDelayed({
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }, 200)
    }

    fun hideInput(activity: Activity) {
        // When nothing has focus, the decor view supplies the token of the same window.
        val view = activity.currentFocus ?: activity.window.decorView
        hideKeyboardFrom(activity, view)
    }

    fun hideKeyboardFrom(context: Context?, view: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
