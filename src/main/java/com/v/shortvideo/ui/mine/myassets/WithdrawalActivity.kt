/*
 * Lets the user turn an integral, diamond or V-point balance into a cash withdrawal to a chosen
 * account. initView wires the listeners and sends two independent requests: one for the ratio
 * config and one for the default account. bindData keeps the config, installs the type selector
 * listener and then checks the diamond button. That listener sets mWithdrawalType, the labels and
 * the "all" button. getMoney updates the cash preview on every edit of the amount field.
 * onWithdrawal checks the account and amount before posting. The account comes from the server
 * default, from the account picker result, or from a refetch when a ChangeAccountListEvent
 * arrives.
 */
package com.v.shortvideo.ui.mine.myassets

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.v.common.data.Constants
import com.v.common.data.UserProfileData
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.LogUtils
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.AccountBean
import com.v.shortvideo.bean.MyAssetsBean
import com.v.shortvideo.bean.RatioConfigBean
import com.v.shortvideo.data.event.ChangeAccountListEvent
import com.v.shortvideo.utils.route.RouterUtil

import kotlinx.android.synthetic.main.activity_withdrawal.*

import java.math.BigDecimal
import java.math.RoundingMode

import kotlin.math.floor

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Describe：提现页面
 */
class WithdrawalActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_withdrawal
    override val darkMode = true
    override val useEventBus = true

    /** 参数 **/
    private val myAssetsBean by lazy {
        // Lazy, so it is first read inside the type listener's labels and "all" button; the
        // non-null cast throws if the "my_assets" extra is absent or holds another type.
        intent?.getSerializableExtra("my_assets") as MyAssetsBean
    }

    private val TYPE_INTEGRAL = 1  //积分
    private val TYPE_DIAMOND = 2  //钻石
    private val TYPE_V_COIN = 3  //v币
    /**
     * Null until a type button is checked. While null, getMoney shows the preview views but leaves
     * their text alone, and a submit sends a null "type".
     */
    internal var mWithdrawalType: Int? = null //提现类型
    //提现账户
    private var mAccount: AccountBean? = null

    /**
     * Set only by bindData after a non-null config arrives. Before that, getMoney's branches
     * compute nothing.
     */
    private var mRatioConfigBean: RatioConfigBean? = null

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)

        //确定提现
        tv_withdrawal.setOnClickListener {
            onWithdrawal()
        }

        //提现账户
        lay_account.setOnClickListener {
            RouterUtil.startAccountListActivity(this)
        }

        //提现协议
        title_view.setForwardListener {
            UserProfileData.getShopUrlInfo()?.let { data ->
                data.withdrawProtocol?.let {
                    RouteUtil.startWebActivity(this, it, "用户须知")
                }
            }
        }

        //提现数量
        et_num.addTextChangedListener(object : TextWatcher {
            private var temp: CharSequence? = null
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                temp = s
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Reads the field rather than s, so every edit recomputes the preview. This
                // includes text set by the "all" button.
                getMoney(et_num.text.toString())
            }
        })

        // This request and the default-account request run side by side, and either may finish
        // first.
        getMyProperty()

        //默认账户
        getDefaultAccount()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result with Constants.REQ_CODE_CHOOSE_ACCOUNT carries a chosen account
            // under "extra_account".
            if (requestCode == Constants.REQ_CODE_CHOOSE_ACCOUNT) {
                //选择的提现账户
                showWithdrawalAccount(data?.getSerializableExtra("extra_account") as AccountBean)
            }
        }
    }

    /**
     * Always stores bean in mAccount, even null, which clears the label. Types "1" and "2" show
     * the full account number after a fixed label. Any other type shows the bank name and the last
     * four characters, e.g. "6222000012345678" becomes "bankName(5678)".
     */
    private fun showWithdrawalAccount(bean: AccountBean?) {
        mAccount = bean
        if (bean == null) {
            tv_account.text = ""
        } else {
            when (bean.accountType) {
                "1" -> {
                    tv_account.text = "微信(${mAccount?.withdrawAccountNum})"
                }
                "2" -> {
                    tv_account.text = "支付宝(${mAccount?.withdrawAccountNum})"
                }
                else -> {
                    mAccount?.withdrawAccountNum?.let {
                        // For a number shorter than four characters the label keeps its previous
                        // text, while mAccount already points at the new bean.
                        if (it.length >= 4) {
                            tv_account.text = "${mAccount?.bankName}(${
                            it.substring(it.length - 4, it.length)
                            })"
                        }
                    }
                }
            }
        }
    }

    //获取提现比例配置
    private fun getMyProperty() {
        // On failure only a toast appears, bindData never runs, and the type selector gets no
        // listener.
        RetrofitClient.getInstance().invokePost(
            this,
            "api/account/ratioConfig"
        ).subscribe(object : CommonSubscriber<BaseResponse<RatioConfigBean>>(this, false, false) {
            override fun onSuccess(t: BaseResponse<RatioConfigBean>?) {
                bindData(t?.data)
            }

            override fun onError(msg: String?, code: String) {
                showCenterToast(msg)
            }
        })
    }

    //获取默认账户
    private fun getDefaultAccount() {
        // Called at start and again on ChangeAccountListEvent. Each success replaces mAccount with
        // the server default, including one picked by hand before.
        RetrofitClient.getInstance().invokePost(
            this,
            "api/withdraw/withdrawDefault"
        ).subscribe(object : CommonSubscriber<BaseResponse<AccountBean>>(this, false, false) {
            override fun onSuccess(t: BaseResponse<AccountBean>?) {
                showWithdrawalAccount(t?.data)
            }

            override fun onError(msg: String?, code: String) {
                showCenterToast(msg)
            }
        })
    }

    //提交提现
    private fun submitWithDraw(amount: Int, type: Int?, accountId: String?) {
        // amount is a whole number of units of the selected asset type. The activity closes only
        // after the request succeeds.
        RetrofitClient.getInstance().invokePost(
            this,
            "api/withdraw/applyForWithdraw",
            mutableMapOf(
                "amount" to amount,
                "type" to type,
                "withdrawAccountId" to accountId
            )
        )
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, true, false) {
                override fun onSuccess(t: BaseResponse<Any>?) {
                    showCenterToast("提交成功")
                    finish()
                }

                override fun onError(msg: String?, code: String) {
                    showCenterToast(msg)
                }
            })
    }

    /**
     * num must parse as a decimal, since BigDecimal(String) throws otherwise.
     */
    internal fun getMoney(num: String) {
        LogUtils.e("计算 可提现人民币：$num")
        // 计算 可提现人民币
        if (num.isNotEmpty()) {
            tv_rmb_title.visibility = View.VISIBLE
            tv_rmb.visibility = View.VISIBLE

            when (mWithdrawalType) {
                TYPE_INTEGRAL -> { //积分
                    mRatioConfigBean?.let {
                        if (!it.withdrawIntegral.isNullOrEmpty() && !it.rechargeIntegral.isNullOrEmpty()) {
                            // Takes out the fee percentage, then divides by units per yuan,
                            // truncating to two decimals. Example: num 1000, fee "5", rate "10"
                            // gives 1000 × 0.95 = 950 and 950 / 10 = 95.00, shown as "95.00元".
                            val rmb = BigDecimal(num).multiply(
                                BigDecimal(100).subtract(BigDecimal(it.withdrawIntegral)).divide(
                                    BigDecimal(
                                        100
                                    )
                                )
                            ).divide(BigDecimal(it.rechargeIntegral), 2, RoundingMode.DOWN)
                            tv_rmb.text = rmb.toString() + "元"
                        }
                    }
                }
                TYPE_DIAMOND -> { //钻石
                    mRatioConfigBean?.let {
                        if (!it.withdrawDiamond.isNullOrEmpty() && !it.rechargeDiamond.isNullOrEmpty()) {
                            // Same formula with the diamond fee and rate.
                            val rmb = BigDecimal(num).multiply(
                                BigDecimal(100).subtract(BigDecimal(it.withdrawDiamond)).divide(
                                    BigDecimal(
                                        100
                                    )
                                )
                            ).divide(BigDecimal(it.rechargeDiamond), 2, RoundingMode.DOWN)
                            tv_rmb.text = rmb.toString() + "元"
                        }
                    }
                }
                TYPE_V_COIN -> { //V币
                    mRatioConfigBean?.let {
                        if (!it.withdrawVMoney.isNullOrEmpty() && !it.rechargeVMoney.isNullOrEmpty()) {
                            // Same formula with the V-point fee and rate.
                            val rmb = BigDecimal(num).multiply(
                                BigDecimal(100).subtract(BigDecimal(it.withdrawVMoney)).divide(
                                    BigDecimal(
                                        100
                                    )
                                )
                            ).divide(BigDecimal(it.rechargeVMoney), 2, RoundingMode.DOWN)
                            tv_rmb.text = rmb.toString() + "元"
                        }
                    }
                }
            }
        } else {
            tv_rmb_title.visibility = View.GONE
            tv_rmb.visibility = View.GONE
        }
    }

    private fun onWithdrawal() {
        // The checks run in order: account first, then empty input, then a non-positive amount.
        // The first one that fails shows its toast and stops.
        val inputNum = et_num.text.toString()
        if (mAccount == null) {
            showCenterToast("请选择账户")
            return
        }

        if (inputNum.isEmpty()) {
            showCenterToast("请输入您需要提现的数量")
            return
        }

        // toInt throws for input that is not a whole number or is outside the Int range. The
        // amount is not compared with the balance here.
        if (inputNum.toInt() <= 0) {
            showCenterToast("请输入您需要提现的数量")
            return
        }

        submitWithDraw(inputNum.toInt(), mWithdrawalType, mAccount?.id)
    }

    //初始化数据
    private fun bindData(configBean: RatioConfigBean?) {
        // A null config returns before the listener is installed, so no type can be chosen and
        // mWithdrawalType stays null.
        if (configBean == null) {
            return
        }
        mRatioConfigBean = configBean

        //监听选择事件
        group_type.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbtn_integral -> {
                    mWithdrawalType = TYPE_INTEGRAL
                    tv_withdraw_title.text = "提现积分数量"
                    et_num.setHint(R.string.input_integral_num)
                    // Each selection replaces this click listener, so "all" always fills in the
                    // balance of the type selected now.
                    tv_all.setOnClickListener {
                        // The balance string must parse as a double. It is floored to a whole
                        // number, e.g. "123.9" becomes "123". setText then fires afterTextChanged,
                        // which updates the preview.
                        et_num.setText(myAssetsBean.getIntegral?.let { floor(it.toDouble()).toInt().toString() })
                    }
                    tv_total_num.text = "可提现积分：${myAssetsBean.getIntegral}"
                    tv_condition.text = "1元=${configBean?.rechargeIntegral}积分"
                    tv_service.text = "手续费：${configBean?.withdrawIntegral}%"
                    // Recomputes the preview so a type switch re-prices the amount already typed.
                    getMoney(et_num.text.toString())
                }
                R.id.rbtn_diamonds -> {
                    mWithdrawalType = TYPE_DIAMOND
                    tv_withdraw_title.text = "提现钻石数量"
                    et_num.setHint(R.string.input_diamonds_num)
                    tv_all.setOnClickListener {
                        et_num.setText(myAssetsBean.getDiamond?.let { floor(it.toDouble()).toInt().toString() })
                    }
                    tv_total_num.text = "可提现钻石：${myAssetsBean.getDiamond}"
                    tv_condition.text = "1元=${configBean?.rechargeDiamond}钻石"
                    tv_service.text = "手续费：${configBean?.withdrawDiamond}%"
                    getMoney(et_num.text.toString())
                }
                R.id.rbtn_v_coin -> {
                    mWithdrawalType = TYPE_V_COIN
                    tv_withdraw_title.text = "提现V点数量"
                    et_num.setHint(R.string.input_v_coin_num)
                    tv_all.setOnClickListener {
                        et_num.setText(myAssetsBean.getVMoney?.let { floor(it.toDouble()).toInt().toString() })
                    }
                    tv_total_num.text = "可提现V点：${myAssetsBean.getVMoney}"
                    tv_condition.text = "1元=${configBean?.rechargeVMoney}V点"
                    tv_service.text = "手续费：${configBean?.withdrawVMoney}%"
                    getMoney(et_num.text.toString())
                }
            }
        }
        // Runs after the listener is installed. If this button belongs to group_type, the listener
        // fires once for diamonds, which sets the default type and its labels.
        rbtn_diamonds.isChecked = true
    }

    /**
     * 账户列表变更后刷新默认账户
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountMessage(message: ChangeAccountListEvent) {
        LogUtils.e("提现页面 刷新体现账户")
        // Ignores the event's content and asks the server for the current default account again.
        getDefaultAccount()
    }
}
