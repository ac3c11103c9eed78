/*
 * Input checks and masking. IsPhoneNumber accepts exactly 11 digits starting with 13 to 19.
 * idEncrypt keeps the first and last two characters, so "12345678" becomes "12****78".
 */
package com.v.shortvideo.utils

import android.text.TextUtils

import java.util.regex.Matcher
import java.util.regex.Pattern

object RegularUtil {
    /**
     * 方法描述：检查手机号码
     *
     * @param phone     电话号码
     */
    fun IsPhoneNumber(phone: String?): Boolean {
        var p: Pattern
        var m: Matcher
        if (TextUtils.isEmpty(phone)) {
            return false
        }

        p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$")

        m = p.matcher(phone)

        return m.matches()
    }

    /**
     * 隐藏身份证号
     */
    fun idEncrypt(num: String): String {
        // Strings with fewer than four word characters stay unchanged.
        return num.replace("(\\w{2})\\w*(\\w{2})".toRegex(), "$1****$2")
    }
}
