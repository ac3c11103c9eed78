/*
 * Top-level helpers that show a short or long toast, centered or at the bottom, through
 * ToastUtils, from either text or a string resource id. Each one sets gravity on the default maker
 * just before showing, rather than relying on an earlier call.
 */
package com.v.common.util

import android.view.Gravity
import com.blankj.utilcode.util.ToastUtils

fun showCenterToastLong(res: String?) {
    // Null or empty text shows nothing. The Int overloads below have no such guard.
    if (res.isNullOrEmpty()) return
    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
    ToastUtils.showLong(res)
}

fun showCenterToast(res: String?) {
    if (res.isNullOrEmpty()) return
    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
    ToastUtils.showShort(res)
}

/**
 * JvmName keeps this extension apart from showCenterToast(String?), since both would otherwise
 * compile to the same static method taking one String.
 */
@JvmName("showCenterToastExt")
fun String?.showCenterToast() {
    showCenterToast(this)
}

fun showCenterToast(res: Int) {
    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
    ToastUtils.showShort(res)
}

fun showBottomToast(res: String) {
    // res cannot be null here, so only the empty case is skipped.
    if (res.isEmpty()) return
    ToastUtils.getDefaultMaker().setGravity(Gravity.BOTTOM, 0, 0)
    ToastUtils.showShort(res)
}

fun showBottomToast(res: Int) {
    ToastUtils.getDefaultMaker().setGravity(Gravity.BOTTOM, 0, 0)
    ToastUtils.showShort(res)
}
