/*
 * Shows the user's asset totals and per-period earnings, and pulls them again each time the screen
 * resumes or the user pulls to refresh. initView wires the buttons and hides the order, agent and
 * live sections. getAllData then sends independent POST requests whose callbacks bind their
 * results in whatever order they arrive. The order, agent and live sections are requested only
 * when the matching user-info flag is "1", and they are shown only when their request succeeds.
 * Each bind method installs a period listener on a radio group and then forces "today" to be
 * checked, so the listener fills the text fields from the newest data.
 */
package com.v.shortvideo.ui.mine.myassets

import android.view.View

import com.v.common.data.UserDao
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
import com.v.shortvideo.bean.AgentEarningBean
import com.v.shortvideo.bean.LiveEarningBean
import com.v.shortvideo.bean.MyAssetsBean
import com.v.shortvideo.bean.OrderEarningBean
import com.v.shortvideo.bean.TeamEarningBean
import com.v.shortvideo.utils.route.RouterUtil

import kotlinx.android.synthetic.main.activity_my_assets.*

class MyAssetsActivity : BaseActivity() {
    override val layoutId = R.layout.activity_my_assets
    override val darkMode = true
    override fun initView() {
        // Sets a white status bar to go with darkMode = true.
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)

        tv_scan.setOnClickListener {
            RouterUtil.startQrCode(this)
        }

        tv_recharge.setOnClickListener {
            RouterUtil.startRechargeActivity(this)
        }

        tv_detailed.setOnClickListener {
            RouterUtil.startMyAccountDetailListActivity(this)
        }

