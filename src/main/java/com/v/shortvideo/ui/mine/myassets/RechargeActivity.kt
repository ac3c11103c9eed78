/*
 * Runs the recharge screen, where the user picks an account type, an amount and a payment channel
 * and then pays through a payment SDK. Switching the type radio reloads the package tiles from the
 * server. Picking a tile or typing an amount fills the amount field, and a text watcher keeps it a
 * valid decimal and recomputes the converted total from the ratio config fetched once at start.
 * The charge button posts the order and hands the returned order info to the WeChat or Alipay
 * wrapper. The outcome comes back as a PayCallbackEvent, and that is the only place the screen
 * closes after an SDK payment.
 */
package com.v.shortvideo.ui.mine.myassets

import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.DensityUtils
import com.v.common.util.GsonUtil
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.common.weight.TitleBarView
import com.v.shortvideo.R
import com.v.shortvideo.bean.AppPayBean
import com.v.shortvideo.bean.PayBean
import com.v.shortvideo.bean.PayStatusBean
import com.v.shortvideo.bean.RatioConfigBean
import com.v.shortvideo.bean.RechargeBean
import com.v.shortvideo.bean.RechargeResponse
import com.v.shortvideo.pay.Alipay
import com.v.shortvideo.pay.CallbackState
import com.v.shortvideo.pay.PayCallbackEvent
import com.v.shortvideo.pay.WechatPay
import com.v.shortvideo.pay.WechatPayParams
import com.v.shortvideo.ui.adapter.RechargeAdapter
import com.v.shortvideo.widget.decoration.GridItemDecoration

import java.math.BigDecimal

import org.greenrobot.eventbus.Subscribe

class RechargeActivity : BaseActivity() {

    companion object {
        /**
         * Sent as payType. The same value 1 is also compared with the rechargeType extra in
         * initView, where it selects the integral tab.
         */
        const val TYPE_WECHAT = 1
        const val TYPE_ALIPAY = 2
    }

    override val layoutId = R.layout.activity_recharge
    override val darkMode = true
    override val useEventBus = true
    /**
     * Created on first access, when initView attaches it to the grid.
     */
    private val mAdapter by lazy { RechargeAdapter() }

    /**
     * Sent as rechargeType when paying and as type when loading tiles. getMoney reads it to choose
     * the integral or diamond ratio.
     */
    private var mType: Int? = null //1积分 2钻石
    /**
     * Filled only from the browser-payment response in recharge.
     */
    private var mOrderId: String? = null
    /**
     * Written only by a tile click, and not cleared when the user types a different amount.
     */
    private var mSelectRechargeBean: RechargeBean? = null
    /**
     * onRecharge refuses to pay while this is null. initView checks one of the two pay buttons at
     * start, so it normally holds a value.
     */
    private var mSelectPayType: Int? = null // 1微信，2支付宝
    /**
     * A bonus multiplier from rechargeList. getMoney multiplies it by the amount to build the
     * bonus hint, and only on the integral type.
     */
    private var mRechargeMsg: String? = null
    /**
     * Null until ratioConfig answers, and until then getMoney hides the converted total.
     */
    private var mRatioConfigBean: RatioConfigBean? = null

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        // Opens the recharge protocol page only when both the shop info and its rechargeProtocol
        // are present. Otherwise the tap does nothing.
        findViewById<TitleBarView>(R.id.title_view).setForwardListener {
            UserProfileData.getShopUrlInfo()?.run {
                rechargeProtocol?.also {
                    RouteUtil.startWebActivity(this@RechargeActivity, it, "用户须知")
                }
            }
        }

