/*
 * Small file, clipboard, asset and bitmap helpers. Each one stands alone, with no shared state.
 */
package com.v.common.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter

/**
 *   @description 文件工具类
 */
object FileUtil {

    /**
     * 该文件是覆写的
     */
    fun saveStringToFile(dir: File, content: String, fileName: String) {
        var pw: PrintWriter? = null
        try {
            val file = File(dir, fileName)

            // Only FileNotFoundException is caught, for example when dir does not exist. In that
            // case nothing is written and the method returns normally.
            pw = PrintWriter(FileOutputStream(file))
            pw!!.write(content)
            pw!!.flush()

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } finally {
            if (pw != null) {
                pw!!.close()
            }
        }
    }

    /**
     * Declared as a member extension, so Kotlin callers can reach it only inside FileUtil's scope,
     * such as within with(FileUtil).
     */
    fun Context.setClipboard(content: String) {
        val clipboardManager =  getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clipData = ClipData.newPlainText("Label", content)
        clipboardManager?.run{
            setPrimaryClip(clipData)
        }
    }

    @Throws(IOException::class)
    fun getAssetFileDescription(context: Context, filename: String): AssetFileDescriptor {
        val assetManager: AssetManager = context.applicationContext.assets
        val fd: AssetFileDescriptor
        Log.d("sahdkahsdka","--------------"+filename)
        // Any IOException from openFd goes to the caller, and the returned descriptor is the
        // caller's to close.
        fd = assetManager.openFd(filename)

        return fd
    }


    /**
     * Returns the path whether or not creation succeeded. A failure, such as a missing parent
     * directory, is only printed.
     */
    fun createIfNotExist(path:String):String{
        val file = File(path)
        if(!file.exists()){
            try{
                file.createNewFile()
            }catch (e:Exception){
                println(e.message)
            }
        }
        return path
    }


    /**
     * Null entries and bitmaps that are already recycled are skipped, so passing the same bitmap
     * twice does not recycle it twice.
     */
    fun recycleBitmap(vararg bitmaps:Bitmap?){
        bitmaps.forEach {
            if(it != null && !it.isRecycled){
                it.recycle()
            }
        }
    }
}
