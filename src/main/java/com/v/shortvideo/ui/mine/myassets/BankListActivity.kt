/*
 * Lets the user pick a bank from a server-supplied list of names and hands the choice back to the
 * calling screen. initView prepares an empty-state view and the list, then loads the bank names
 * from api/withdraw/bankList. A tap on a row finishes the screen with RESULT_OK and puts the
 * tapped name in the result bundle.
 */
package com.v.shortvideo.ui.mine.myassets

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.Router
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.ui.adapter.BankListAdapter
import kotlinx.android.synthetic.main.activity_bank_list.*

class BankListActivity : BaseActivity() {
    override val layoutId: Int get() {
        return R.layout.activity_bank_list
    }

    override val darkMode: Boolean get() {
        return true
    }

    private var mPage = 1
    private var mSize = 20
    private var mEmptyView: View? = null
    private val mAdapter: BankListAdapter by lazy {
        BankListAdapter()
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        // Inflated without a parent, and attached to the adapter only when the server returns no
        // banks.
        mEmptyView =
            LayoutInflater.from(this).inflate(R.layout.empty_view, null)
        mEmptyView?.findViewById<TextView>(com.v.common.R.id.tv_content)?.text = "暂无数据"
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = mAdapter
        // The row position indexes directly into the adapter's string list, so the returned name
        // is the one displayed in that row.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            endSubmit(mAdapter.data!![position])
        }
        getData()
    }

    private fun endSubmit(name: String) {
        var bundle = Bundle()
        // The calling screen reads the chosen name from the result under the key extra_bank.
        bundle.putString("extra_bank", name)
        Router.back(this, Activity.RESULT_OK, bundle)

    }

    private fun getData() {
        val map = mutableMapOf<String, Any>()
        // The request sends page 1 with size 20, and nothing here requests further pages.
        map["page"] = mPage
        map["size"] = mSize
        RetrofitClient.getInstance()
            .invokePost(this, "api/withdraw/bankList", map)
            .subscribe(object : CommonSubscriber<BaseResponse<List<String>?>?>(
                this,
                true, false
            ) {
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<List<String>?>?) {
                    var list = t?.data
                    // A null or empty list shows the empty view instead of rows.
                    if (list.isNullOrEmpty()) {
                        mEmptyView?.let { mAdapter.setEmptyView(it) }
                    } else {
                        mAdapter.setList(list)
                    }
                }
            })
    }
}
