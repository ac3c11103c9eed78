/*
 * Logs each request's method and URL before sending it, then the reply's status and up to
 * MAX_LOG_BYTES of its body, all through LogUtils.e.
 */
package com.v.common.net.interceptor

import com.v.common.util.LogUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 打印请求地址和返回内容
 */
class LogInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        LogUtils.e(TAG, "request-:${request.method()} ${request.url()}")
        val response = chain.proceed(request)
        // peekBody leaves the body unread for the caller.
        LogUtils.e(TAG, "response-:${response.code()} ${response.peekBody(MAX_LOG_BYTES).string()}")
        return response
    }

    companion object {
        private const val TAG = "LogInterceptor"
        /**
         * 1024 × 1024 = 1,048,576 bytes; longer bodies are logged cut at that length, and peekBody
         * keeps up to that much in memory.
         */
        private const val MAX_LOG_BYTES = 1024L * 1024L
    }
}
