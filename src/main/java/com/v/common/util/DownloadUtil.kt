/*
 * Downloads a URL into dir/fileName using OkHttp's background threads and reports progress,
 * success or failure to a Callback. The request is built on the calling thread, so a malformed URL
 * reaches onError there. Network errors, copy errors and results are posted to the main looper.
 * The body is streamed through an 8 KB buffer, and the response is closed once the copy ends or
 * fails.
 */
package com.v.common.util

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 文件下载：保存为dir/fileName，回调在主线程
 */
class DownloadUtil {

    private val okHttpClient = OkHttpClient()

    private val mainHandler = Handler(Looper.getMainLooper())

    fun download(tag: String, dir: File, fileName: String, url: String?, callback: Callback) {
        val request = try {
            // A null url becomes the text "null", which the builder rejects with
            // IllegalArgumentException, so that case also ends in onError.
            Request.Builder().url(url.toString()).tag(tag).build()
        } catch (e: IllegalArgumentException) {
            // This error callback runs on the caller's thread and is not posted to the main
            // thread.
            callback.onError(e)
            return
        }
        okHttpClient.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback.onError(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        // A non-2xx status or a missing body jumps to the catch below, so onError
                        // gets the status code and the file is never opened.
                        throw IOException("下载失败：${response.code()}")
                    }
                    // The length is -1 when it is unknown. In that case every step computes 0, so
                    // progress 0 is reported once.
                    val total = body.contentLength()
                    val file = File(dir, fileName)
                    var progress = -1
                    body.byteStream().use { input ->
                        FileOutputStream(file).use { output ->
                            val buffer = ByteArray(8192)
                            var sum = 0L
                            var len = input.read(buffer)
                            while (len != -1) {
                                output.write(buffer, 0, len)
                                sum += len
                                // Progress is reported only when the percentage changes.
                                val current = if (total > 0) (sum * 100 / total).toInt() else 0
                                if (current != progress) {
                                    progress = current
                                    // current is captured separately for each post, so the main
                                    // thread gets each value as it was computed while the loop
                                    // keeps reading.
                                    mainHandler.post { callback.onProgress(current) }
                                }
                                len = input.read(buffer)
                            }
                        }
                    }
                    // This is posted only after use has closed both streams, so the file is
                    // complete when onSuccess receives it.
                    mainHandler.post { callback.onSuccess(file) }
                } catch (e: IOException) {
                    mainHandler.post { callback.onError(e) }
                } finally {
                    // The connection is released whether the copy finished or threw.
                    response.close()
                }
            }
        })
    }

    interface Callback {
        fun onProgress(progress: Int)
        fun onSuccess(file: File?)
        fun onError(e: Throwable?)
    }
}
