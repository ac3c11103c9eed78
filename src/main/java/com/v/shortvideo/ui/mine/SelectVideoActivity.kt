package com.v.shortvideo.ui.mine

import com.v.common.ui.activity.BaseActivity

/**
 * Declares an activity on BaseActivity whose initView sets nothing up.
 */
class SelectVideoActivity : BaseActivity() {
    override val layoutId: Int
        get() = TODO("Not yet implemented")

    override fun initView() {
    }

}
