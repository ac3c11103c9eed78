package com.v.shortvideo.utils.voice

import android.content.Context
import android.media.MediaPlayer
import com.v.shortvideo.R

/**
 * Says a received payment aloud ("收款 … 元") by playing short R.raw clips one after another.
 */
class MediaPlayUtil private constructor(private val context: Context) {

    companion object {
        private val DIGITS = intArrayOf(
            R.raw.voice_0, R.raw.voice_1, R.raw.voice_2, R.raw.voice_3, R.raw.voice_4,
            R.raw.voice_5, R.raw.voice_6, R.raw.voice_7, R.raw.voice_8, R.raw.voice_9
        )

        fun with(context: Context?): MediaPlayUtil? = context?.let { MediaPlayUtil(it.applicationContext) }
    }

    /**
     * Plays the amount, e.g. "12.5" as 收款 十 二 点 五 元; twice says it a second time. An amount
     * that is not a number is not played.
     */
    fun play(money: String?, twice: Boolean) {
        val clips = money?.let { clips(it) } ?: return
        playFrom(if (twice) clips + clips else clips, 0)
    }

    private fun playFrom(clips: List<Int>, index: Int) {
        if (index >= clips.size) return
        val player = MediaPlayer.create(context, clips[index]) ?: return
        player.setOnCompletionListener {
            it.release()
            playFrom(clips, index + 1)
        }
        player.start()
    }

    private fun clips(money: String): List<Int>? {
        val parts = money.trim().split(".")
        val integer = parts[0].ifEmpty { "0" }.toLongOrNull() ?: return null
        val clips = mutableListOf(R.raw.voice_received)
        clips += readInteger(integer)
        val decimals = parts.getOrNull(1).orEmpty().trimEnd('0')
        if (decimals.isNotEmpty()) {
            clips += R.raw.voice_dot
            for (c in decimals) {
                if (!c.isDigit()) return null
                clips += DIGITS[c - '0']
            }
        }
        clips += R.raw.voice_yuan
        return clips
    }

    /**
     * Chinese reading of a whole number below 100 million, e.g. 10305 as 一 万 零 三 百 零 五.
     */
    private fun readInteger(n: Long): List<Int> {
        if (n == 0L) return listOf(DIGITS[0])
        val out = mutableListOf<Int>()
        val high = (n / 10000).toInt()
        val low = (n % 10000).toInt()
        if (high > 0) {
            out += readGroup(high)
            out += R.raw.voice_ten_thousand
            if (low in 1..999) out += DIGITS[0]
        }
        if (low > 0) out += readGroup(low)
        // 10 to 19 at the start are read as 十, 十一 … without the 一.
        if (out.size >= 2 && out[0] == DIGITS[1] && out[1] == R.raw.voice_ten) out.removeAt(0)
        return out
    }

    private fun readGroup(n: Int): List<Int> {
        val units = intArrayOf(R.raw.voice_thousand, R.raw.voice_hundred, R.raw.voice_ten, 0)
        val out = mutableListOf<Int>()
        var divisor = 1000
        var pendingZero = false
        for (unit in units) {
            val digit = n / divisor % 10
            divisor /= 10
            if (digit == 0) {
                if (out.isNotEmpty()) pendingZero = true
                continue
            }
            if (pendingZero) out += DIGITS[0]
            pendingZero = false
            out += DIGITS[digit]
            if (unit != 0) out += unit
        }
        return out
    }
}
