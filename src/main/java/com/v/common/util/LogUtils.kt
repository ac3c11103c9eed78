/*
 * Thin wrappers over android.util.Log. A null message is logged as the text "null" through
 * toString, and the one-argument forms use the fixed TAG.
 */
package com.v.common.util

import android.util.Log

/**
 * 日志输出
 */
object LogUtils {

    private const val TAG = "LogUtils"

    @JvmStatic
    fun e(msg: String?) {
        e(TAG, msg)
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg.toString())
    }

    @JvmStatic
    fun i(msg: String?) {
        Log.i(TAG, msg.toString())
    }

    @JvmStatic
    fun v(msg: String?) {
        Log.v(TAG, msg.toString())
    }
}
