/*
 * Shows a paged list of withdrawal accounts, lets the user pick one, and returns it to the caller
 * as the activity result. initView builds an empty view and a footer, wires the list and the
 * refresh layout, then calls autoRefresh, which runs onRefresh and loads page 1 through getData.
 * getData's success handler replaces the list on page 1 and appends on later pages; its error
 * handler rolls the page counter back. A tap stores the tapped account in mAccountBean, which
 * onSubmit requires before endSubmit sends it back. A ChangeAccountListEvent with isAdd set
 * reloads from page 1, so an account added elsewhere shows up here.
 */
package com.v.shortvideo.ui.mine.myassets

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.Router
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.AccountBean
import com.v.shortvideo.data.event.ChangeAccountListEvent
import com.v.shortvideo.ui.adapter.AccountListAdapter
import com.v.shortvideo.utils.route.RouterUtil
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountListActivity : BaseActivity() {
    /**
     * One-based page sent to the server. onRefresh resets it to 1 and onLoadMore increments it
     * before the request, so getData always asks for the page now stored here.
     */
    private var mPage = 1
    private var mSize = 20
    private var mEmptyView: View? = null
    private var mFootView: View? = null
    /**
     * Account chosen by the last item tap. It stays null until a tap, and onSubmit will not return
     * a result while it is null.
     */
    private var mAccountBean: AccountBean? = null
    private val mAdapter: AccountListAdapter by lazy {
        AccountListAdapter(this)
    }

    override val layoutId: Int get() {
        return R.layout.activity_account_list
    }

    override val darkMode: Boolean get() {
        return true
    }

    override val useEventBus: Boolean get() {
        return true
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        // Shown when the first page comes back empty. Both this view and the footer have a tv_add
        // button, and each opens the add-account screen.
        this.mEmptyView =
            LayoutInflater.from(this).inflate(R.layout.empty_view_select_goods, null)
        this.mFootView = LayoutInflater.from(this).inflate(R.layout.item_foot_account, null)
        val tvContent: TextView? = mEmptyView?.findViewById(com.v.common.R.id.tv_content)
        val tvAdd: TextView? = mEmptyView?.findViewById(R.id.tv_add)
        val tvAdd2: TextView? = mFootView?.findViewById(R.id.tv_add)

        tvContent?.text = "尚未添加收款账号"
        tvAdd?.setOnClickListener {
            RouterUtil.startAddAccountActivity(this)
        }
        tvAdd2?.setOnClickListener {
            RouterUtil.startAddAccountActivity(this)
        }

        val tvBack = findViewById<TextView>(R.id.tv_back)
        tvBack.setOnClickListener {
            this.finish()
        }

        val tvForward = findViewById<TextView>(R.id.tv_forward)
        tvForward.setOnClickListener {
            onSubmit()
        }

        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = mAdapter
        // The adapter highlights the tapped row, and the bean at the same position in the
        // adapter's data becomes the pending selection.
        this.mAdapter?.setOnItemClickListener { adapter, view, position ->
            mAdapter.setSelectedIndex(position)
            this.mAccountBean = mAdapter.data[position]
        }

        this.findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    this@AccountListActivity.mPage = 1
                    this@AccountListActivity.getData()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    this@AccountListActivity.mPage++
                    this@AccountListActivity.getData()
                }

            })

        // Triggers onRefresh, so the first page loads as soon as the screen opens.
        this.findViewById<SmartRefreshLayout>(R.id.refresh).autoRefresh()
    }

    private fun onSubmit() {
        if (this.mAccountBean == null) {
            showCenterToast("请选择账户")
            return
        }
        this.endSubmit()
    }

    /**
     * Runs on the main thread because it updates the adapter. Only add events reload, and
     * resetting to page 1 makes getData replace the list instead of appending to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountMessage(message: ChangeAccountListEvent) {
        if (message.isAdd) {
            this.mPage = 1
            this.getData()
        }
    }

    private fun endSubmit() {
        val args = Bundle()
        // The caller must read the account under the key extra_account, and the bean must be
        // Serializable for putSerializable.
        args.putSerializable("extra_account", this.mAccountBean)
        Router.back(this, Activity.RESULT_OK, args)
    }

    private fun getData() {
        val params = mutableMapOf<String, Any>(
            "page" to mPage,
            "size" to mSize
        )
        (RetrofitClient.getInstance()
            .invokePost(this, "api/withdraw/listWithdrawAccount", params))
            .subscribe(object : CommonSubscriber<BaseResponse<List<AccountBean>>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<List<AccountBean>>?) {
                    // Both indicators are stopped because the same handler serves refresh and
                    // load-more, and either one may be running.
                    this@AccountListActivity.findViewById<SmartRefreshLayout>(R.id.refresh)
                        .finishRefresh()
                    this@AccountListActivity.findViewById<SmartRefreshLayout>(R.id.refresh)
                        .finishLoadMore()
                    // On page 1, a null or empty result clears the list, drops the footer and
                    // shows the empty view. Otherwise the data replaces the list, and the footer
                    // is added only when none exists, so repeated refreshes do not stack footers.
                    if (mPage == 1) {
                        if (t?.data.isNullOrEmpty()) {
                            mAdapter.setList(null)
                            mAdapter.removeAllFooterView()
                            if (mEmptyView != null) {
                                mAdapter.setEmptyView(mEmptyView!!)
                            }
                        } else {
                            mAdapter.setList(t?.data)
                            if (mFootView != null && !mAdapter.hasFooterLayout()) {
                                mAdapter.addFooterView(mFootView!!, 0)
                            }
                        }
                    } else {
                        // Later pages are appended to the list. A null data field leaves the list
                        // as it is.
                        t?.data?.let { mAdapter.addData(it) }
                    }
                }

                override fun onError(msg: String?, code: String?) {
                    this@AccountListActivity.findViewById<SmartRefreshLayout>(R.id.refresh)
                        .finishRefresh()
                    this@AccountListActivity.findViewById<SmartRefreshLayout>(R.id.refresh)
                        .finishLoadMore()
                    // Undoes the increment from onLoadMore, so the next load-more asks for the
                    // same page again. For example, if page 3 fails, mPage goes back to 2 and the
                    // next attempt requests 3. Page 1 is never lowered.
                    if (mPage > 1) {
                        mPage--
                    }
                    showCenterToast(msg)
                }

            })
    }
}
