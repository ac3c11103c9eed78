/*
 * Shows a month-by-month agent report: a header with diamond and integral totals, plus a paged
 * list of entries fetched from api/asset/agentDayDetail. initView sets the current month, wires
 * the date picker and pull-to-refresh/load-more, and then makes the first request. Every request
 * goes through getAgentChildList, which reads the shared mPage counter, so callers must set mPage
 * before calling it. The date picker and refresh reset mPage to 1, and load-more increments it.
 * The response handler either replaces the header and list for page 1 or appends rows for later
 * pages.
 */
package com.v.shortvideo.ui.mine.myassets

import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.AgentResponse
import com.v.shortvideo.ui.adapter.AgentListAdapter
import com.v.shortvideo.utils.PickViewUtil
import kotlinx.android.synthetic.main.activity_agent_list.*
import org.joda.time.DateTime

class AgentListActivity : BaseActivity() {
    override val layoutId: Int get() {
        return R.layout.activity_agent_list
    }

    override val darkMode: Boolean get() {
        return true
    }

    /**
     * Page of the request in flight; onError steps it back after a failed load-more so the next
     * load-more asks for the same page again.
     */
    var mPage = 1
    private var mPageSize = 10

    private var mSelectYear: Int? = null
    private var mSelectMonth: Int? = null

    private val mAdapter: AgentListAdapter by lazy {
        AgentListAdapter()
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        rv_lists.layoutManager = LinearLayoutManager(this)
        rv_lists.adapter = mAdapter
        // The month is 1-based from Joda's monthOfYear, so March gives 3.
        mSelectYear = DateTime.now().year
        mSelectMonth = DateTime.now().monthOfYear
        tv_time.text = "${mSelectYear}年${mSelectMonth}月"

        tv_time.setOnClickListener {
            val pickViewUtil = PickViewUtil()
            pickViewUtil.showDatePickView(
                this,
                mSelectYear!!,
                mSelectMonth!!.minus(1),
                object : PickViewUtil.OnSelectDateListener {
                    override fun onSelect(year: Int, month: Int) {
                        mPage = 1
                        mSelectYear = year
                        mSelectMonth = month
                        tv_time.text = "${mSelectYear}年${mSelectMonth}月"
                        getAgentChildList(mSelectYear, mSelectMonth)

                    }
                })
        }

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPage = 1
                getAgentChildList(mSelectYear, mSelectMonth)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPage++
                getAgentChildList(mSelectYear, mSelectMonth)
            }

        })
        getAgentChildList(mSelectYear, mSelectMonth)
    }

    fun getAgentChildList(year: Int?, month: Int?) {
        var time: String = "$year"
        // Pads single-digit months: year 2024 with month 3 gives "202403", while month 11 gives
        // "202411".
        time += if (month.toString().length < 2) {
            "0${month}"
        } else {
            month
        }


        val map = mutableMapOf<String, Any>()
        map["page"] = mPage
        map["size"] = mPageSize
        map["dayStr"] = time
        RetrofitClient.getInstance()
            .invokePost(this, "api/asset/agentDayDetail", map)
            .subscribe(object : CommonSubscriber<BaseResponse<AgentResponse?>?>(
                this,
                false, false
            ) {
                override fun onError(msg: String, code: String) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    if (mPage > 1) mPage--
                    showCenterToast(msg)

                }

                override fun onSuccess(t: BaseResponse<AgentResponse?>?) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // Only the first page updates the header totals and replaces the rows; a null
                    // or empty diamond or integral value shows as 0.
                    if (mPage == 1) {
                        tv_diamonds.text =
                            "钻石：${if (t?.data?.agentDay?.diamond.isNullOrEmpty()) "0" else t?.data?.agentDay?.diamond}"
                        tv_integral.text =
                            "积分：${if (t?.data?.agentDay?.integral.isNullOrEmpty()) "0" else t?.data?.agentDay?.integral}"

                        var list = t?.data?.list
                        if (list.isNullOrEmpty()) {
                            // A null or empty first page clears rows left over from a previously
                            // selected month.
                            mAdapter.setList(null)
                        } else {
                            mAdapter.setList(list!!)
                        }
                    } else {
                        // Later pages are appended; a missing list leaves the existing rows
                        // unchanged.
                        t?.data?.list?.let { mAdapter.addData(it) }
                    }
                }
            })
    }
}
