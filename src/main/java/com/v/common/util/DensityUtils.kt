/*
 * Converts dp to px with the system display density, rounding to the nearest pixel: 10 dp at
 * density 2.625 gives 26.
 */
package com.v.common.util

import android.content.res.Resources

object DensityUtils {

    /**
     * dp转px，按系统屏幕密度计算
     */
    fun getDip2px(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }
}
