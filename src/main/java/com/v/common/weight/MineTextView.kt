/*
 * A centered text view that shows an optional count above a fixed caption read from the bottomText
 * attribute. It starts out showing the caption alone.
 */
package com.v.common.weight

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.v.common.R

/**
 * 我的页面里显示数量的文字控件
 */
class MineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /** 数量下面的说明文字（布局里的 bottomText） */
    private val bottomText: String?

    init {
        gravity = Gravity.CENTER
        val array = context.obtainStyledAttributes(attrs, R.styleable.MineTextView, defStyleAttr, 0)
        bottomText = array.getString(R.styleable.MineTextView_bottomText)
        // The TypedArray is recycled right after reading, since each array from
        // obtainStyledAttributes must be returned.
        array.recycle()
        text = bottomText
    }

    /**
     * 设置数量
     */
    fun setTopText(text: String?) {
        // A null count leaves only the caption. For example, "12" with the caption "Likes" gives
        // "12\nLikes".
        this.text = listOfNotNull(text, bottomText).joinToString("\n")
    }
}
