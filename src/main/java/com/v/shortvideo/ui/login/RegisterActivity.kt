/*
 * Registers a new account with phone number, SMS verification code, password and a chosen region.
 * The region picker fills mCity, and sendCode/getCode request a code and start the countdown
 * button. onRegister validates every field before register posts them together with mCity. A
 * successful registration logs the user in with the returned token and finishes all activities but
 * MainActivity, the same exit as the password login screen; errors are shown as toasts.
 */
package com.v.shortvideo.ui.login

import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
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
import com.v.shortvideo.utils.PickViewUtil
import com.v.shortvideo.widget.CountDownButton

/**
 * 注册页面
 */
class RegisterActivity : BaseActivity() {
    override val layoutId: Int = R.layout.activity_register

    override val darkMode: Boolean = true

    /**
     * Region text picked by the user as "province city area". It stays null until a pick is made,
     * and onRegister blocks registration while it is null or empty.
     */
    var mCity: String? = null

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        findViewById<TextView>(R.id.tv_register).setOnClickListener {
            onRegister()
        }
        // Only checks that the phone field is non-empty before asking the server for a code; the
        // countdown starts once the request succeeds.
        findViewById<CountDownButton>(R.id.tv_send_code).setOnClickListener {
            sendCode()
        }
        findViewById<TextView>(R.id.tv_choose_address).setOnClickListener {
            // A new picker helper is built on every tap; the selection callback writes both mCity
            // and the label.
            val pickViewUtil = PickViewUtil()
            pickViewUtil.showPickerView(this, object : PickViewUtil.OnSelectListener{
                override fun onSelect(province: String, city: String, area: String) {
                    // Example: province "a", city "b", area "c" gives "a b c".
                    mCity = "$province $city $area"
                    findViewById<TextView>(R.id.tv_choose_address).text = mCity
                }

            })
        }
        findViewById<EditText>(R.id.et_pwd).addTextChangedListener(textChanged)

        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            UserProfileData.shopUrlInfo?.apply {
                userProtocol?.run {
                    RouteUtil.startWebActivity(this@RegisterActivity, this, "用户协议")
                }
            }

        }

        findViewById<TextView>(R.id.tv_privacy_agreement).setOnClickListener {
            UserProfileData.shopUrlInfo?.apply {
                privacyProtocol?.run {
                    RouteUtil.startWebActivity(this@RegisterActivity, this, "隐私协议")
                }
            }
        }
        //是否已经同意过协议
        val cbAgree = findViewById<CheckBox>(R.id.cb_agree)
        // Reflects whether the agreement was accepted before; registering is refused while it is
        // unchecked.
        cbAgree.isChecked = UserDao.isUserAgreement()
    }

    /**
     * Removes any space typed or pasted into the password, e.g. "12 34 56" becomes "123456", then
     * puts the cursor back at i, where the edit began.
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
                val stringBuffer = StringBuffer()
                //循环加进stringBuffer
                for (i1 in ss.indices) {
                    stringBuffer.append(ss[i1])
                }
                // setText re-enters this watcher, but the new text holds no space, so the branch
                // is skipped and it does not loop.
                findViewById<EditText>(R.id.et_pwd).setText(stringBuffer.toString())
                findViewById<EditText>(R.id.et_pwd).setSelection(i)
            }
        }

        override fun afterTextChanged(editable: Editable?) {

        }
    }

    /**
     * Checks run in order and show one toast for the first failure: phone, code and password
     * present, password length 6 to 18 inclusive, agreement ticked, region chosen.
     */
    private fun onRegister() {
        val mobile = findViewById<EditText>(R.id.et_phone).text.toString()
        val authCode = findViewById<EditText>(R.id.et_check_code).text.toString()
        val password = findViewById<EditText>(R.id.et_pwd).text.toString()

        if (mobile.isEmpty()) {
            showCenterToast("请输入手机号")
            return
        }
        if (authCode.isEmpty()) {
            showCenterToast("请输入验证码")
            return
        }
        if (password.isEmpty()) {
            showCenterToast("请输入密码")
            return
        }
        val pwdLen = password.length
        if (pwdLen < 6 || pwdLen > 18) {
            showCenterToast("请输入6-18位的密码")
            return
        }

        val cbAgree = findViewById<CheckBox>(R.id.cb_agree)
        if (!cbAgree.isChecked) {
            showCenterToast("请勾选同意后再进行注册")
            return
        }

        if (mCity.isNullOrEmpty()) {
            showCenterToast("请选择地区")
            return
        }

        register(mobile, authCode, password)
    }

    /**
     * 获取验证码
     */
    private fun sendCode() {
        val mobile = findViewById<EditText>(R.id.et_phone).text.toString()
        if (mobile.isEmpty()) {
            showCenterToast("请输入手机号码")
            return
        }
        getCode(mobile)
    }

    private fun register(phone: String, code: String, password: String) {
        RetrofitClient.getInstance().invokePostNoToken(this, "api/login/accountRegister",
            mutableMapOf<String, String>().apply {
                put("mobile", phone)
                put("authCode", code)
                put("password", password)
                // mCity is non-empty here because onRegister rejects null or empty before calling
                // register.
                put("city", mCity.toString())
            }).subscribe(object : CommonSubscriber<BaseResponse<LoginResponse?>?>(this, true, false) {
            override fun onSuccess(response: BaseResponse<LoginResponse?>?) {
                response?.data?.token?.let {
                    //保存用户Token
                    UserProfileData.login(it)
                }
                // Runs whether or not a token was returned; it closes every activity except
                // MainActivity, this one included.
                ActivityUtils.finishOtherActivities(MainActivity::class.java)
            }

            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }
        })
    }

    /**
     * 获取验证码
     */

    private fun getCode(phone: String) {
        RetrofitClient.getInstance().invokePostNoToken(this, "api/login/getAuthCode",
            mutableMapOf<String, String>().apply {
                put("mobile", phone)
            }).subscribe(object : CommonSubscriber<BaseResponse<Any?>>(this, true, false) {
            override fun onSuccess(response: BaseResponse<Any?>) {
                // The countdown starts only after the server accepts the request, and the button
                // is disabled to block repeat requests while it counts.
                findViewById<CountDownButton>(R.id.tv_send_code).start()
                findViewById<CountDownButton>(R.id.tv_send_code).isEnabled = false
            }

            override fun onError(msg: String, code: String) {
                // On failure the button stays enabled so the user can request again.
                showCenterToast(msg)

            }
        })
    }


}
