/*
 * Settings screen for the signed-in user. initView wires rows that open profile, password,
 * pay-password and notice screens through RouterUtil, a logout row that asks for confirmation
 * first, a version row that checks the server for updates, and a phone row that starts a call. The
 * installed version name is shown with a "V" prefix. The version check sends the local version
 * code without a token, compares it with the server's number, and either opens an update prompt or
 * says the app is current.
 */
package com.v.shortvideo.ui.mine

import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.data.UserProfileData
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.ClickUtil
import com.v.common.util.LogUtils
import com.v.common.util.RouteUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.VersionBean
import com.v.shortvideo.ui.dialog.ConfirmDialog
import com.v.shortvideo.utils.MyCommonUtil
import com.v.shortvideo.utils.route.RouterUtil
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_setting

    override fun initView() {

        tv_basic_information.setOnClickListener {
            RouterUtil.startPersonalInfoActivity(this)
        }
        tv_update_pwd.setOnClickListener {
            RouterUtil.startUpdatePasswordActivity(this)
        }
        tv_forget_pay_pwd.setOnClickListener {
            RouterUtil.startForgetPayPasswordActivity(this)
        }
        tv_notice.setOnClickListener {
            // The notice screen opens only when ClickUtil.canClick() returns true; the other rows
            // open on every tap.
            if (ClickUtil.canClick()) {
                RouterUtil.startNoticeSettingActivity(this)
            }
        }
        tv_logout.setOnClickListener {
            showConfirmDialog()
        }
        lay_version.setOnClickListener { checkVersion() }
        lay_phone.setOnClickListener {
            // Dials whatever number the phone label currently shows.
            RouteUtil.callPhone(this, tv_phone.text.toString())
        }
        tv_version_name.text = "V" + AppUtils.getAppVersionName()

        if ("http://api.sample.example/" != "http://api.sample.example/") {
            tv_version.visibility = View.VISIBLE
            tv_version.text = "版本号：" + AppUtils.getAppVersionName() + "\n" + "测试：" + "http://api.sample.example/"
        } else {
            tv_version.visibility = View.GONE
        }

    }

    /**
     *退出登录
     */
    private fun showConfirmDialog() {
        // UserProfileData.logout() runs only after the user confirms; cancelling leaves the
        // session as it is.
        ConfirmDialog.newInstance("是否退出登录？")
            .setOnSureListener {
                UserProfileData.logout()
            }
            .show(supportFragmentManager)
    }

    private fun checkVersion() {
        val params: MutableMap<String, Any?> = mutableMapOf()
        // The server receives the installed version code as "appVersionNum".
        params["appVersionNum"] = AppUtils.getAppVersionCode()
        RetrofitClient.getInstance().invokePostNoToken(this, "api/down/getAppVersion", params)
            .subscribe(object : CommonSubscriber<BaseResponse<VersionBean?>?>(this, false, false) {
                override fun onError(msg: String?, code: String?) {
                    // Failures are only logged, so the user sees nothing when the check fails.
                    msg?.let { LogUtils.e(it) }
                }

                override fun onSuccess(t: BaseResponse<VersionBean?>?) {
                    // If the response has no data or no version number, neither the prompt nor the
                    // toast appears.
                    t?.data?.appVersionNum?.let {
                        // The server number is parsed as an integer; with a server value of 12 and
                        // a local code of 10, the update prompt opens, and with 10 or less, the
                        // up-to-date toast shows.
                        if (it.toInt() > AppUtils.getAppVersionCode()) {
                            t.data?.let { it1 ->
                                MyCommonUtil.showCheckVersion(it1)
                            }
                        } else {
                            showCenterToast("已是最新版本")
                        }
                    }
                }
            })
    }
}
