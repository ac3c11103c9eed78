/*
 * Sets the status bar color, transparency and icon tone through window flags and
 * systemUiVisibility bits. setCommonUI replaces the whole visibility value and drops bits set
 * earlier. setTranslucentStatus and setStatusBarDarkTheme instead add or clear bits on the
 * existing value. As a result, calling setCommonUI after the other two undoes their visibility
 * changes.
 */
package com.v.common.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * 状态栏颜色、沉浸式和字体颜色
 */
object StatusBarUtil {

    fun setStatusBarColor(activity: Activity, @ColorRes colorId: Int) {
        // statusBarColor only takes effect while the window draws the system bar backgrounds, so
        // the flag is added first.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = ContextCompat.getColor(activity, colorId)
    }

    /**
     * 状态栏高度(px)
     */
    fun getStatusBarHeight(context: Context): Int {
        // Reads the platform dimen by name and gives 0 when the resource is missing.
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }

    /**
     * 沉浸式：透明状态栏，内容延伸到状态栏下面
     */
    fun setTranslucentStatus(activity: Activity) {
        val window = activity.window
        // The translucent flag would lay a system scrim over the bar, so it is cleared and a
        // transparent color is drawn instead.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // LAYOUT_FULLSCREEN lets content lay out under the status bar. LAYOUT_STABLE keeps the
        // insets from changing when the bars show or hide.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * 页面通用状态栏：内容铺到状态栏下，dark为true时状态栏字体为深色
     */
    fun setCommonUI(activity: Activity, dark: Boolean) {
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // LIGHT_STATUS_BAR exists from API 23 (M) on. Below that, dark is ignored.
        if (dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        activity.window.decorView.systemUiVisibility = flags
    }

    /**
     * 状态栏字体深色(dark)或浅色；系统不支持时返回false
     */
    fun setStatusBarDarkTheme(activity: Activity, dark: Boolean): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = if (dark) {
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Clears only the light-bar bit and keeps the other bits.
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        return true
    }
}
