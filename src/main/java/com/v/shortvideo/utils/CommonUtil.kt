/*
 * Switches the fragment shown in one container: a single transaction hides every fragment the
 * manager holds, then adds the given fragment to the container, or shows it again if it was added
 * before.
 */
package com.v.shortvideo.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.v.common.util.LogUtils

fun replaceFragment(contentLayoutId: Int, fragment: androidx.fragment.app.Fragment, fragmentManager: FragmentManager) {
    val beginTransaction = fragmentManager.beginTransaction()
    val fragments = fragmentManager.fragments
    for (item in fragments) {
        beginTransaction.hide(item)
    }
    if (!fragment.isAdded) {
        LogUtils.e("fragment 还未添加过 ")
        beginTransaction
                .add(contentLayoutId, fragment)
                .commitAllowingStateLoss()
    } else {
        LogUtils.e("fragment 添加过 ")
        beginTransaction
                .show(fragment)
                .commitAllowingStateLoss()
    }
}