        // 切换账户类型
        findViewById<RadioGroup>(R.id.group_type).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rbtn_diamonds) {
                mType = 2
                // -1 clears the tile highlight, but mSelectRechargeBean and the typed amount are
                // kept.
                mAdapter.setSelectedIndex(-1)
                getMyProperty()
            } else {
                mType = 1
                mAdapter.setSelectedIndex(-1)
                getMyProperty()
            }
        }
        // The listener above is already attached, so checking a button below runs the first tile
        // load whenever it changes the checked button. The listener then overwrites mType with 1
        // or 2.
        mType = intent?.getIntExtra("rechargeType", 2)
        // For example, extra 1 opens the integral tab. Any other value, including the default 2,
        // opens the diamonds tab.
        if (mType != null && mType == TYPE_WECHAT) {
            findViewById<RadioButton>(R.id.rbtn_integral).isChecked = true
        } else {
            findViewById<RadioButton>(R.id.rbtn_diamonds).isChecked = true
        }

        findViewById<RecyclerView>(R.id.rv_money).adapter = mAdapter
        // Four tiles per row.
        findViewById<RecyclerView>(R.id.rv_money).layoutManager = GridLayoutManager(this, 4)
        setDecoration()
        // setText also fires the text watcher, which runs getMoney on the same amount again. The
        // cursor is moved to the end so further typing appends.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.setSelectedIndex(position)
            mSelectRechargeBean = mAdapter.data[position]
            findViewById<EditText>(R.id.et_num).setText(mSelectRechargeBean?.money)
            findViewById<EditText>(R.id.et_num).setSelection(findViewById<EditText>(R.id.et_num).text.toString().trim().length)
            mSelectRechargeBean?.money?.also { getMoney(it) }
        }

        // 支付方式, 1微信，2支付宝
        findViewById<RadioGroup>(R.id.group_pay_type).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rbtn_wechat) {
                mSelectPayType = TYPE_WECHAT
            } else if (checkedId == R.id.rbtn_alipay) {
                mSelectPayType = TYPE_ALIPAY
            }
        }
        // When wxPay is "1", WeChat is shown and preselected. Otherwise it is hidden and Alipay is
        // checked. Either way the pay-type listener sets mSelectPayType.
        if (UserProfileData.getUserInfo()?.wxPay == "1") {// 微信可选
            findViewById<RadioButton>(R.id.rbtn_wechat).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.rbtn_wechat).isChecked = true
        } else {
            findViewById<RadioButton>(R.id.rbtn_wechat).visibility = View.GONE
            findViewById<RadioButton>(R.id.rbtn_alipay).isChecked = true
        }

        findViewById<TextView>(R.id.tv_charge).setOnClickListener {
            onRecharge()
        }

        // Each setText inside onTextChanged re-enters this watcher with the corrected text.
        // afterTextChanged then converts whatever temp last held.
        findViewById<EditText>(R.id.et_num).addTextChangedListener(object : TextWatcher {
            var temp: CharSequence? = null

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                temp = s
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                temp = s
                if (TextUtils.isEmpty(s.toString())) {
                    return
                }
                // Typing "." into an empty field turns it into "0.".
                if (temp.toString().startsWith(".")) {
                    findViewById<EditText>(R.id.et_num).setText("0.")
                    findViewById<EditText>(R.id.et_num).setSelection(findViewById<EditText>(R.id.et_num).text.toString().trim().length)
                }
                //保留两位小数
                if (temp.toString().contains(".")) {
                    // Counts the digits after the point. For "12.345": 6-1-2=3, which is more than
                    // 2, so the text is cut to "12.34".
                    if (temp!!.length - 1 - temp.toString().indexOf(".") > 2) {
                        temp = temp.toString().subSequence(0, temp.toString().indexOf(".") + 3)
                        findViewById<EditText>(R.id.et_num).setText(temp)
                        findViewById<EditText>(R.id.et_num).setSelection(temp!!.length)
                    }
                }
                // A leading zero not followed by a point is reduced to just "0". For example, "05"
                // becomes "0".
                if (temp.toString().startsWith("0")) {
                    if (temp.toString().trim().length > 1) {
                        if (temp.toString().substring(1, 2) != ".") {
                            findViewById<EditText>(R.id.et_num).setText(temp?.subSequence(0, 1))
                            findViewById<EditText>(R.id.et_num).setSelection(1)
                            return
                        } else {
                            // "0.00" has length 4 and parses to 0.0, so it is replaced with the
                            // floor "0.01".
                            if (temp.toString().length == 4 && temp.toString().toDouble() < 0.01) {
                                showCenterToast("最小为0.01")
                                findViewById<EditText>(R.id.et_num).setText("0.01")
                                findViewById<EditText>(R.id.et_num).setSelection(findViewById<EditText>(R.id.et_num).text.toString().trim().length)
                            }
                        }
                    }
                }
            }

            // Uses temp rather than s, so it converts the text seen by the latest onTextChanged.
            override fun afterTextChanged(s: Editable?) {
                getMoney(temp.toString())
            }

        })
        getRatioConfig()
    }

    // 设置间距
    private fun setDecoration() {
        // Adds transparent 9dp gaps between rows and columns. It runs once from initView, and each
        // further call would add another decoration.
        findViewById<RecyclerView>(R.id.rv_money).addItemDecoration(
            GridItemDecoration(1)
                .dividerHeight(DensityUtils.getDip2px( 9))
                .dividerRowAndColHeight(DensityUtils.getDip2px( 9), DensityUtils.getDip2px( 9))
                .dividerColor(resources.getColor(R.color.transparent_color))
                .drawLastRowAfter(true, resources.getColor(R.color.transparent_color))
        )
    }

    /**
     * 1积分
     */
    private fun getMoney(money: String) {
        // Empty input hides the total and the hint. For example, on integral with rechargeIntegral
        // "10" and money "2.5", the total reads "25.0积分". With mRechargeMsg "0.5", the hint reads
        // "赠送1.25V点".
        if (money.isNotEmpty()) {
            if (mType != null && mType == 1) {//积分
                if (mRatioConfigBean?.rechargeIntegral.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_equal).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_recharge_msg).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_equal).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_total).text = BigDecimal(money).multiply(BigDecimal(mRatioConfigBean?.rechargeIntegral)).toString() + "积分"
                    // 充积分的赠送提示
                    if (!mRechargeMsg.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tv_recharge_msg).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_recharge_msg).text = "赠送" + BigDecimal(mRechargeMsg).multiply(BigDecimal(money)).toString() + "V点"
                    }
                }
            } else {
                // The bonus hint never shows for diamonds.
                findViewById<TextView>(R.id.tv_recharge_msg).visibility = View.GONE
                if (mRatioConfigBean?.rechargeDiamond.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_equal).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_equal).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_total).text = BigDecimal(money).multiply(BigDecimal(mRatioConfigBean?.rechargeDiamond)).toString() + "钻石"
                }
            }
        } else {
            findViewById<TextView>(R.id.tv_equal).visibility = View.GONE
            findViewById<TextView>(R.id.tv_total).text = ""
            findViewById<TextView>(R.id.tv_recharge_msg).visibility = View.GONE
        }
    }

    private fun onRecharge() {
        // The amount is read from the field, so a typed value overrides any selected tile.
        val money = findViewById<EditText>(R.id.et_num).text.toString()
        if (money.isEmpty()) {
            showCenterToast("请输入需要充值的数量")
            return
        }
        if (mSelectPayType == null) {
            showCenterToast("请选择支付方式")
            return
        }
        rechargeByApp(money)
    }

    /**
     * 系数
     */
    private fun getRatioConfig() {
        // Fetched once from initView, and the result is read later by every getMoney call.
        RetrofitClient.getInstance().invokePost(
            this@RechargeActivity,
            "api/account/ratioConfig",
        ).subscribe(object : CommonSubscriber<BaseResponse<RatioConfigBean>>(this, false, false) {
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<RatioConfigBean>?) {
                mRatioConfigBean = t?.data
            }

        })
    }

    /**
     * 充值
     */
    private fun recharge(money: String) {
        // Posts the same fields as rechargeByApp, stores the orderId, and opens payUrl with
        // ACTION_VIEW in whatever app handles that link.
        RetrofitClient.getInstance().invokePost(
            this@RechargeActivity,
            "pay/recharge/amount",
            mutableMapOf<Any, Any?>(
                "money" to money,
                "payType" to mSelectPayType,
                "rechargeType" to mType
            )
        ).subscribe(object : CommonSubscriber<BaseResponse<PayBean>>(this, true, false) {
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<PayBean>?) {
                mOrderId = t?.data?.orderId
                // 跳转浏览器打开支付链接
                val uri: Uri = Uri.parse(t?.data?.payUrl)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }

        })
    }

    /**
     * 充值（接官方支付页面）
     */
    private fun rechargeByApp(money: String) {
        // Posts amount, payType and rechargeType. The response's orderInfo format depends on the
        // channel chosen.
        RetrofitClient.getInstance().invokePost(
            this@RechargeActivity,
            "pay/recharge/app",
            mutableMapOf<Any, Any?>(
                "money" to money,
                "payType" to mSelectPayType,
                "rechargeType" to mType
            )
        ).subscribe(object : CommonSubscriber<BaseResponse<AppPayBean>>(this, true, false) {
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<AppPayBean>?) {
                // Branches on mSelectPayType as it is when the response arrives, not as it was
                // when the request was sent.
                when (mSelectPayType) {
                    TYPE_WECHAT -> {// 微信
                        // Round-trips orderInfo through JSON to turn whatever Gson produced into
                        // WechatPayParams. A null parse starts no payment.
                        val s: String = Gson().toJson(t?.data?.orderInfo)
                        val orderInfo = GsonUtil.get(s, WechatPayParams::class.java)
                        orderInfo?.also {
                            WechatPay.getInstance()?.startPay(it)
                        }
                    }
                    TYPE_ALIPAY -> {// 支付宝
                        // Alipay receives orderInfo as the raw order string.
                        val orderInfo = t?.data?.orderInfo as String
                        Alipay.getInstance()?.startPay(this@RechargeActivity, orderInfo)
                    }
                    else -> {
                    }
                }
            }

        })
    }

    /**
     * 订单查询，1已支付
     */
    private fun queryOrder(orderId: String) {
        RetrofitClient.getInstance().invokePost(
            this@RechargeActivity,
            "api/withdraw/orderQuery",
            mutableMapOf<Any, Any?>(
                "orderId" to orderId
            )
        ).subscribe(object : CommonSubscriber<BaseResponse<PayStatusBean>>(this, true, false) {
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<PayStatusBean>?) {
                // Only payStatus "1" counts as paid and closes the screen. Any other value,
                // including null, shows the failure toast.
                val status = t?.data?.payStatus
                when (status) {
                    "1" -> {
                        showCenterToast("充值成功")
                        finish()
                    }
                    else -> {
                        showCenterToast("充值失败")
                    }
                }
            }

        })
    }

    private fun getMyProperty() {
        // Requests the tiles for the current mType.
        RetrofitClient.getInstance().invokePost(
            this@RechargeActivity,
            "api/account/rechargeList",
            mutableMapOf<Any?, Any?>("type" to mType)
        ).subscribe(object : CommonSubscriber<BaseResponse<RechargeResponse>>(this, false, false) {
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<RechargeResponse>?) {
                // Replaces all tiles, stores the bonus multiplier, and recomputes the total for
                // the current field text, since the type has changed.
                mAdapter.setList(t?.data?.list)
                mRechargeMsg = t?.data?.rechargeMsg
                getMoney(findViewById<EditText>(R.id.et_num).text.toString())
            }

        })
    }

    @Subscribe
    fun onReceivedPayResultEvent(event: PayCallbackEvent) {
        // Only SUCCEED closes the screen. A failed or cancelled payment leaves it open for another
        // attempt.
        when (event.state) {
            CallbackState.SUCCEED -> {
                showCenterToast("支付成功")
                finish()
            }
            CallbackState.FAILED -> showCenterToast("支付失败，请重试")
            CallbackState.CANCEL -> showCenterToast("您已取消支付")
        }
    }

}
