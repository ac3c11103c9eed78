/*
 * Formats seconds as zero-padded hours, minutes and seconds: 3725 gives 01:02:05, and hours do not
 * wrap at 24.
 */
package com.tencent.live.common.utils

import java.util.Locale

object TCUtils {

    /**
     * 秒数格式化为 HH:mm:ss
     */
    @JvmStatic
    fun formattedTime(second: Long): String {
        return String.format(Locale.CHINA, "%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60)
    }
}
