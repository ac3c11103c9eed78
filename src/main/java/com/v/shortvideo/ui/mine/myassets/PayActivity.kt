/*
 * Lets the user enter an amount and pay the store passed in through the intent, first by password
 * and then, if needed, through WeChat or Alipay. The amount field filters typing to at most two
 * decimals, with no stray leading zero. Tapping pay stores the trimmed amount in mMoney and opens
 * a password dialog, whose password is posted to the QR-code pay endpoint. Error code "5" opens a
 * payment-method dialog, which posts to the offline app-pay endpoint and gives the returned order
 * info to the chosen SDK. The SDK result comes back as a PayCallbackEvent, and success closes the
 * screen.
 */
package com.v.shortvideo.ui.mine.myassets

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.GsonUtil
import com.v.common.util.loadHeadImg
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.AppPayBean
import com.v.shortvideo.bean.PayStoreBean
import com.v.shortvideo.pay.Alipay
import com.v.shortvideo.pay.CallbackState
import com.v.shortvideo.pay.PayCallbackEvent
import com.v.shortvideo.pay.WechatPay
import com.v.shortvideo.pay.WechatPayParams
import com.v.shortvideo.ui.dialog.PayMethodDialog
import com.v.shortvideo.utils.showInputPasswordDialog
import com.v.shortvideo.utils.route.RouterUtil

import kotlinx.android.synthetic.main.activity_pay.*

import org.greenrobot.eventbus.Subscribe

class PayActivity : BaseActivity() {


    /**
     * Sent as "en" in both requests and passed to the password dialog.
     */
    private val mData: String? by lazy { intent.getStringExtra("data") }

    /**
     * The cast throws on first access, in initView, if the "bean" extra is missing or of another
     * type.
     */
    private val mPayStoreBean: PayStoreBean by lazy { intent.getSerializableExtra("bean") as PayStoreBean }

    /**
     * Set only in onPay, so both requests send the amount as it was when pay was tapped, not the
     * field's current text.
     */
    private var mMoney: String? = null
    override val layoutId: Int = R.layout.activity_pay

    override val useEventBus: Boolean = true

    override fun initView() {
        findViewById<MaterialButton>(R.id.btn_pay).setOnClickListener {
            onPay()
        }
        // 绑定数据
        bindData(mPayStoreBean)
        // The watcher is added after bindData, so a prefilled amount is not filtered.
        et_money.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                temp = s
            }

            // Each setText below calls this method again with the new text, which also overwrites
            // temp, so the checks that follow see the rewritten value.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                temp = s
                // Returning early on empty text lets the user clear the field.
                if (TextUtils.isEmpty(s.toString())) {
                    return
                }
                // A leading dot becomes "0.", dropping anything typed after it, and the cursor
                // moves to the end.
                if (temp.toString().startsWith(".")) {
                    et_money.setText("0.")
                    et_money.setSelection(et_money.text.toString().trim().length)
                }

                //限制只输入两位小数
                if (temp.toString().contains(".")) {
                    // The digits after the dot are length - 1 - indexOf("."). For "12.345" that is
                    // 6 - 1 - 2 = 3, so the text is cut at index 2 + 3 and becomes "12.34".
                    if (temp!!.length - 1 - temp.toString().indexOf(".") > 2) {
                        temp = temp.toString().subSequence(0, temp.toString().indexOf(".") + 3)
                        et_money.setText(temp)
                        et_money.setSelection(temp!!.length)
                    }
                }

