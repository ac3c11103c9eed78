/*
 * Lets the user change their password: three input fields have space-stripping watchers attached,
 * and the submit click checks the inputs locally before posting the old and new passwords to the
 * server. onUpdatePwd runs the checks in order and stops at the first one that fails, showing a
 * centered toast; only input that passes them all reaches postUpdatePwd. The three watchers share
 * one pattern, each rewriting its own field whenever a space appears in it.
 */
package com.v.shortvideo.ui.mine

import android.text.Editable
import android.text.TextWatcher
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import kotlinx.android.synthetic.main.activity_update_password.*

class UpdatePasswordActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_update_password

    override fun initView() {
        // The button only starts validation; no request is sent until onUpdatePwd's checks all
        // pass.
        tv_login.setOnClickListener {
            onUpdatePwd()
        }

        et_old_pwd.addTextChangedListener(oldPwdWatcher)
        et_new_pwd.addTextChangedListener(newPwdWatcher)
        et_sure_pwd.addTextChangedListener(surePwdWatcher)

    }

    /**
     * 修改密码
     */
    private fun onUpdatePwd() {
        val oldPwd = et_old_pwd.text.toString()
        val newPwd = et_new_pwd.text.toString()
        val surePwd = et_sure_pwd.text.toString()
        // An empty old password is rejected here, before the length and match checks below are
        // reached.
        if (oldPwd.isEmpty()) {
            showCenterToast("请输入旧密码")
            return
        }
        if (oldPwd.isEmpty()) {
            showCenterToast("请输入旧密码")
            return
        }
        if (oldPwd.isEmpty()) {
            showCenterToast("请输入旧密码")
            return
        }
        // The bound is inclusive on both ends: 5 characters is rejected, 6 and 18 are accepted,
        // and 19 is rejected.
        if (newPwd.length !in 6..18) {
            showCenterToast("请输入6到18位的新密码")
            return
        }
        // The match check runs only after the new password's length is accepted, so a short entry
        // gets the length toast even when both fields differ.
        if (newPwd != surePwd) {
            showCenterToast("两次密码不一致")
            return
        }
        // The argument order is new then old, matching this method's signature; the map below
        // sends each under its own key.
        postUpdatePwd(newPwd, oldPwd)
    }

    private fun postUpdatePwd(newPwd: String, oldPwd: String) {
        RetrofitClient.getInstance()
            .invokePost(
                this,
                "api/user/modifyPassword", mutableMapOf(
                    "newPassword" to newPwd,
                    "oldPassword" to oldPwd
                )
            )
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, true, false) {
                // Shows the message passed to onError, so the wording comes from the failure
                // rather than from this screen.
                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<Any>?) {
                    showCenterToast("密码修改成功")
                    // Closes the screen only on success; after an error the user stays on it with
                    // the fields still filled in.
                    finish()
                }
            })
    }

    /**
     * 监听旧密码，发现空格自动删除
     */
    private val oldPwdWatcher = object : TextWatcher {
        // Splitting on each space and joining the pieces removes every space, so "a b c" becomes
        // "abc".
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (s.toString().contains(" ")) {
                val strArray = s.toString().split(" ".toRegex()).toTypedArray()
                val sb = StringBuffer()
                for (i in strArray.indices)
                    sb.append(strArray[i])

                // Calling setText from inside onTextChanged fires this watcher again, but the new
                // text has no spaces, so that second pass does nothing.
                et_old_pwd.setText(sb.toString())
                // For one typed space, start is where it was inserted: typing a space after "abc"
                // gives start 3, and the cursor goes back to 3.
                et_old_pwd.setSelection(start)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {}
        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * 监听新密码，发现空格自动删除
     */
    private val newPwdWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (s.toString().contains(" ")) {
                val strArray = s.toString().split(" ".toRegex()).toTypedArray()
                val sb = StringBuffer()
                for (i in strArray.indices)
                    sb.append(strArray[i])

                et_new_pwd.setText(sb.toString())
                et_new_pwd.setSelection(start)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {}
        override fun afterTextChanged(s: Editable?) {}
    }


    /**
     * 监听确认密码，发现空格自动删除
     */
    private val surePwdWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (s.toString().contains(" ")) {
                val strArray = s.toString().split(" ".toRegex()).toTypedArray()
                val sb = StringBuffer()
                for (i in strArray.indices)
                    sb.append(strArray[i])

                et_sure_pwd.setText(sb.toString())
                et_sure_pwd.setSelection(start)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {}
        override fun afterTextChanged(s: Editable?) {}
    }


}
