/*
 * Drives a phone-number login screen with two modes, SMS code and password, tracked in mLoginType.
 * The toggle handler swaps labels, field visibility and the register link's target, while text
 * watchers on the code and password fields decide when the login button is enabled. Pressing login
 * runs local checks in order, then posts to either the code endpoint or the password endpoint.
 * Sending a code is a separate post that starts a countdown on the send button. A successful login
 * stores the returned token when one is present and then finishes every activity other than
 * MainActivity.
 */
package com.v.shortvideo.ui.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.net.response.LoginResponse
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.LogUtils
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.utils.route.RouterUtil
import com.v.shortvideo.widget.CountDownButton
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    override val layoutId: Int = R.layout.activity_login
    override val darkMode: Boolean = true
    // These are the mode constants. mLoginType holds one of them, every handler branches on it,
    // and the screen starts in code mode.
    private val TYPE_CODE = 1 //验证码登录
    private val TYPE_PASSWORD = 2 //密码登录
    private var mLoginType: Int = TYPE_CODE

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        tv_send_code.setOnClickListener {
            sendCode()
        }
        tv_login.setOnClickListener {
            login()
        }

        iv_close.setOnClickListener {
            finish()
        }
        // Each switch clears the text of the field being hidden and disables login. A value typed
        // in the other mode is therefore never submitted, and the button waits for fresh input in
        // the new mode.
        tv_pwd.setOnClickListener {
            //切换登录方式
            if (mLoginType == TYPE_CODE) {
                tv_title.text = "手机号登录"
                tv_pwd.text = "验证码登录"
                tv_register.text = "忘记密码?"
                mLoginType = TYPE_PASSWORD
                lay_code.visibility = View.GONE
                et_pwd.visibility = View.VISIBLE
                et_code.setText("")
                tv_login.isEnabled = false
            } else if (mLoginType == TYPE_PASSWORD) {
                tv_title.text = "验证码登录"
                tv_pwd.text = "密码登录"
                tv_register.text = "注册账号"

                mLoginType = TYPE_CODE
                lay_code.visibility = View.VISIBLE
                et_pwd.visibility = View.GONE
                et_pwd.setText("")
                tv_login.isEnabled = false
            }

        }
        // The same view reads as register in code mode and as forgot-password in password mode, so
        // its target follows mLoginType.
        tv_register.setOnClickListener {
            if (mLoginType == TYPE_CODE) {
                RouterUtil.startRegisterActivity(this@LoginActivity)
            } else {
                RouterUtil.startFindPasswordActivity(this@LoginActivity)
            }
        }

        et_pwd.addTextChangedListener(textChanged)
        // Both agreement links open a page only when the shop URL info and the matching URL are
        // non-null. Otherwise the tap does nothing.
        tv_user_agreement.setOnClickListener {
            val mShopInfo = UserProfileData.getShopUrlInfo()
            if (mShopInfo != null) {
                val url: String? = mShopInfo.userProtocol

                if (url != null) {
                    RouteUtil.startWebActivity(
                        this,
                        url,
                        "用户协议"
                    )
                }
            }
        }
        tv_privacy_agreement.setOnClickListener {
            val mShopInfo = UserProfileData.getShopUrlInfo()
            if (mShopInfo != null) {
                val url: String? = mShopInfo.privacyProtocol

                if (url != null) {
                    RouteUtil.startWebActivity(
                        this,
                        url,
                        "隐私协议"
                    )
                }
            }
        }

        // The checkbox starts from the stored agreement flag, and login() refuses to submit while
        // it is unchecked.
        cb_agree.isChecked = UserDao.isUserAgreement()

        // getCode disables the send button when the countdown starts. This listener re-enables it
        // when the countdown ends, so a new code can be requested.
        tv_send_code.setFinishListener(object : CountDownButton.OnCountDownFinishListener {
            override fun finish() {
                tv_send_code.isEnabled = true
            }
        })

        et_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Login is enabled only for a non-empty phone and a code of exactly 4 characters; for
            // example, 3 digits keeps it disabled. The state is recomputed only when this field or
            // the password field changes, not when the phone number is edited.
            override fun afterTextChanged(s: Editable?) {

                val phoneLength = et_code.text.toString().length
                LogUtils.i("验证码框的长度：$phoneLength")
                tv_login.isEnabled = !et_phone.text.toString().isNullOrEmpty()
                        && et_code.text.toString().length == 4
            }
        })
    }

    private fun sendCode() {

        var phone = et_phone.text.toString()
        if (phone.isEmpty()) {
            showCenterToast("请输入手机号码")
            return
        }
        getCode(phone)
    }

    // Checks run in a fixed order, and the first failure shows a toast and returns: phone, then
    // the field of the current mode, then password length, then the agreement box. Only the active
    // mode's field is checked and sent.
    private fun login() {
        val phone = et_phone.text.toString()
        val code = et_code.text.toString()
        val pwd = et_pwd.text.toString()

        if (phone.isEmpty()) {
            showCenterToast("请输入手机号码")
            return
        }
        if (mLoginType == TYPE_CODE) {
            if (code.isEmpty()) {
                showCenterToast("请输入验证码")
                return
            }
        }
        if (mLoginType == TYPE_PASSWORD) {
            if (pwd.isEmpty()) {
                showCenterToast("请输入密码")
                return
            }
        }
        if (mLoginType == TYPE_PASSWORD) {
            // The password must be 6 to 18 characters inclusive, so 5 or 19 characters is rejected
            // here even though the button watcher only requires at least 6.
            if (pwd.length < 6 || pwd.length > 18) {
                showCenterToast("请输入长度为6到18位的密码")
                return
            }
        }
        //校验登录
        if (!cb_agree.isChecked) {
            showCenterToast("请勾选同意后再进行登录")
            return
        }
        if (mLoginType == TYPE_CODE) {
            submitLoginBySms(phone, code)
        } else if (mLoginType == TYPE_PASSWORD) {
            submitLoginByPassword(phone, pwd)
        }
    }

    private var textChanged: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        // Splitting on spaces and joining the pieces strips every space, so "ab c" becomes "abc".
        // setText fires this watcher again, but the new text has no spaces, so it stops there. The
        // cursor is placed at the start index of the edit.
        override fun onTextChanged(charSequence: CharSequence, cursoePosition: Int, i1: Int, i2: Int) {
            // 去掉密码中的空格
            if (charSequence.toString().contains(" ")) {
                val tmp: Array<String> = charSequence.toString().split(" ".toRegex()).toTypedArray()
                val sb = StringBuffer()
                for (aTmp in tmp) {
                    sb.append(aTmp)
                }
                et_pwd.setText(sb.toString())
                et_pwd.setSelection(cursoePosition)
            }
        }

        override fun afterTextChanged(editable: Editable?) {
            // In password mode, login is enabled once the phone is non-empty and the password has
            // at least 6 characters.
            tv_login.isEnabled = !et_phone.text.toString().isNullOrEmpty()
                    && et_pwd.text.toString().length >= 6
        }
    }



    /**
     * 发送验证码
     *
     * @param phone
     */
    private fun getCode(phone: String) {
        // On success the countdown starts and the send button stays disabled until the finish
        // listener set in initView re-enables it. On error only the message is shown and the
        // button stays usable.
        RetrofitClient.getInstance()
            .invokePostNoToken(this, "api/login/getAuthCode", mutableMapOf("mobile" to phone))
            .subscribe(object :
                CommonSubscriber<BaseResponse<Any?>?>(this, true, false) {
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<Any?>?) {
                    tv_send_code.start()
                    tv_send_code.isEnabled = false
                }
            })
    }

    /**
     * 登录 验证码
     *
     * @param phone
     * @param code
     */
    private fun submitLoginBySms(phone: String, code: String) {
        RetrofitClient.getInstance()
            .invokePostNoToken(
                this,
                "api/login/authCode",
                mutableMapOf("mobile" to phone, "authCode" to code)
            )
            .subscribe(object :
                CommonSubscriber<BaseResponse<LoginResponse?>?>(
                    this,
                    true,
                    false
                ) {
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }

                // The token is saved only when the response, its data and the token are all
                // present, yet the other activities are finished either way. A success without a
                // token therefore still leaves the login screen, because finishOtherActivities
                // keeps only MainActivity.
                override fun onSuccess(response: BaseResponse<LoginResponse?>?) {
                    if (response != null
                        && null != response.data && null != response.data!!.token
                    ) {
                        UserProfileData.login(response.data!!.token!!)
                    }
                    ActivityUtils.finishOtherActivities(MainActivity::class.java)
                }
            })
    }

    /**
     * 登录 密码
     *
     * @param phone
     * @param pwd
     */
    private fun submitLoginByPassword(phone: String, pwd: String) {
        RetrofitClient.getInstance()
            .invokePostNoToken(
                this,
                "api/login/account",
                mutableMapOf("mobile" to phone, "password" to pwd)
            )
            .subscribe(object :
                CommonSubscriber<BaseResponse<LoginResponse?>?>(
                    this,
                    true,
                    false
                ) {
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }

                // This is handled the same way as the SMS login: the token is stored only if
                // present, then every activity except MainActivity is finished, including this
                // screen.
                override fun onSuccess(response: BaseResponse<LoginResponse?>?) {
                    if (response != null
                        && null != response.data && null != response.data!!.token
                    ) {
                        UserProfileData.login(response.data!!.token!!)
                    }
                    ActivityUtils.finishOtherActivities(MainActivity::class.java)
                }
            })
    }
}
