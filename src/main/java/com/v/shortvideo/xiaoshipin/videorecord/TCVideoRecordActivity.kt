package com.v.shortvideo.xiaoshipin.videorecord

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.v.common.util.Util
import com.v.shortvideo.utils.route.startPublishVideoActivity
import java.io.File

/**
 * Records a video with the device's camera app, then opens publishing with the video file and its
 * first frame as the cover.
 */
open class TCVideoRecordActivity : AppCompatActivity() {

    private val requestVideo = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) requestVideo()
    }

    protected open fun requestVideo() {
        RxPermissions(this).request(Manifest.permission.CAMERA).subscribe {
            if (it) pick(Intent(MediaStore.ACTION_VIDEO_CAPTURE)) else finish()
        }
    }

    protected fun pick(intent: Intent) {
        startActivityForResult(intent, requestVideo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == requestVideo && resultCode == RESULT_OK && uri != null) {
            val videoPath = copyToFile(uri)
            if (videoPath != null) {
                startPublishVideoActivity(videoPath, Util.getVideoFirstThumbPath(videoPath, this))
            }
        }
        finish()
    }

    /**
     * Publishing uploads from a file path, so the chosen video is copied into the cache folder.
     */
    private fun copyToFile(uri: Uri): String? {
        val file = File(cacheDir, "video_${System.currentTimeMillis()}.mp4")
        val input = contentResolver.openInputStream(uri) ?: return null
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.absolutePath
    }
}
