/*
 * String helpers. mobileEncrypt masks the middle four digits of an 11-character number, so
 * "12345678901" becomes "123****8901", and leaves any other input unchanged. getMoney pulls the
 * first amount out of a text.
 */
package com.v.shortvideo.utils

import android.text.TextUtils

import java.util.regex.Pattern

object StringUtil {

    fun mobileEncrypt(mobile: String): String {
        var ret = mobile
        if (!TextUtils.isEmpty(mobile) && mobile.length == 11) {
            ret = mobile.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2");
        }
        return ret;
    }

    /**
     * 通过正则表达式获取字符串中的金额
     */
    fun getMoney(money: String?): String{
        var result = ""
        if (money == null) return result
        val p = Pattern.compile("(\\d+\\.\\d+)")
        val m = p.matcher(money)
        // A decimal anywhere wins over an earlier integer, so "3 items 12.5" gives "12.5"; with no
        // digits at all, the result is empty.
        if(m.find()){
            if(m.group(1)!=null)result = m.group(1)
        }else{
            val pattern = Pattern.compile("(\\d+)")
            val matcher = pattern.matcher(money)
            if (matcher.find()) {
                if (matcher.group(1) != null) {
                    result = matcher.group(1)
                }
            }
        }
        return result
    }

}
