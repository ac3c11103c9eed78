package com.v.shortvideo.utils

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * Builds text from pieces, each in its own colour.
 */
object StringDesignUtil {
    /**
     * Joins texts in order; texts[i] takes colors[i] (a "#RRGGBB" string). A null piece adds
     * nothing.
     */
    fun getSpanned(texts: Array<String?>, colors: Array<String>): CharSequence {
        val builder = SpannableStringBuilder()
        for (i in texts.indices) {
            val text = texts[i] ?: continue
            val start = builder.length
            builder.append(text)
            builder.setSpan(ForegroundColorSpan(Color.parseColor(colors[i])), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }
}
