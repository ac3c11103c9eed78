/*
 * TextView that shows a user level as centered text, with a tier icon on its left. setGrade hides
 * the view for levels below 1.
 */
package com.v.common.weight

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.v.common.R

class GradeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
    }

    fun setGrade(userLevel: Int) {
        text = userLevel.toString()
        visibility = if (userLevel < 1) View.GONE else View.VISIBLE
        // Each condition is true when the level lies outside a band, so the first band that holds
        // it wins: 1–10 gold, 11–20 platinum, 21–30 diamonds, 31–40 star, anything else king. For
        // example, 25 passes the first two tests and then picks diamonds, while 55 falls through
        // to king.
        val levelIcon: Int =
            if (1 > userLevel || 10 < userLevel) {
                if (11 > userLevel || 20 < userLevel) {
                    if (21 > userLevel || 30 < userLevel) {
                        if (31 > userLevel || 40 < userLevel) {
                            R.mipmap.ic_level_king
                        } else {
                            R.mipmap.ic_level_star
                        }
                    } else {
                        R.mipmap.ic_level_diamonds
                    }
                } else {
                    R.mipmap.ic_level_platinum
                }
            } else {
                R.mipmap.ic_level_gold
            }
        setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(levelIcon), null, null, null)
    }
}
