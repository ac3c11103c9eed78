/*
 * Collects the details of a new withdrawal account and submits them to the server. The user picks
 * a payment type in a dialog, picks a bank from the bank list screen when the type is 3, fills in
 * a name and an account number, and types a verification code sent to the mobile number stored in
 * the profile. mAccountType and mBank hold the choices from the dialog callback and
 * onActivityResult, and onAddAccount checks them before addAccount posts the form. On success the
 * activity posts ChangeAccountListEvent(true), which makes the account list reload, and then
 * finishes.
 */
package com.v.shortvideo.ui.mine.myassets

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.v.common.data.Constants
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.data.event.ChangeAccountListEvent
import com.v.shortvideo.ui.dialog.PaymentMethodDialog
import com.v.shortvideo.utils.route.RouterUtil
import com.v.shortvideo.widget.CountDownButton
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

class AddAccountActivity : BaseActivity() {
    /**
     * Type returned by the payment-method dialog, and null until the dialog reports a choice. Type
     * 3 is the only one that also requires a bank.
     */
    private var mAccountType: Int? = null
    /**
     * Bank name returned by the bank list screen. Validation checks it only when the type is 3.
     */
    private var mBank: String? = null
    override val layoutId: Int get() {
        return R.layout.activity_add_account
    }

    override val darkMode: Boolean get() {
        return true
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        val layBank = findViewById<LinearLayout>(R.id.lay_bank)
        // The bank row stays hidden until the dialog selects type 3.
        layBank.visibility = View.GONE

        val tvPhone = findViewById<TextView>(R.id.tv_phone)
        // The number shown here is the same profile mobile that the send-code button uses.
        tvPhone.text = UserProfileData.getUserInfo()?.mobile
        val layPaymentMethod = findViewById<LinearLayout>(R.id.lay_payment_method)
        layPaymentMethod.setOnClickListener {
            showMethodDialog()
        }
        val layBank2 = findViewById<LinearLayout>(R.id.lay_bank)
        layBank2.setOnClickListener {
            RouterUtil.startBankListActivity(this)
        }
        val tvSendCode = findViewById<CountDownButton>(R.id.tv_send_code)
        tvSendCode.setOnClickListener {
            // If the profile has no user or no mobile number, the tap sends nothing.
            UserProfileData.getUserInfo()?.mobile?.let { it1 -> getCode(it1) }
        }
        val tvSure = findViewById<TextView>(R.id.tv_sure)
        tvSure.setOnClickListener {
            onAddAccount()
        }
    }

    /**
     * Only a RESULT_OK reply to the bank request updates the bank. A cancelled or unrelated result
     * keeps the previous choice.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Constants.REQ_CODE_CHOOSE_BANK: result of the bank list screen
        if (resultCode == Activity.RESULT_OK
            && requestCode == Constants.REQ_CODE_CHOOSE_BANK
        ) {
            this.mBank = data?.getStringExtra("extra_bank")
            val tvBank = findViewById<TextView>(R.id.tv_bank)
            tvBank.text = this.mBank
        }
    }

    /**
     * Checks run in this order: type, then bank (type 3 only), name, account and code. The first
     * one that fails shows a toast and stops, so only one prompt appears per tap.
     */
    private fun onAddAccount() {
        val et_name = findViewById<EditText>(R.id.et_name).text.toString()
        val et_code = findViewById<EditText>(R.id.et_code).text.toString()
        val et_account = findViewById<EditText>(R.id.et_account).text.toString()
        if (this.mAccountType == null) {
            showCenterToast("请选择收款方式")
            return
        }
        if (this.mAccountType == 3) {
            if (this.mBank == null || this.mBank!!.isEmpty()) {
                showCenterToast("请选择银行")
                return
            }
        }
        if (et_name.isEmpty()) {
            showCenterToast("请输入姓名")
            return
        }
        if (et_account.isEmpty()) {
            showCenterToast("请输入账户")
            return
        }
        if (et_code.isEmpty()) {
            showCenterToast("请输入验证码")
            return
        }
        this.addAccount(this.mAccountType, this.mBank, et_name, et_account, et_code)
    }

    /**
     * Requests a verification code with the token-free POST. Only a successful response starts the
     * countdown and disables the button, so a failed request lets the user tap again right away.
     */
    private fun getCode(phone: String) {
        val params = mutableMapOf<String, Any>(
            "mobile" to phone
        )
        (RetrofitClient.getInstance()
            .invokePostNoToken(
                this,
                "api/login/getAuthCode",
                params
            ))
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, true, false) {
                override fun onSuccess(t: BaseResponse<Any>) {
                    this@AddAccountActivity.findViewById<CountDownButton>(R.id.tv_send_code).start()
                    this@AddAccountActivity.findViewById<CountDownButton>(R.id.tv_send_code).isEnabled =
                        false
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }

            })
    }

    private fun addAccount(
        accountType: Int?,
        bankName: String?,
        accountName: String,
        accountNum: String,
        code: String
    ) {
        // Values may be null here. accountType is already non-null after validation, and bankName
        // is null unless a bank was chosen.
        val params = mutableMapOf<String, Any?>(
            "accountType" to accountType,
            "bankName" to bankName,
            "withdrawAccountName" to accountName,
            "withdrawAccountNum" to accountNum,
            "authCode" to code,
        )
        (RetrofitClient.getInstance().invokePost(
            this,
            "api/withdraw/addWithdrawAccount",
            params
        ))
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, true, false) {
                override fun onSuccess(t: BaseResponse<Any>) {
                    showCenterToast("添加成功")
                    // AccountListActivity subscribes to this event and reloads its first page, so
                    // the new account is listed when this screen closes.
                    EventBus.getDefault().post(ChangeAccountListEvent(true))
                    finish()
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }

            })
    }

    private fun showMethodDialog() {
        val dialog = PaymentMethodDialog()
        dialog.setOnSelectListener(object : PaymentMethodDialog.OnSelectListener {
            // The label and the bank row change only for types 1, 2 and 3, but mAccountType takes
            // whatever value arrives. A null value makes onAddAccount ask for a payment method
            // again.
            override fun onResult(type: Int?) {
                when (type) {
                    1 -> {
                        findViewById<TextView>(R.id.tv_payment_method).text = "微信"
                        findViewById<View>(R.id.line_bank).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.lay_bank).visibility = View.GONE
                    }
                    2 -> {
                        findViewById<TextView>(R.id.tv_payment_method).text = "支付宝"
                        findViewById<View>(R.id.line_bank).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.lay_bank).visibility = View.GONE
                    }
                    3 -> {
                        findViewById<TextView>(R.id.tv_payment_method).text = "银行卡"
                        findViewById<View>(R.id.line_bank).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.lay_bank).visibility = View.VISIBLE
                    }
                }
                mAccountType = type
            }

        })
        // The listener is attached before the dialog is shown, so a selection made in the dialog
        // is not missed.
        dialog.show(supportFragmentManager)
    }
}
