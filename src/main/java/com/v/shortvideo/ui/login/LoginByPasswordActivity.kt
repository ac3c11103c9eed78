/*
 * Signs a user in with phone number and password. initView wires the buttons and agreement links,
 * a TextWatcher strips spaces from the password field as the user types, and login() checks the
 * inputs before submitLoginByPassword posts them. On success the returned token is stored through
 * UserProfileData.login and every activity other than MainActivity is finished, this screen
 * included. On failure the server message is shown as a toast.
 */
package com.v.shortvideo.ui.login

import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.net.response.LoginResponse
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.utils.route.RouterUtil

/**
 * 登录-密码登录页
 */
class LoginByPasswordActivity : BaseActivity() {
    override val layoutId: Int = R.layout.activity_login_by_password

    override val darkMode: Boolean = true

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)

        // Tapping login first runs only local checks; no request is sent until login() passes them
        // all.
        findViewById<TextView>(R.id.tv_login).setOnClickListener {
            login()
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_code).setOnClickListener {
            //验证码登录
            RouterUtil.startLoginActivity(this)
        }

        findViewById<TextView>(R.id.tv_forget).setOnClickListener {
            RouterUtil.startFindPasswordActivity(this)
        }

        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            // Both the URL holder and the link must be non-null; if either is missing, the tap
            // does nothing.
            UserProfileData.shopUrlInfo?.apply {
                userProtocol?.run {
                    RouteUtil.startWebActivity(this@LoginByPasswordActivity, this, "用户协议")
                }
            }
        }

        findViewById<TextView>(R.id.tv_privacy_agreement).setOnClickListener {
            UserProfileData.shopUrlInfo?.apply {
                privacyProtocol?.run {
                    RouteUtil.startWebActivity(this@LoginByPasswordActivity, this, "隐私协议")
                }
            }
        }

        findViewById<EditText>(R.id.et_pwd).addTextChangedListener(textChanged)
        //是否已经同意过协议
        val cbAgree = findViewById<CheckBox>(R.id.cb_agree)
        // Starts checked when the agreement was accepted before; login() refuses to proceed while
        // it is unchecked.
        cbAgree.isChecked = UserDao.isUserAgreement()
    }

    /**
     * Keeps the password free of spaces; it is attached to et_pwd in initView.
     */
    private var textChanged = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            //判断edittext是否包含“ ”
            if (charSequence.toString().contains(" ")) {
                //通过空格分割
                val ss = charSequence.toString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                // Joins the pieces with nothing between them, e.g. "ab c d" splits to [ab, c, d]
                // and becomes "abcd".
                val stringBuffer = StringBuffer()
                //循环加进stringBuffer
                for (i1 in ss.indices) {
                    stringBuffer.append(ss[i1])
                }
                // setText fires this watcher again, but the new text has no space, so the branch
                // is skipped and the recursion stops. The cursor is put back at i, where the edit
                // began.
                findViewById<EditText>(R.id.et_pwd).setText(stringBuffer.toString())
                findViewById<EditText>(R.id.et_pwd).setSelection(i)
            }
        }

        override fun afterTextChanged(editable: Editable?) {

        }
    }

    private fun login() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        val pwd = findViewById<EditText>(R.id.et_pwd).text.toString()
        if (phone.isEmpty()) {
            showCenterToast("请输入手机号码")
            return
        }
        if (pwd.isEmpty()) {
            showCenterToast("请输入密码")
            return
        }
        val pwdLen = pwd.length
        // Length bounds are inclusive: 6 and 18 characters pass, while 5 or 19 are rejected.
        if (pwdLen < 6 || pwdLen > 18) {
            showCenterToast("请输入长度为6到18位的密码")
            return
        }

        val cbAgree = findViewById<CheckBox>(R.id.cb_agree)
        if (!cbAgree.isChecked) {
            showCenterToast("请勾选同意后再进行登录")
            return
        }

        submitLoginByPassword(phone, pwd)
    }

    private fun submitLoginByPassword(phone: String, pwd: String) {
        RetrofitClient.getInstance().invokePostNoToken(this, "api/login/account",
            mutableMapOf<String, String>().apply {
                put("mobile", phone)
                put("password", pwd)
            }).subscribe(object : CommonSubscriber<BaseResponse<LoginResponse?>?>(this, true, false) {
            override fun onSuccess(response: BaseResponse<LoginResponse?>?) {
                response?.data?.token?.let {
                    //保存用户Token
                    UserProfileData.login(it)
                }
                // Runs even when no token came back; it finishes every open activity except
                // MainActivity, including this one.
                ActivityUtils.finishOtherActivities(MainActivity::class.java)
            }

            override fun onError(msg: String, code: String) {
                // Shows the message from the failed call; the form stays as entered so the user
                // can retry.
                showCenterToast(msg)

            }
        })
    }
}
