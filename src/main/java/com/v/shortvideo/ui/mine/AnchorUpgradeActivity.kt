/*
 * Runs the paid upgrade to anchor. initView shows the price and term from the cached user profile.
 * onUpgrade checks the agreement box and opens PayMethodDialog. The chosen type goes to
 * rechargeByApp, which asks the server for an order and hands it to the WeChat or Alipay SDK. The
 * SDK result comes back as a PayCallbackEvent through EventBus, which is why useEventBus is true.
 * On success the cached profile is marked as paid, the anchor edit screen opens and this screen
 * closes.
 */
package com.v.shortvideo.ui.mine

import android.content.Intent
import android.net.Uri

import com.google.gson.Gson
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.GsonUtil
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.AppPayBean
import com.v.shortvideo.bean.PayBean
import com.v.shortvideo.bean.PayStatusBean
import com.v.shortvideo.pay.Alipay
import com.v.shortvideo.pay.CallbackState
import com.v.shortvideo.pay.PayCallbackEvent
import com.v.shortvideo.pay.WechatPay
import com.v.shortvideo.pay.WechatPayParams
import com.v.shortvideo.ui.dialog.PayMethodDialog
import com.v.shortvideo.utils.route.RouterUtil
import kotlinx.android.synthetic.main.activity_anchor_upgrade.*

import org.greenrobot.eventbus.Subscribe

class AnchorUpgradeActivity : BaseActivity() {

    override val layoutId: Int
        get() = R.layout.activity_anchor_upgrade

    override val darkMode: Boolean
        get() = true

    override val useEventBus: Boolean
        get() = true

