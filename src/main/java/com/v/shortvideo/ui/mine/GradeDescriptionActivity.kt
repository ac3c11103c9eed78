/*
 * Shows the grade description layout with darkMode set and a white status bar.
 */
package com.v.shortvideo.ui.mine

import com.v.common.ui.activity.BaseActivity
import com.v.common.util.StatusBarUtil
import com.v.shortvideo.R

class GradeDescriptionActivity : BaseActivity() {
    override val layoutId = R.layout.activity_grade_description
    override val darkMode: Boolean = true
    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
    }
}
