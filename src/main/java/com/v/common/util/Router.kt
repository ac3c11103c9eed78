/*
 * Starts and closes activities through Intents. forward builds an Intent for a class and copies in
 * optional Bundle extras. It then starts the target, either plainly or for a result. If asked, it
 * also sets a result on the current page and finishes it. back only sets a result and finishes,
 * and exitApplication ends the process.
 */
package com.v.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

object Router {

    /**
     * 打开一个页面
     */
    @JvmStatic
    @JvmOverloads
    fun forward(
        context: Context?,
        jclass: Class<*>,
        finishCur: Boolean = false,
        data: Bundle? = null,
        requestCode: Int = 0, // 启动页面的请求码、默认不传递
        backData: Intent? = null,  // 当前页面的回传数据、默认不传递
        resultCode: Int = 0  // 当前页面的结果码、默认不传递
    ) {
        val intent = Intent(context, jclass)
        if (data != null) {
            intent.putExtras(data)
        }
        (context as Activity).let {
            // A requestCode of 0 means the target starts without expecting a result.
            if (requestCode != 0) {
                it.startActivityForResult(intent, requestCode)
            } else {
                it.startActivity(intent)
            }
            if (finishCur) {
                // A resultCode of 0 leaves the result unset. Since Activity.RESULT_CANCELED is 0,
                // an explicit cancel cannot be sent this way.
                if (resultCode != 0) {
                    if (backData == null) {
                        it.setResult(resultCode)
                    } else {
                        it.setResult(resultCode, backData)
                    }
                }
                it.finish()
            }
        }

    }

    /**
     * 当前页面返回被启动页面的回传值
     */
    @JvmStatic
    @JvmOverloads
    fun back(activity: Activity?, resultCode: Int = 0, data: Bundle? = null) {
        // The same zero rule applies here: back(activity, 5, bundle) sends code 5 with the bundle
        // as extras, while back(activity) only finishes.
        if (resultCode != 0) {
            if (data != null) {
                val intent = Intent()
                intent.putExtras(data)
                activity?.setResult(resultCode, intent)
            } else {
                activity?.setResult(resultCode)
            }
        }
        activity?.finish()
    }

    /**
     * 从堆栈完全退出APP
     */
    @JvmStatic
    fun exitApplication() {
        try {
            // The process exits with status 0, and any exception thrown here is printed.
            System.exit(0)
            android.os.Process.killProcess(android.os.Process.myPid())
            android.os.Process.killProcess(android.os.Process.myTid())
            android.os.Process.killProcess(android.os.Process.myUid())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
