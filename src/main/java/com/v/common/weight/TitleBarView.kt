/*
 * Title bar built from the title_bar layout, with back, title and forward text views styled from
 * XML attributes. The init block inflates the layout first, because the synthetic tv_ references
 * look up views in that inflated hierarchy. It then wires the back button to the hosting Activity
 * and copies text, color, size and drawables from the attributes. The public setters change text,
 * visibility and the forward click action afterwards.
 */
package com.v.common.weight

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.v.common.R
import kotlinx.android.synthetic.main.title_bar.view.*

class TitleBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true)
        initView()
        // Colors default to color_white, and sizes default to each view's current textSize from
        // the layout. Both sizes are in pixels, so setTextSize uses COMPLEX_UNIT_PX to avoid
        // scaling them twice.
        val array = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView, defStyleAttr, 0)
        // getString returns null when the attribute is absent, which leaves the text empty.
        tv_back.text = array.getString(R.styleable.TitleBarView_backText)
        tv_back.setTextColor(
            array.getColor(
                R.styleable.TitleBarView_mBackTextColor,
                resources.getColor(R.color.color_white)
            )
        )
        tv_back.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            array.getDimension(R.styleable.TitleBarView_backTextSize, tv_back.textSize)
        )
        tv_title.text = array.getString(R.styleable.TitleBarView_titleText)
        tv_title.setTextColor(
            array.getColor(
                R.styleable.TitleBarView_mTitleTextColor,
                resources.getColor(R.color.color_white)
            )
        )
        tv_title.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            array.getDimension(R.styleable.TitleBarView_titleTextSize, tv_title.textSize)
        )

        tv_forward.text = array.getString(R.styleable.TitleBarView_forwardText)
        tv_forward.setTextColor(
            array.getColor(
                R.styleable.TitleBarView_mForwardTextColor,
                resources.getColor(R.color.color_white)
            )
        )
        tv_forward.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            array.getDimension(R.styleable.TitleBarView_forwardTextSize, tv_forward.textSize)
        )

        // Drawables are set only when the attribute is given, so without it the views keep
        // whatever the layout gave them. The back drawable goes on the left and the forward
        // drawable on the right.
        val leftDrawable = array.getDrawable(R.styleable.TitleBarView_backDrawable)
        leftDrawable?.let {
            tv_back.setCompoundDrawablesWithIntrinsicBounds(
                it,
                null,
                null,
                null
            )
        }

        val rightDrawable = array.getDrawable(R.styleable.TitleBarView_forwardDrawable)
        rightDrawable?.let {
            tv_forward.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                it,
                null
            )
        }
        // Recycled only after every attribute has been read. The array must not be used after
        // this.
        array.recycle()
    }

    fun setTitle(title: String) {
        tv_title.text = title
    }

    fun setForword(forward: String) {
        tv_forward.text = forward
    }

    private fun initView() {
        tv_back.setOnClickListener {
            // Back does nothing when the view's context is not an Activity itself, such as a
            // wrapped context.
            if (context is Activity) {
                val activity = (context as Activity)
                activity.onBackPressed()
            }
        }
    }

    fun setForwardGone() {
        tv_forward.visibility = View.GONE
    }

    fun setForwardVisible() {
        tv_forward.visibility = View.VISIBLE
    }

    fun setBackGone() {
        tv_back.visibility = View.GONE
    }

    // Replaces any earlier forward listener. Until this is called, the forward view has no click
    // action.
    fun setForwardListener(click: () -> Unit) {
        tv_forward.setOnClickListener {
            click()
        }
    }
}
