/*
 * Provides bitmap helpers. One compresses a bitmap to full-quality JPEG bytes. The other grabs a
 * video's frame at time 0 and writes it as a JPEG in the cache directory, named by the current
 * time in milliseconds.
 */
package com.v.common.util

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

object Util {

    /**
     * Bitmap转JPEG字节，needRecycle为true时转换后回收bitmap
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output)
        if (needRecycle) {
            // Recycling comes after compress, which needs the pixels. The caller must not use bmp
            // after this.
            bmp.recycle()
        }
        return output.toByteArray()
    }

    /**
     * 取视频第一帧存为缓存目录下的jpg，返回其路径
     */
    fun getVideoFirstThumbPath(videoPath: String, context: Context): String {
        val retriever = MediaMetadataRetriever()
        val bitmap = try {
            retriever.setDataSource(videoPath)
            retriever.getFrameAtTime(0)
        } finally {
            // The retriever is released even when setDataSource throws, and that exception still
            // reaches the caller.
            retriever.release()
        }
        val file = File(context.cacheDir, "thumb_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use {
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        return file.absolutePath
    }
}
