/*
 * Runs the startup chain: it first fetches the shop URL; when that succeeds, a logged-in user's
 * token is refreshed; then the agreement dialog is shown if the user has not yet agreed; finally
 * the main screen opens and this activity finishes. If the shop URL request fails, or the token
 * request fails with any code other than "1", only a toast is shown and the chain stops on this
 * screen.
 */
package com.v.shortvideo.ui

import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.data.bean.ShopUrlBean
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.LogUtils
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.TokenBean
import com.v.shortvideo.ui.dialog.AgreementDialog
import com.v.shortvideo.utils.route.RouterUtil

class SplashActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_splash

    override fun initView() {
        getShopUrl()
    }

    /**
     * 获取token
     */
    private fun getToken() {
        // Posts the stored user id without a token; the id is null when no user info is stored.
        RetrofitClient.getInstance()
            .invokePostNoToken(
                this,
                "api/login/getUserToken",
                mutableMapOf("userId" to UserProfileData.getUserInfo()?.id)
            )
            .subscribe(object : CommonSubscriber<BaseResponse<TokenBean>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<TokenBean>?) {
                    // A missing token is stored as empty, which reads as logged out.
                    UserDao.setUserToken(t?.data?.token ?: "")
                    showAgreement()
                }

                override fun onError(msg: String?, code: String?) {
                    // Code "1" logs the user out and continues as a guest, so startup still
                    // reaches the main screen.
                    if (code == "1") {
                        msg?.let { LogUtils.e(it) }
                        UserProfileData.logout()
                        showAgreement()
                    } else {
                        showCenterToast(msg)
                    }
                }

            })
    }

    private fun showAgreement() {
        // In both branches, finish runs after the main screen starts, so pressing back does not
        // return to the splash screen.
        if (!UserDao.isAgree()) {
            AgreementDialog(this) {
                RouterUtil.startMainActivity(this)
                finish()
            }.show(supportFragmentManager)
        } else {
            RouterUtil.startMainActivity(this)
            finish()
        }
    }

    private fun getShopUrl() {
        RetrofitClient.getInstance()
            .invokePost(
                this,
                "api/vlsdHomePage/shopH5Url"
            )
            .subscribe(object : CommonSubscriber<BaseResponse<ShopUrlBean?>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<ShopUrlBean?>?) {
                    // Null data leaves any earlier shop info in place, and the chain still
                    // continues.
                    t?.data?.let {
                        UserProfileData.setShopUrlInfo(it)
                    }
                    if (UserProfileData.isLogin()) {
                        getToken()
                    } else {
                        showAgreement()
                    }
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }

            })
    }
}
