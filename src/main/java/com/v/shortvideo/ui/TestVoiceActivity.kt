package com.v.shortvideo.ui

import android.os.CountDownTimer
import android.widget.Button
import com.tencent.live.common.widget.HProgressBar
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.DateUtil
import com.v.common.util.LogUtils
import com.v.shortvideo.R

/**
 * Test screen that sets a progress bar to 50 and attaches an empty click handler. time(seconds)
 * stores a CountDownTimer that ticks once per second and logs the remaining time; ticks only occur
 * after start() is called on it.
 */
class TestVoiceActivity : BaseActivity() {
    override val layoutId = R.layout.activity_test_voice

    override fun initView() {
        val bar = findViewById<HProgressBar>(R.id.progress_bar)
        bar.setProgress(50)

        findViewById<Button>(R.id.btn_test).setOnClickListener {
        }
    }

    var rand = 100
    var timer: CountDownTimer? = null

    private fun time(seconds: Long) {
        timer = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 4500 ms remaining gives 4 seconds.
                val time = DateUtil.getTimeFromInt((millisUntilFinished / 1000).toInt())
                LogUtils.e("test-$time")
            }

            override fun onFinish() {
            }
        }
    }

}