    /**
     * Compared against the type that PayMethodDialog reports and against the payType that
     * rechargeByApp sends to the server; any other value gets the server call, but on success no
     * SDK starts.
     */
    private val TYPE_WECHAT = 1 //微信支付
    private val TYPE_ALIPAY = 2 //支付宝支付
    /**
     * Set only by recharge from the server's orderId, so it stays null until that call succeeds.
     */
    private var mOrderId: String? = null //订单id

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        tv_upgrade.setOnClickListener {
            onUpgrade()
        }
        // With no cached user info both texts become null and the fields show nothing;
        // rechargeByApp reads the same anchorPayMoney as the amount to pay.
        tv_money.text = UserProfileData.getUserInfo()?.anchorPayMoney
        tv_time.text = UserProfileData.getUserInfo()?.anchorTime
        tv_agreement.setOnClickListener {
            // Does nothing if the shop URL info or its authorProtocol is missing.
            UserProfileData.getShopUrlInfo()?.authorProtocol?.let { it1 -> RouteUtil.startWebActivity(this, it1,"主播入驻协议") }
        }
    }

    /**
     * 申请主播
     */
    private fun onUpgrade() {
        // Upgrading is blocked until the agreement checkbox is ticked, so the dialog never opens
        // before consent.
        if (!cb_agree.isChecked) {
            showCenterToast("请勾选同意后再进行升级")
            return
        }
        val dialog = PayMethodDialog()
        dialog.setOnSelectListener(object : PayMethodDialog.OnSelectListener {
            override fun onResult(type: Int?) {
                // A null type from the dialog is dropped, so no order is created.
                type?.let {
                    rechargeByApp(it)
                }

            }
        })?.show(supportFragmentManager)

    }

    /**
     * APP版支付
     * payType 1 微信支付 2 支付宝
     */
    private fun rechargeByApp(payType: Int) {
        // Posts money (the profile's anchorPayMoney), payType (1 WeChat, 2 Alipay) and
        // rechargeType 3; the response's orderInfo carries what the matching payment SDK needs.
        RetrofitClient.getInstance().invokePost(
            this, "pay/recharge/app", mutableMapOf(
                "money" to UserProfileData.getUserInfo()?.anchorPayMoney,
                "payType" to payType,
                "rechargeType" to 3
            )
        ).subscribe(object : CommonSubscriber<BaseResponse<AppPayBean?>>(this, true, false) {
            override fun onSuccess(t: BaseResponse<AppPayBean?>?) {
                if (payType == TYPE_WECHAT) { //微信支付
                    // orderInfo is turned back into JSON and parsed as WechatPayParams, so
                    // whatever shape Gson gave it becomes a typed object; if parsing gives null,
                    // no payment starts.
                    val resultStr = Gson().toJson(t?.data?.orderInfo)
                    val params = GsonUtil.get(resultStr, WechatPayParams::class.java)
                    params?.let { param -> //启动微信支付
                        WechatPay.getInstance()?.startPay(param)
                    }
                } else if (payType == TYPE_ALIPAY) {
                    // For Alipay, orderInfo is passed on as the order string for Alipay.startPay
                    // with this activity.
                    val payUrl = t?.data?.orderInfo as String
                    Alipay.getInstance()?.startPay(this@AnchorUpgradeActivity, payUrl)
                }
            }

            override fun onError(mMsg: String?, code: String?) {
                showCenterToast(mMsg)
            }
        })
    }

    /**
     * 充值
     * payType 1 微信支付 2 支付宝
     */
    private fun recharge(payType: Int) {
        // Web-based recharge: the server returns an orderId and a payUrl, and the payment page
        // opens in whatever app handles ACTION_VIEW for that URI.
        RetrofitClient.getInstance().invokePost(
            this, "pay/recharge/amount", mutableMapOf(
                "money" to UserProfileData.getUserInfo()?.anchorPayMoney,
                "payType" to payType,
                "rechargeType" to "3"
            )
        ).subscribe(object : CommonSubscriber<BaseResponse<PayBean?>>(this, true, false) {
            override fun onSuccess(t: BaseResponse<PayBean?>?) {
                // The order id is kept so the result can later be checked with queryOrder.
                mOrderId = t?.data?.orderId
                val uri = Uri.parse(t?.data?.payUrl)
                val localIntent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(localIntent)
            }

            override fun onError(mMsg: String?, code: String?) {
                showCenterToast(mMsg)
            }
        })
    }

    /**
     * 订单查询
     */
    private fun queryOrder(orderId: String) {
        RetrofitClient.getInstance().invokePost(
            this, "api/withdraw/orderQuery", mutableMapOf(
                "orderId" to orderId
            )
        ).subscribe(object : CommonSubscriber<BaseResponse<PayStatusBean?>>(this, true, false) {
            override fun onSuccess(t: BaseResponse<PayStatusBean?>?) {
                val payStatus = t?.data?.payStatus
                // Only payStatus "1" counts as paid; any other value, null included, shows the
                // failure toast.
                if (payStatus == "1") { //支付成功
                    showCenterToast("充值成功")
                    // Flagging the cached profile as paid makes ApplyForAnchorActivity send the
                    // user to the edit screen instead of back here.
                    UserProfileData.getUserInfo()?.anchorIsPay = "1"
                    RouterUtil.startEditForAnchorActivity(this@AnchorUpgradeActivity)
                    finish()
                } else {
                    showCenterToast("充值失败")
                }
            }

            override fun onError(mMsg: String?, code: String?) {
                showCenterToast(mMsg)
            }
        })
    }

    /**
     * Handles the SDK result delivered over EventBus; SUCCEED repeats the same mark-paid,
     * open-editor and finish steps as a successful queryOrder.
     */
    @Subscribe
    fun onReceivedPayResultEvent(event: PayCallbackEvent) {
        when (event.state) {
            CallbackState.SUCCEED -> { //支付成功
                showCenterToast("充值成功")
                UserProfileData.getUserInfo()?.anchorIsPay = "1"
                RouterUtil.startEditForAnchorActivity(this)
                finish()
            }
            CallbackState.FAILED -> { //支付失败
                showCenterToast("支付失败，请重试")
            }
            CallbackState.CANCEL -> {
                showCenterToast("您已取消支付")
            }
        }

    }
}
