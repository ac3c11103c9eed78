/*
 * Formats a count of seconds as a zero-padded minutes:seconds string.
 */
package com.v.common.util

/**
 *   @description 时间格式化
 */
object DateUtil {

    fun getTimeFromInt(time:Int):String{
        if (time <= 0){
            return "00:00"
        }
        // For 125 this gives 2 and 5, so the result is "02:05". Minutes are not wrapped into
        // hours, so 3600 gives "60:00".
        val min = time / 60
        val sec = time % 60

        val stringBuilder = StringBuilder()
        if (min < 10){
            stringBuilder.append("0$min")
        }else{
            stringBuilder.append(min)
        }
        stringBuilder.append(":")
        if (sec < 10){
            stringBuilder.append("0$sec")
        }else{
            stringBuilder.append(sec)
        }
        return stringBuilder.toString()
    }
}