                //限制首字母不能为0
                if (temp.toString().startsWith("0")) {
                    if (temp.toString().trim().length > 1) {
                        // A zero followed by another digit, such as "05", is cut back to "0" with
                        // the cursor after it.
                        if (temp.toString().substring(1, 2) != ".") {
                            et_money.setText(temp?.subSequence(0, 1))
                            et_money.setSelection(1)
                            return
                        } else {
                            // Four characters starting with "0." means two decimals, such as
                            // "0.00", and only those below 0.01 are replaced with the minimum.
                            if (temp.toString().length == 4) {
                                if (temp.toString().toDouble() < 0.01) {
                                    showCenterToast("最小为0.01")
                                    et_money.setText("0.01")
                                    et_money.setSelection(et_money.text.toString().trim().length)
                                }
                            }
                        }
                    }
                }
            }

        })

    }

    /**
     * Blank input, or input that parses to zero such as "0." or "0.00", is rejected. Otherwise the
     * password typed in the dialog goes on to pay.
     */
    private fun onPay() {
        mMoney = et_money.text.toString().trim()
        if (mMoney.isNullOrEmpty() || mMoney?.toDouble() == 0.0) {
            showCenterToast("请输入数量")
            return
        }
        mPayStoreBean?.run {
            this@PayActivity.showInputPasswordDialog(mData, this, mMoney) {
                pay(it)
            }
        }
    }

    private fun bindData(bean: PayStoreBean) {
        loadHeadImg(this, iv_head, bean.storeImage)
        tv_name.text = bean.storeName
        if (bean.money == null || bean.money?.toDouble() != 0.0) {
            et_money.setText(bean.money)
        }
    }

    /**
     * On success, the success screen is opened with the bean and the amount. On error, the message
     * is shown, and code "5" also offers other payment methods, where a null selection is ignored.
     */
    private fun pay(password: String) {
        val map = mutableMapOf<String, Any?>()
        map["en"] = mData
        map["money"] = mMoney
        map["payPassword"] = password
        RetrofitClient.getInstance().invokePost(this, "api/qrCode/qRCodeVPay", map).subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, true, false) {
            override fun onError(msg: String?, code: String?) {
                showCenterToast(msg)
                if (code == "5") {
                    PayMethodDialog().setOnSelectListener(object : PayMethodDialog.OnSelectListener {
                        override fun onResult(type: Int?) {
                            type?.run {
                                offlineAppPay(type)
                            }
                        }
                    })?.show(supportFragmentManager)
                }
            }

            override fun onSuccess(t: BaseResponse<Any>?) {
                RouterUtil.startPaySuccessActivity(this@PayActivity, mPayStoreBean, mMoney)
            }
        })
    }

    /**
     * Type 1 sends the order info to JSON and then parses it into WechatPayParams for WeChat. Type
     * 2 casts the order info to String for Alipay, which throws if it is null or not a String. Any
     * other type does nothing.
     */
    fun offlineAppPay(payType: Int) {
        val map = mutableMapOf<String, Any?>()
        map["en"] = mData
        map["money"] = mMoney
        map["payType"] = payType
        RetrofitClient.getInstance().invokePost(this, "pay/recharge/offlineAppPay", map).subscribe(object : CommonSubscriber<BaseResponse<AppPayBean>>(this, true, false) {
            override fun onError(msg: String?, code: String?) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<AppPayBean>?) {
                when (payType) {
                    1 -> {
                        val json = Gson().toJson(t?.data?.orderInfo)
                        val params = GsonUtil.get(json, WechatPayParams::class.java)
                        params?.run {
                            WechatPay.getInstance()?.startPay(params)
                        }
                    }
                    2 -> {
                        Alipay.getInstance()?.startPay(this@PayActivity, (t?.data?.orderInfo as String))
                    }
                }
            }
        })
    }

    /**
     * Holds the latest text seen by the watcher. It is shared across its callbacks and the nested
     * calls that setText causes.
     */
    private var temp: CharSequence? = null

    /**
     * Receives the result from either SDK. Only success closes the screen, and unlisted states are
     * ignored.
     */
    @Subscribe
    fun onReceivedPayResultEvent(event: PayCallbackEvent) {
        when(event.state){
            CallbackState.SUCCEED -> {
                showCenterToast("支付成功")
                finish()
            }
            CallbackState.FAILED -> showCenterToast("支付失败，请重试")
            CallbackState.CANCEL -> showCenterToast("您已取消支付")
            else -> {}
        }
    }
}
