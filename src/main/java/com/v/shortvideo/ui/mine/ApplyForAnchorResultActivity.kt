/*
 * Shows the static result screen of an anchor application; the only runtime step is making the
 * status bar white.
 */
package com.v.shortvideo.ui.mine

import com.v.common.ui.activity.BaseActivity
import com.v.common.util.StatusBarUtil
import com.v.shortvideo.R

class ApplyForAnchorResultActivity : BaseActivity() {

    override val darkMode: Boolean
        get() = true
    override val layoutId: Int
        get() = R.layout.activity_apply_for_anchor_result

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
    }
}
