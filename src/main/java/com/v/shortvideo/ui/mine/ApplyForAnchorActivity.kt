/*
 * Entry screen for becoming an anchor: the apply button sends unpaid users to
 * AnchorUpgradeActivity and paid users to the anchor edit screen, based on the cached profile's
 * anchorIsPay.
 */
package com.v.shortvideo.ui.mine

import com.v.common.data.UserProfileData
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.StatusBarUtil
import com.v.shortvideo.R
import com.v.shortvideo.utils.route.RouterUtil
import kotlinx.android.synthetic.main.activity_apply_for_anchor.*

class ApplyForAnchorActivity : BaseActivity() {

    override val layoutId: Int
        get() = R.layout.activity_apply_for_anchor

    override val darkMode: Boolean
        get() = true


    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        // Only "0" and "1" are handled; any other value, or no cached profile, leaves the button
        // without a click listener, so tapping it does nothing.
        if (UserProfileData.getUserInfo()?.anchorIsPay == "0") { //未支付
            tv_apply.setOnClickListener {
                RouterUtil.startAnchorUpgradeActivity(this)
            }
        } else if (UserProfileData.getUserInfo()?.anchorIsPay == "1") { //已支付
            tv_apply.setOnClickListener {
                RouterUtil.startEditForAnchorActivity(this)
            }
        }

    }
}
