/*
 * Shows the business entry screen, whose two shop images open different screens depending on the
 * account's offline-store and online-shop status. Every onResume posts the offline store auth
 * status request. Each successful response rebinds both click listeners, which capture that
 * response. So taps only react after a request has succeeded, and they follow the latest
 * successful result. A failed request only shows a toast and leaves any earlier listeners in
 * place.
 */
package com.v.shortvideo.ui.mine.business

import android.widget.ImageView

import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.ClickUtil
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.CheckStatusBean
import com.v.shortvideo.utils.route.RouterUtil

class BusinessActivity : BaseActivity() {
    override val darkMode = true
    override val layoutId = R.layout.activity_business

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
    }

    override fun onResume() {
        super.onResume()
        getSolidStoreStatus()
    }

    /**
     * Runs on every resume, so the status is re-fetched after the user comes back from the apply
     * or shop screens, and the listeners are rebuilt with the new data.
     */
    private fun getSolidStoreStatus() {
        RetrofitClient.getInstance().invokePost(this, "api/offlineStore/OfflineStoreAuthStatus")
            .subscribe(object : CommonSubscriber<BaseResponse<CheckStatusBean>>(this, false, false) {
                // No listeners are set or cleared on error, so the buttons keep the behaviour from
                // the last successful response, or stay unbound if none succeeded yet.
                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<CheckStatusBean>?) {
                    // A new listener replaces the old one on each success, so only the newest
                    // response is ever consulted.
                    findViewById<ImageView>(R.id.iv_solid_shop).setOnClickListener {
                        if (ClickUtil.canClick()) {
                            // Only a checkStatus of exactly 1 opens the store screen; null data, a
                            // null status or any other value goes to the first apply step.
                            when (t?.data?.checkStatus) {
                                1 -> {
                                    RouterUtil.startSolidBusinessActivity(this@BusinessActivity)
                                }
                                else -> {
                                    RouterUtil.startApplyForSolidBusinessStepOneActivity(this@BusinessActivity)
                                }

                            }
                        }
                    }
                    findViewById<ImageView>(R.id.iv_network_shop).setOnClickListener {
                        if (ClickUtil.canClick()) {
                            // Only the four listed strings are handled; null or any other
                            // shopStatus matches no branch, so the tap does nothing.
                            when (t?.data?.shopStatus) {
                                "0", "2", "-1" -> {
                                    // The non-null shopStatus is passed on, so the apply screen
                                    // receives which of "0", "2" or "-1" applied.
                                    t?.data?.let {
                                        it.shopStatus?.let { it1 ->
                                            RouterUtil.startApplyBusinessActivity(
                                                this@BusinessActivity,
                                                it1
                                            )
                                        }
                                    }
                                }
                                "1" -> {
                                    // The shop URL comes from locally stored profile data, not
                                    // from this response; if it or its shopUrl is null, nothing
                                    // opens.
                                    val shopUrlInfo = UserProfileData.getShopUrlInfo()
                                    shopUrlInfo?.let {
                                        // The user token is appended as the _t query parameter,
                                        // e.g. shopUrl "…/shop" becomes "…/shop?_t=" followed by
                                        // the token.
                                        it.shopUrl?.let { shopUrl ->
                                            RouteUtil.startWebActivity(
                                                this@BusinessActivity,
                                                shopUrl + "?_t=" + UserDao.getUserToken()
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            })

    }
}
