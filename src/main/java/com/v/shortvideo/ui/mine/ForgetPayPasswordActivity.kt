/*
 * Resets the payment password using an SMS code sent to the mobile number stored in the user
 * profile. The send button requests a code and, on success, starts its countdown and disables
 * itself. The submit button checks the inputs in a fixed order and then posts the code with the
 * new password, closing the screen on success. A text watcher removes any spaces typed into the
 * first password field.
 */
package com.v.shortvideo.ui.mine

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.widget.CountDownButton

/**
 * 忘记支付密码页面
 *
 */
class ForgetPayPasswordActivity : BaseActivity() {

    override val layoutId = R.layout.activity_forget_pay_pwd

    protected override val darkMode = true

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)

        findViewById<CountDownButton>(R.id.tv_send_code).setOnClickListener {
            sendCode()
        }

        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            onFindPwd()
        }

        findViewById<EditText>(R.id.et_pwd).addTextChangedListener(textChanged)
        // The phone is shown from the profile and not typed in, so a missing profile leaves it
        // empty and both actions stop at their phone checks.
        findViewById<TextView>(R.id.tv_phone).text = UserProfileData.getUserInfo()?.mobile
    }

    /**
     * 监听输入框
     */
    private var textChanged: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // setText fires this watcher again, but the new text has no spaces, so the second call
            // returns without changing anything.
            if (charSequence.toString().contains(" ")) {
                val arg = charSequence.toString().split(Regex(" ")).toTypedArray()
                val buffer = StringBuffer()
                for (str in arg) {
                    buffer.append(str)
                }
                findViewById<EditText>(R.id.et_pwd).setText(buffer.toString())
                //设置新的光标所在位置
                findViewById<EditText>(R.id.et_pwd).setSelection(start)
            }
        }

        override fun afterTextChanged(p0: Editable?) {
        }
    }

    private fun onFindPwd() {
        val phone = findViewById<TextView>(R.id.tv_phone).text.toString()
        val code = findViewById<EditText>(R.id.et_check_code).text.toString()
        val pwd = findViewById<EditText>(R.id.et_pwd).text.toString()
        val pwdAgain = findViewById<EditText>(R.id.et_pwd_again).text.toString()
        // The checks run in order and stop at the first failure; for example, "12345" typed twice
        // passes the match check and then fails the length check.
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
        if (pwdAgain.isEmpty()) {
            showCenterToast("请再次输入密码")
            return
        }
        if (pwd != pwdAgain) {
            showCenterToast("两次密码不一致，请重新输入")
            return
        }
        if (pwd.length != 6) {
            showCenterToast("请输入6位的密码")
            return
        }
        // Only the code and the password are sent; the phone number is used only to request the
        // code.
        findPwd(code, pwd)
    }

    private fun sendCode() {
        val phone = findViewById<TextView>(R.id.tv_phone).text.toString()
        if (phone.isEmpty()) {
            showCenterToast("请输入手机号码")
            return
        }
        getCode(phone)
    }

    /**
     * 找回密码 重置密码
     */
    private fun findPwd(code: String, password: String) {
        // The reset call goes through invokePost, while getCode uses invokePostNoToken for the
        // code request.
        RetrofitClient.getInstance().invokePost(this, "api/qrCode/forgetPayPassword",
            mutableMapOf("authCode" to code, "newPayPassword" to password))
            .subscribe(object : CommonSubscriber<BaseResponse<Any?>>(this, true, false) {
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }

                override fun onSuccess(response: BaseResponse<Any?>) {
                    showCenterToast("密码设置成功")
                    // The activity closes only on success; after an error it stays open with the
                    // inputs kept, so the user can retry.
                    finish()
                }
            })
    }

    /**
     * 获取短信验证码
     */
    private fun getCode(phone: String) {
        RetrofitClient.getInstance().invokePostNoToken(this, "api/login/getAuthCode",
            mutableMapOf("mobile" to phone))
            .subscribe(object : CommonSubscriber<BaseResponse<Any?>>(this, true, false) {
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<Any?>) {
                    // The countdown starts and the button is disabled only after the server
                    // accepts the request, so a failed request can be sent again at once.
                    findViewById<CountDownButton>(R.id.tv_send_code).start()
                    findViewById<CountDownButton>(R.id.tv_send_code).isEnabled = false
                }
            })
    }

}
