/*
 * A button that runs a countdown and switches between a normal style and a countdown style. Its
 * texts, colors and timing come from styled attributes. Calling start runs the timer. Each tick
 * rewrites the text with the seconds left and applies the countdown colors. When the timer
 * finishes, the button returns to the normal style and notifies the listener.
 */
package com.v.shortvideo.widget

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatButton
import com.v.shortvideo.R
import kotlin.math.roundToInt

class CountDownButton(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
: androidx.appcompat.widget.AppCompatButton(context, attrs, defStyleAttr) {

    private val countdowninterva: Long
    private val millisinfuture: Long
    private var normalText: String
    private var countDownText: String
    private val normalColor: Int
    private val countDownColor: Int
    private val normalTextColor: Int
    private val countDownTextColor: Int
    /**
     * False only from the first tick until onFinish, so it reads true before any countdown and
     * after each one ends.
     */
    private var isFinish:Boolean = false
    private var finishListener : OnCountDownFinishListener? = null

    constructor(context: Context) : this(context,null)
    constructor(context: Context,attrs: AttributeSet?) : this(context, attrs,0)

    init {
        // Unset attributes fall back to a 60000 ms total, a 1000 ms interval, color 0 backgrounds
        // and white text.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.CountDownButton, defStyleAttr, 0)
        millisinfuture = a.getInt(R.styleable.CountDownButton_millisinfuture, 60*1000).toLong()
        countdowninterva = a.getInt(R.styleable.CountDownButton_countdowninterva, 1000).toLong()
        normalColor = a.getColor(R.styleable.CountDownButton_normalColor, 0)
        countDownColor = a.getColor(R.styleable.CountDownButton_countDownColor, 0)
        normalTextColor = a.getColor(R.styleable.CountDownButton_normalTextColor, Color.WHITE)
        countDownTextColor = a.getColor(R.styleable.CountDownButton_countDownTextColor, Color.WHITE)
        normalText = a.getString(R.styleable.CountDownButton_normalText) ?: resources.getString(R.string.regain)
        countDownText = a.getString(R.styleable.CountDownButton_countDownText) ?: resources.getString(R.string.countdown_text)
        a.recycle()

        //默认状态按钮是显示的
        isFinish = true
        gravity = Gravity.CENTER
        normalStyle()
    }

    /**
     * Declared after init because its constructor reads millisinfuture and countdowninterva, which
     * init assigns first; Kotlin runs initializers in textual order.
     */
    private val countDownTimer = object : CountDownTimer(millisinfuture, countdowninterva) {
        override fun onTick(millisUntilFinished: Long) {
            isFinish = false
            // countDownText is a format string taking one integer; for example 59980 ms left gives
            // 59.98, rounded to 60, minus 1, so it shows 59.
            text = String.format(countDownText, (millisUntilFinished / 1000.0).roundToInt()-1)
            setBackgroundColor(countDownColor)
            setTextColor(countDownTextColor)
        }

        override fun onFinish() {
            isFinish = true
            finishListener?.finish()
            normalStyle()
        }
    }

    private fun normalStyle(){
        text = normalText
        setBackgroundColor(normalColor)
        setTextColor(normalTextColor)
    }

    fun isFinish():Boolean{
        return isFinish
    }

    fun cancel(){
        countDownTimer.cancel()
    }

    fun start(){
        countDownTimer.start()
    }

    interface OnCountDownFinishListener {
        fun finish()
    }
    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setFinishListener(listener: OnCountDownFinishListener) {
        finishListener = listener
    }

}
