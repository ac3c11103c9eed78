/*
 * Lets the user reset a password by phone: one button requests a verification code for the entered
 * number, the other checks the number, code and new password and posts them without a token, and a
 * watcher strips spaces from the password field as it is typed. Each request reports server errors
 * as a centered toast.
 */
package com.v.shortvideo.ui.login

import android.text.Editable
import android.text.TextWatcher
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.net.response.LoginResponse
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import kotlinx.android.synthetic.main.activity_find_pwd.*

class FindPasswordActivity : BaseActivity() {

    override val layoutId: Int
        get() = R.layout.activity_find_pwd

    override val darkMode: Boolean
        get() = true


    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        tv_send_code.setOnClickListener { sendCode() }
        tv_submit.setOnClickListener { onFindPwd() }
        et_pwd.addTextChangedListener(textChanged)
    }

    // Checks run in order and stop at the first failure, so only one toast is shown: phone, code,
    // empty password, then length.
    private fun onFindPwd() {
        val phone = et_phone.text.toString()
        val code = et_check_code.text.toString()
        val pwd = et_pwd.text.toString()

        if (phone.isEmpty()) {
            showCenterToast("请输入手机号")
            return
        }

        if (code.isEmpty()) {
            showCenterToast("请输入验证码")
            return
        }

        if (pwd.isEmpty()) {
            showCenterToast("请输入密码")
            return
        }

        // Length must be 6 to 18 inclusive: 5 characters fails, 6 and 18 pass, 19 fails.
        if (pwd.length !in 6..18) {
            showCenterToast("请输入6-18位的密码")
            return
        }

        findPwd(phone, code, pwd)
    }

    private fun sendCode() {
        val phone = et_phone.text.toString()

        if (phone.isEmpty()) {
            showCenterToast("请输入手机号码")
            return
        }
        getCode(phone = phone)
    }


    /**
     *  找回密码
     */
    private fun findPwd(phone: String, code: String, password: String) {
        RetrofitClient.getInstance()
                .invokePostNoToken(this, "api/login/passwordGetBack", mutableMapOf<String, Any>(
                        "mobile" to phone,
                        "authCode" to code,
                        "password" to password))
                .subscribe(object : CommonSubscriber<BaseResponse<LoginResponse>>(this, true, false) {
                    override fun onError(msg: String, code: String) {
                        showCenterToast(msg)
                    }

                    override fun onSuccess(response: BaseResponse<LoginResponse>) {
                        // Only a toast is shown; the screen stays open.
                        showCenterToast("密码设置成功")
                    }
                })
    }

    /**
     *  获取验证码
     */
    private fun getCode(phone: String) {

        RetrofitClient.getInstance()
                .invokePostNoToken(this, "api/login/getAuthCode", mutableMapOf<String, Any>("mobile" to phone))
                .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, true, false) {
                    override fun onError(msg: String, code: String) {
                        showCenterToast(msg)
                    }

                    // On success the send-code view is started and disabled, so further taps do
                    // nothing while it stays disabled.
                    override fun onSuccess(t: BaseResponse<Any>) {
                        tv_send_code.start()
                        tv_send_code.isEnabled = false
                    }
                })
    }


    // Removes every space as soon as it enters the password: typing a space after "ab" gives "ab "
    // with start 2, which is split into "ab" and "", rejoined as "ab", written back, and the
    // cursor set to 2. Writing the text fires this watcher again, but the new text has no space,
    // so it stops there.
    private var textChanged = object : TextWatcher {
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            if (charSequence.toString().contains(" ")) {

                val strs = charSequence.toString().split(" ".toRegex()).toTypedArray()
                val str = StringBuffer()
                for (i in strs.indices) {
                    str.append(strs[i])
                }
                et_pwd.setText(str.toString())
                et_pwd.setSelection(start)

            }
        }

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun afterTextChanged(editable: Editable) {

        }
    }
}
