/*
 * A vertical, centred LinearLayout built in code that holds a grey message line above an orange
 * reload line. Callers set the message, show or hide the reload line with a View visibility
 * constant, and attach its click handler.
 */
package com.v.shortvideo.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Shown in place of an empty list: a message and a reload link below it.
 */
class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val emptyText = TextView(context).apply { setTextColor(Color.parseColor("#999999")) }
    private val reloadText = TextView(context).apply {
        text = "重新加载"
        setTextColor(Color.parseColor("#FF9222"))
        // The 24 is raw pixels, not dp, so the gap between message and link changes with screen
        // density.
        setPadding(0, 24, 0, 0)
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(emptyText)
        addView(reloadText)
    }

    fun setEmptyText(text: String) {
        emptyText.text = text
    }

    fun setReVisible(visibility: Int) {
        reloadText.visibility = visibility
    }

    fun setReOnClickListener(listener: View.OnClickListener) {
        reloadText.setOnClickListener(listener)
    }
}
