package com.v.shortvideo.xiaoshipin.videochoose

import android.content.Intent
import com.v.shortvideo.xiaoshipin.videorecord.TCVideoRecordActivity

/**
 * Picks a video already on the device, then opens publishing like recording does.
 */
class TCVideoPickerActivity : TCVideoRecordActivity() {
    override fun requestVideo() {
        pick(Intent(Intent.ACTION_GET_CONTENT).setType("video/*"))
    }
}
