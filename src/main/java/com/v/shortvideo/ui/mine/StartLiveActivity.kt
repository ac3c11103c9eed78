/*
 * Activity that inflates activity_start_live and performs no setup in initView.
 */
package com.v.shortvideo.ui.mine

import com.v.common.ui.activity.BaseActivity
import com.v.shortvideo.R

class StartLiveActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_start_live

    override fun initView() {
    }

}
