/*
 * Reads a text asset and returns it as one string. readLine strips line breaks, so a file "a\nb"
 * comes back as "ab".
 */
package com.v.shortvideo.utils

import android.content.Context

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object GetJsonDataUtil {

    fun getJson(context: Context, fileName: String): String {
        val stringBuilder = StringBuilder()
        try {
            val assetManager = context.assets
            val bf = BufferedReader(InputStreamReader(assetManager.open(fileName)))
            try {
                while (true) {
                    val line = bf.readLine() ?: break
                    stringBuilder.append(line)
                }
            } finally {
                bf.close()
            }
        } catch (e: IOException) {
            // An open or read failure is only printed, so the caller gets whatever was read,
            // possibly an empty string.
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }

}
