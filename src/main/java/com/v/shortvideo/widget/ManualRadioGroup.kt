package com.v.shortvideo.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RadioButton

/**
 * A row of radio buttons whose checked button changes only when code sets isChecked: a click is
 * undone and reported to the listener, which decides.
 */
class ManualRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnChildRadioButtonClickedListener {
        fun onRadioButtonClickedWhenCheckedNone(radioButton: RadioButton?)
        fun onRadioButtonCheckedClicked(clickedRadioButton: RadioButton?)
        fun onRadioButtonDifferentFromCheckedClicked(clickedRadioButton: RadioButton?, checkedRadioButton: RadioButton?)
    }

    private var listener: OnChildRadioButtonClickedListener? = null
    private var checked: RadioButton? = null

    /** The last change of checked button (new, previous), kept until the next frame. */
    private var lastChange: Pair<RadioButton, RadioButton?>? = null

    fun setOnChildRadioButtonClickedListener(listener: OnChildRadioButtonClickedListener?) {
        this.listener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            val button = getChildAt(i) as? RadioButton ?: continue
            if (button.isChecked) checked = button
            button.setOnCheckedChangeListener { _, isChecked -> if (isChecked) onChecked(button) }
            button.setOnClickListener { onClicked(button) }
        }
    }

    private fun onChecked(button: RadioButton) {
        if (button == checked) return
        val previous = checked
        checked = button
        previous?.isChecked = false
        lastChange = button to previous
        post { lastChange = null }
    }

    private fun onClicked(button: RadioButton) {
        val change = lastChange
        if (change == null || change.first != button) {
            listener?.onRadioButtonCheckedClicked(button)
            return
        }
        // The click itself checked the button: put the previous one back before asking.
        lastChange = null
        checked = change.second
        button.isChecked = false
        change.second?.isChecked = true
        if (change.second == null) {
            listener?.onRadioButtonClickedWhenCheckedNone(button)
        } else {
            listener?.onRadioButtonDifferentFromCheckedClicked(button, change.second)
        }
    }
}
