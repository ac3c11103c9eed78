/*
 * Checks connectivity through the active network. A null context, a missing ConnectivityManager or
 * no active network all give false.
 */
package com.v.common.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {

    /**
     * 是否有可用网络；context为空时按无网络处理
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
