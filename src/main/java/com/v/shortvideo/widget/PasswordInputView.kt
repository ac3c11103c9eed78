/*
 * An edit text that hides its own text and cursor and instead paints six bordered cells, with one
 * dot for each character typed. A length filter and the numeric password input type limit what can
 * be entered. Each text change calls the listener with no arguments, so the listener reads
 * password to get the new value.
 */
package com.v.shortvideo.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A six-digit password field drawn as six boxes with a dot for each digit typed.
 */
class PasswordInputView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    interface onPasswordChangedListener {
        fun setPasswordChanged()
    }

    private val passwordLength = 6
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
        color = Color.parseColor("#CCCCCC")
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#333333") }
    private var listener: onPasswordChangedListener? = null

    val password: String
        get() = text?.toString() ?: ""

    init {
        // The filter caps the text at six characters, so onDraw never paints more dots than there
        // are cells.
        filters = arrayOf(InputFilter.LengthFilter(passwordLength))
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        isCursorVisible = false
        // With no background only the drawn cells show, and because super.onDraw is not called the
        // typed characters themselves are never painted.
        background = null
    }

    fun setOnPasswordChangedListener(listener: onPasswordChangedListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        // The cell width is the view width split six ways, so 600 pixels gives 100-pixel cells;
        // the 1-pixel inset on each side keeps neighbouring borders apart.
        val box = width / passwordLength.toFloat()
        for (i in 0 until passwordLength) {
            canvas.drawRect(i * box + 1, 1f, (i + 1) * box - 1, height - 1f, borderPaint)
        }
        for (i in password.indices) {
            // Each dot is centred in its cell with a radius of one eighth of the cell width, which
            // is 12.5 pixels for a 100-pixel cell.
            canvas.drawCircle(i * box + box / 2, height / 2f, box / 8, dotPaint)
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // The ?. skips the call while no listener is set, including when the text is first set
        // during construction.
        listener?.setPasswordChanged()
    }
}
