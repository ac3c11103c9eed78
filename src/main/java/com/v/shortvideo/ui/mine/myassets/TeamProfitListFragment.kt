/*
 * Shows a paged list of team profit entries for a chosen year and month, with a header showing the
 * grade and income. init sets up the list and defaults the period to the current month. It then
 * wires the date picker and refresh/load-more gestures to getTeamProfitList, which posts page,
 * size and period to one of two endpoints chosen by the type argument. mPage is shared state: set
 * to 1 on refresh or a new period, raised on load-more and lowered again on error. Page 1 replaces
 * the header and list, while later pages append.
 */
package com.v.shortvideo.ui.mine.myassets

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.fragment.BaseFragment
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.TeamProfitBean
import com.v.shortvideo.bean.TeamProfitResponse
import com.v.shortvideo.utils.PickViewUtil
import kotlinx.android.synthetic.main.fragment_team_profit_list.*

import org.joda.time.DateTime

class TeamProfitListFragment : BaseFragment() {
    private var mPage = 1
    private var mPageSize = 10
    private val mAdapter by lazy { TeamListAdapter() }
    private var mSelectYear: Int? = null
    private var mSelectMonth: Int? = null
    /**
     * Reads the key that newInstance writes; it is null if the fragment was built without
     * arguments, and that selects the integral endpoint.
     */
    private val mType by lazy { arguments?.getInt("account_detail_type") }

    override fun getLayoutId(): Int {
        return R.layout.fragment_team_profit_list
    }

    override fun init() {
        rv_lists.layoutManager = LinearLayoutManager(context)
        rv_lists.adapter = mAdapter
        mSelectYear = DateTime.now().year
        mSelectMonth = DateTime.now().monthOfYear
        tv_time.text = "${mSelectYear}年${mSelectMonth}月"
        tv_time.setOnClickListener {
            val utils = PickViewUtil()
            // The picker is given a zero-based month, hence the minus one, while the month from
            // onSelect is shown and sent as is.
            utils.showDatePickView(context, mSelectYear!!, mSelectMonth!! - 1, object : PickViewUtil.OnSelectDateListener {
                override fun onSelect(year: Int, month: Int) {
                    // Resetting to page 1 makes the response replace the list instead of appending
                    // to the old period's rows.
                    mPage = 1
                    mSelectYear = year
                    mSelectMonth = month
                    tv_time.text = "${mSelectYear}年${mSelectMonth}月"
                    getTeamProfitList(mSelectYear, mSelectMonth)
                }
            })

        }
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request, so onError must lower it when the call
                // fails.
                mPage += 1
                getTeamProfitList(mSelectYear, mSelectMonth)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPage = 1
                getTeamProfitList(mSelectYear, mSelectMonth)
            }
        })
        getTeamProfitList(mSelectYear, mSelectMonth)
    }


    @SuppressLint("CheckResult")
    fun getTeamProfitList(year: Int?, month: Int?) {
        // year followed by the month padded to two digits
        val day = "$year" + if (month.toString().length < 2) "0$month" else "$month"
        // Only TYPE_DIAMOND uses listMonthDetail; any other value, including a null mType, uses
        // teamIntegralDetail. The dayStr sent is the year followed by the month, where month 7
        // becomes "07" and month 11 stays "11".
        RetrofitClient.getInstance().invokePost(
                context,
                if (mType == TYPE_DIAMOND) "api/asset/listMonthDetail" else "api/asset/teamIntegralDetail",
                mutableMapOf(
                        "page" to mPage,
                        "size" to mPageSize,
                        "dayStr" to day
                ))
                .subscribe(object : CommonSubscriber<BaseResponse<TeamProfitResponse>>(context, false, false) {
                    override fun onError(msg: String?, code: String?) {
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                        msg.showCenterToast()
                        // Undoing the increment lets the next load-more ask for the same page
                        // again; page 1 is never lowered.
                        if (mPage > 1) mPage--
                    }

                    override fun onSuccess(response: BaseResponse<TeamProfitResponse>?) {
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                        // Only the first page refreshes the header and replaces the list; a later
                        // page with a null list adds nothing.
                        if (mPage == 1) {
                            tv_grade.text = response?.data?.myVip ?: ""
                            // A missing or empty getMoney is shown as "0".
                            tv_total.text = "收入（元）：${if (response?.data?.teamDay?.getMoney.isNullOrEmpty()) "0" else response?.data?.teamDay?.getMoney}"
                            mAdapter.setList(response?.data?.list)
                        } else {
                            response?.data?.list?.let { mAdapter.addData(it) }
                        }
                    }
                })
    }

    /**
     * Binds each TeamProfitBean's text fields to one row; the tv_type id comes from
     * com.tencent.live.R, not this app's R.
     */
    class TeamListAdapter : BaseQuickAdapter<TeamProfitBean, BaseViewHolder>(R.layout.item_team_profit) {
        override fun convert(holder: BaseViewHolder, item: TeamProfitBean) {
            holder.setText(R.id.tv_name, item.name)
            holder.setText(R.id.tv_grade, item.gradeName)
            holder.setText(com.tencent.live.R.id.tv_type, item.performanceMoney)
            holder.setText(R.id.tv_num, item.gradeRange)
            holder.setText(R.id.tv_commission, item.getMoney)
        }
    }

    companion object {
        /**
         * These values are passed to newInstance; only TYPE_DIAMOND is compared against in this
         * class.
         */
        val TYPE_INTEGRAL = 1
        val TYPE_DIAMOND = 2

        /**
         * Stores the type under the same key that mType reads.
         */
        fun newInstance(type: Int): TeamProfitListFragment {
            val fragment = TeamProfitListFragment()
            val bundle = Bundle()
            bundle.putInt("account_detail_type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
