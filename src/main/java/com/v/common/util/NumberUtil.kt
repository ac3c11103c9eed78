/*
 * NumberUtil turns numbers into display text. It shortens large counts with k or w suffixes,
 * groups digits with commas at a fixed number of decimals, and divides fen amounts by 100 or 1000
 * while trimming trailing zeros. It also shrinks the fractional part of a string in a
 * SpannableString and builds zero-padded random numbers. No function keeps state between calls.
 */
package com.v.common.util

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import java.math.BigDecimal
import java.text.DecimalFormat

object NumberUtil {


    /**
     * 格式化数字，根据位数取缩略
     */
    fun formatNum(num: String?): String {
        var result = "0"
        if (num.isNullOrEmpty() || num == "0") return result
        var resultNum = ""
        val resultType: String
        val thr = BigDecimal("1000") // 1K
        val wan = BigDecimal("10000") // 1W
        // Non-numeric text such as "abc" makes this constructor throw NumberFormatException.
        val bdNum = BigDecimal(num)
        val sb = StringBuffer()
        when {
            // Values below 1000, negatives included, come back as the original text unchanged.
            bdNum < thr -> {
                sb.append(num)
                return sb.toString()
            }
            bdNum >= thr && bdNum < wan -> {// N>=1K && N < 1W
                // Dividing by a power of ten is exact, so no scale is needed; 1234 / 1000 gives
                // "1.234".
                resultNum = bdNum.divide(thr).toString()
                resultType = "k"
            }
            bdNum >= wan -> {// N >= 1W
                resultNum = bdNum.divide(wan).toString()
                resultType = "w"
            }
            else -> resultType = ""
        }
        if (resultNum != "") {
            val pointIdx = resultNum.indexOf(".") // 找小数点的索引
            if (pointIdx == -1) {
                sb.append(resultNum)
                sb.append(resultType)
                return sb.toString()
            }
            // Only the first decimal digit is inspected, and the rest is cut off rather than
            // rounded. 1990 becomes "1.9k", while 10050 gives "1.005", whose first digit is "0",
            // so it becomes "1w".
            val tmpResult = resultNum.substring(pointIdx + 1, pointIdx + 2) // 小数点后一位
            if (tmpResult != "0") {
                sb.append(resultNum.substring(0, pointIdx + 2))
                sb.append(resultType)
            } else {
                sb.append(resultNum.substring(0, pointIdx))
                sb.append(resultType)
            }
        }
        if (!sb.isNullOrEmpty()) {
            result = sb.toString()
        }
        return result
    }

    /**
     * 格式化数字，添加逗号并且保留两位小数
     */
    fun formatNumberWithMarkSplit(number: Double?): String? {
        // Null and exactly 0.0 both return "0.00" without building a formatter.
        return if (number != null && number != 0.0) {
            formatNumberWithMarkSplit(number, ",", 3, 2)
        } else "0.00"
    }

    /**
     * 格式化数字，添加逗号并且保留指定位数小数
     *
     * @param number 金额
     * @param endLength 保留小数位数
     */
    fun formatNumberWithMarkSplit(
        number: Double,
        endLength: Int
    ): String {
        return formatNumberWithMarkSplit(number, ",", 3, endLength)
    }

    /**
     * 格式化数字
     *
     * @param number 金额
     * @param endLength 保留小数点位数
     */
    private fun formatNumberWithMarkSplit(
        number: Double,
        splitChar: String,
        splitLength: Int,
        endLength: Int
    ): String {
        val sb = StringBuilder()
        for (i in 0 until splitLength) {
            sb.append("#")
        }
        val pattern = StringBuilder()
        // With splitLength 3 and endLength 2 the pattern is "###,##0.00". That means groups of
        // three, at least one integer digit and exactly two decimals, so 1234567.891 formats as
        // "1,234,567.89".
        pattern.append(sb).append(splitChar).append(sb.substring(0, splitLength - 1))
            .append("0.")
        for (index in 0 until endLength) {
            pattern.append("0")
        }
        val decimalFormat =
            DecimalFormat(pattern.toString())
        return decimalFormat.format(number)
    }

    fun fenToYuan(number: Double?): String? {
        if (number == null) {
            return ""
        }
        val decimalFormat =
            DecimalFormat("###.####")
        // "###.####" keeps up to four decimals and drops trailing zeros, so 12345 becomes "123.45"
        // and 100 becomes "1".
        return decimalFormat.format(number / 100)
    }

    fun fenToYuan10(number: Double?): String? {
        if (number == null) {
            return ""
        }
        val decimalFormat =
            DecimalFormat("###.####")
        // This divides by 1000 instead of 100, so 12345 gives "12.345".
        return decimalFormat.format(number / 1000)
    }

    fun fenToYuanInteger(number: Double?): String? {
        if (number == null) {
            return ""
        }
        val decimalFormat =
            DecimalFormat("###.####")
        // Flooring truncates toward negative infinity, so 199 gives "1" and -50 gives "-1".
        return Math.floor(number / 100).toInt().toString()
    }

    /**
     * item收益币个数
     */
    fun formatCoinNum(number: Double?): String? {
        if (number == null) {
            return ""
        }
        val decimalFormat =
            DecimalFormat("###.##")
        // At most two decimals are kept, so 3.456 gives "3.46" and 2.0 gives "2".
        return decimalFormat.format(number)
    }

    /**
     * item收益rmb个数
     */
    fun formatRmbNum(number: Double?): String? {
        if (number == null) {
            return ""
        }
        val decimalFormat =
            DecimalFormat("###.###")
        return decimalFormat.format(number)
    }

    /**
     * 小数点及之后的部分缩小显示
     */
    fun changTVsize(value: String): SpannableString {
        val textSpanR = SpannableString(value)
        if (value.contains(".")) {
            // The span covers the first dot through the end at 70% size, so in "12.50" only ".50"
            // shrinks.
            textSpanR.setSpan(
                RelativeSizeSpan(0.7f),
                value.indexOf("."),
                value.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return textSpanR
    }

    /**
     * 按范围生成随机数使用
     */
    fun rand(m: Int, n: Int): String {
        val range = n - m + 1
        // Math.random() times range yields 0 to range-1 after truncation. Adding m shifts this to
        // m..n, so rand(1, 100) lies between 1 and 100.
        val randomNum = (Math.random() * range).toInt() % range + m
        val len = ("" + n).length
        // The padding width is the digit count of n, so rand(1, 100) returning 7 gives "007".
        return String.format("%0" + len + "d", randomNum)
    }
}