        // The tap does nothing unless both the shop URL info and its assetProtocol are non-null.
        title_view.setForwardListener {
            val shopUrlBean = UserProfileData.getShopUrlInfo()
            shopUrlBean?.assetProtocol?.let {
                RouteUtil.startWebActivity(this,it,"用户须知")
            }
        }
        // The screen has one page of data, so only pull-to-refresh is enabled.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            getAllData()
        }
        // Hidden until their requests succeed; nothing sets them back to GONE, so once shown they
        // stay visible for the life of the activity.
        setAgentVisibility(View.GONE)
        setOrderVisible(View.GONE)
        setLiveVisible(View.GONE)
    }

    // Requests run concurrently with no ordering between them; only getMyProperty stops the
    // refresh animation, so the spinner ends when that call returns, whatever the others are
    // doing.
    private fun getAllData() {
        getMyProperty()
        getTeamEarning()
        //是否为商店，为1时刷新商品收益数据
        if (UserProfileData.getUserInfo()?.isShop == "1") {
            getOrderEarning()
        }
        //是否为代理，为1时刷新代理收益数据
        if (UserProfileData.getUserInfo()?.isAgent == "1") {
            getAgentEarning()
        }
        // Elvis binds tighter than ==, so this reads (isAnchor ?: "") == "1"; a null user or a
        // null isAnchor becomes "" and the live request is skipped.
        if (UserProfileData.getUserInfo()?.isAnchor ?: "" == "1") {
            getLiveEarning()
        }
        // Runs on every refresh and replaces the collection button's click handler through
        // SolidStoreStatusSubscriber.
        getSolidStoreStatus()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from recharge or withdrawal screens, so
        // totals and earnings are reloaded then.
        getAllData()
    }

    private fun getMyProperty() {
        RetrofitClient.getInstance().invokePost(this, "api/account/myProperty")
            .subscribe(object : CommonSubscriber<BaseResponse<MyAssetsBean>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<MyAssetsBean>?) {
                    // The refresh is finished on both success and error here, and only in this
                    // method.
                    refreshLayout.finishRefresh()
                    // A null response or null data leaves the previously shown totals and
                    // withdrawal handler unchanged.
                    t?.data?.let {
                        bindData(it)
                    }
                }

                override fun onError(msg: String?, code: String?) {
                    refreshLayout.finishRefresh()
                    msg.showCenterToast()
                }


            })
    }

    /**
     * 加载代理收益数据
     */
    private fun getAgentEarning() {
        RetrofitClient.getInstance().invokePost(this, "api/account/agentEarnings")
            .subscribe(object : CommonSubscriber<BaseResponse<AgentEarningBean>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<AgentEarningBean>?) {
                    // Null data still shows the section; every field then ends up with null text,
                    // which displays empty.
                    bindAgentEarning(t?.data)
                }

                // Failures are ignored, so a section that never succeeded stays hidden, and one
                // already shown keeps its old numbers.
                override fun onError(msg: String?, code: String?) {

                }

            })
    }

    //商品收益数据
    private fun getOrderEarning() {
        RetrofitClient.getInstance().invokePost(this, "api/account/shopEarnings")
            .subscribe(object : CommonSubscriber<BaseResponse<OrderEarningBean>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<OrderEarningBean>?) {
                    bindOrderData(t?.data)
                }

                override fun onError(msg: String?, code: String?) {

                }

            })
    }

    //团队收益数据
    private fun getTeamEarning() {
        RetrofitClient.getInstance().invokePost(this, "api/account/newTeamEarnings")
            .subscribe(object : CommonSubscriber<BaseResponse<TeamEarningBean>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<TeamEarningBean>?) {
                    // Team earnings have no visibility toggle, so this section is shown for every
                    // user.
                    LogUtils.e("刷新团队收益数据")
                    bindTeamData(t?.data)
                }

                override fun onError(msg: String?, code: String?) {

                }

            })
    }

    //直播收益数据
    private fun getLiveEarning() {
        RetrofitClient.getInstance().invokePost(this, "api/live/liveEarnings")
                .subscribe(object : CommonSubscriber<BaseResponse<LiveEarningBean>>(this, false, false) {
                    override fun onSuccess(t: BaseResponse<LiveEarningBean>?) {
                        LogUtils.e("刷新团队收益数据")
                        // Runs only when isAnchor is "1"; the section becomes visible even when
                        // data is null.
                        bindLiveData(t?.data)
                    }

                    override fun onError(msg: String?, code: String?) {

                    }

                })
    }

    /**
     * 拉取我的服务商店认证状态
     */
    private fun getSolidStoreStatus(){
        // The activity is passed twice, once so the subscriber can reach its views and once as the
        // Context; no loading dialog is shown.
        RetrofitClient.getInstance()
                .invokePost(this, "api/offlineStore/OfflineStoreAuthStatus")
                .subscribe(SolidStoreStatusSubscriber(this,this, false))
    }

    // All five live views switch together so the divider, titles, tabs and amounts never show
    // partially.
    private fun setLiveVisible(visible: Int) {
        line_live.visibility = visible
        lay_live.visibility = visible
        group_live.visibility = visible
        lay_live_title.visibility = visible
        lay_live_money.visibility = visible
    }

    // Six views, including the estimate row, which only the order section has.
    private fun setOrderVisible(visible: Int) {
        line_order.visibility = visible
        lay_order_title.visibility = visible
        group_order.visibility = visible
        lay_order_second_title.visibility = visible
        lay_order_money.visibility = visible
        lay_estimate.visibility = visible
    }

    private fun bindLiveData(bean: LiveEarningBean?) {
        setLiveVisible(View.VISIBLE)
        // The lambda captures this call's bean; each refresh installs a new listener, so later
        // clicks read the latest data.
        group_live.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.rbtn_live_today -> {
                    tv_live_diamonds.text = bean?.today?.diamond
                    tv_live_integral.text = bean?.today?.integral
                }
                R.id.rbtn_live_yesterday -> {
                    tv_live_diamonds.text = bean?.yesterday?.diamond
                    tv_live_integral.text = bean?.yesterday?.integral
                }
                R.id.rbtn_live_7_days -> {
                    tv_live_diamonds.text = bean?.sevenDays?.diamond
                    tv_live_integral.text = bean?.sevenDays?.integral
                }
                R.id.rbtn_live_30_days -> {
                    tv_live_diamonds.text = bean?.thirtyDays?.diamond
                    tv_live_integral.text = bean?.thirtyDays?.integral
                }
                else -> {

                }
            }
        }
        // clearCheck fires the listener with -1, which falls to the empty else branch. Checking
        // "today" afterwards is then always a real change, so the texts refresh even when today
        // was already selected. Without clearCheck, a repeat refresh would leave the old numbers.
        // As a side effect, each refresh resets the selected period to today.
        group_live.clearCheck()
        rbtn_live_today.isChecked = true
    }

    private fun bindOrderData(bean: OrderEarningBean?) {
        setOrderVisible(View.VISIBLE)
        group_order.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.rbtn_order_today -> {
                    tv_order_quantity.text = bean?.today?.count
                    tv_order_coin.text = bean?.today?.price
                }
                R.id.rbtn_order_yesterday -> {
                    tv_order_quantity.text = bean?.yesterday?.count
                    tv_order_coin.text = bean?.yesterday?.price
                }
                R.id.rbtn_order_7_days -> {
                    tv_order_quantity.text = bean?.sevenDays?.count
                    tv_order_coin.text = bean?.sevenDays?.price
                }
                R.id.rbtn_order_30_days -> {
                    tv_order_quantity.text = bean?.thirtyDays?.count
                    tv_order_coin.text = bean?.thirtyDays?.price
                }
                else -> {

                }
            }
        }
        // An estimate of "12.5" displays as "12.5V点"; a null estimate or null bean sets null text.
        tv_estimate.text = bean?.estimate?.let { "${it}V点" }
        group_order.clearCheck()
        rbtn_order_today.isChecked = true
        // The token is appended as a new query string, giving url + "?_t=" + token; nothing opens
        // if the order URL is missing.
        tv_order_detailed.setOnClickListener {
            val shopUrlBean = UserProfileData.getShopUrlInfo()
            shopUrlBean?.shopGoodsOrderUrl?.let { url ->
                RouteUtil.startWebActivity(this,"${url}?_t=${UserDao.getUserToken()}")
            }

        }
    }

    private fun bindTeamData(bean: TeamEarningBean?) {
        LogUtils.e("绑定团队收益数据")
        // Same pattern as the live section: the newest bean is captured and the period labels map
        // to today, yesterday, sevenDays and thirtyDays.
        group_team.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.rbtn_team_today -> {
                    tv_team_diamonds.text = bean?.today?.diamond
                    tv_team_integral.text = bean?.today?.integral
                }
                R.id.rbtn_team_yesterday -> {
                    tv_team_diamonds.text = bean?.yesterday?.diamond
                    tv_team_integral.text = bean?.yesterday?.integral
                }
                R.id.rbtn_team_7_days -> {
                    tv_team_diamonds.text = bean?.sevenDays?.diamond
                    tv_team_integral.text = bean?.sevenDays?.integral
                }
                R.id.rbtn_team_30_days -> {
                    tv_team_diamonds.text = bean?.thirtyDays?.diamond
                    tv_team_integral.text = bean?.thirtyDays?.integral
                }
                else -> {

                }
            }
        }
        // Forces the listener to fire for today; see the live section for why clearCheck comes
        // first.
        group_team.clearCheck()
        rbtn_team_today.isChecked = true
        tv_team_revenue_detailed.setOnClickListener {
            RouterUtil.startTeamProfitListActivity(this)
        }
    }

    private fun bindData(data: MyAssetsBean) {
        // data is non-null here because getMyProperty only calls this inside let.
        tv_diamonds.text = data.getDiamondAll
        tv_integral.text = data.getIntegralAll
        tv_v_coin.text = data.getVMoneyAll
        // The withdrawal screen receives the bean captured at the last successful load, and each
        // refresh replaces it.
        tv_withdrawal.setOnClickListener {
            RouterUtil.startWithdrawalActivity(this,data)
        }
    }


    /**
     * 设置代理隐藏显示
     */
    private fun setAgentVisibility(visibility: Int) {
        line_agent.visibility = visibility
        lay_agent_title.visibility = visibility
        group_agent_type.visibility = visibility
        lay_agent_second_title.visibility = visibility
        lay_agent_money.visibility = visibility
    }

    private fun bindAgentEarning(bean: AgentEarningBean?) {
        setAgentVisibility(View.VISIBLE)
        // In order, the four buttons read sameMonth, lastMonth, quarter and halfYear.
        group_agent_type.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.rbtn_agent_today -> {
                    tv_agent_diamonds.text = bean?.sameMonth?.diamond
                    tv_agent_integral.text = bean?.sameMonth?.integral
                }
                R.id.rbtn_agent_yesterday -> {
                    tv_agent_diamonds.text = bean?.lastMonth?.diamond
                    tv_agent_integral.text = bean?.lastMonth?.integral
                }
                R.id.rbtn_agent_7_days -> {
                    tv_agent_diamonds.text = bean?.quarter?.diamond
                    tv_agent_integral.text = bean?.quarter?.integral
                }
                R.id.rbtn_agent_30_days -> {
                    tv_agent_diamonds.text = bean?.halfYear?.diamond
                    tv_agent_integral.text = bean?.halfYear?.integral
                }
                else -> {

                }
            }

        }
        // Clearing and re-checking makes the listener repopulate the fields with this bean.
        group_agent_type.clearCheck()
        rbtn_agent_today.isChecked = true
        tv_agent_revenue_detailed.setOnClickListener {
            RouterUtil.startAgentListActivity(this)
        }
    }
}
