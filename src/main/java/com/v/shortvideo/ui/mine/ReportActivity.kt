/*
 * Lets the user report another user. initView wires the title bar's forward action and a
 * two-column grid of four fixed report categories, and tapping a cell records its position in the
 * adapter's selectedIndex. onSure needs a selection, turns it into the category id, then posts it
 * with the typed detail text and the intent's user id. A successful post opens a success dialog
 * and leaves the screen open, while a failure shows the returned message as a toast.
 */
package com.v.shortvideo.ui.mine

import androidx.recyclerview.widget.GridLayoutManager
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.adapter.ReportAdapter
import com.v.common.ui.adapter.ReportType
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.ui.dialog.ReportSuccessDialog
import kotlinx.android.synthetic.main.activity_report.*

class ReportActivity  : BaseActivity() {

    private val mAdapter: ReportAdapter by lazy { ReportAdapter() }

    // Read once from the launching intent's "user_id" extra and sent as "byUserId". It stays null
    // if the extra is missing.
    private val mUserId: String? by lazy {
        intent?.getStringExtra("user_id")
    }

    override val layoutId: Int = R.layout.activity_report

    override fun initView() {

        title_view.setForwardListener {
            onSure()
        }

        val gridLayoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        rv_report.layoutManager = gridLayoutManager
        rv_report.adapter = mAdapter

        // Only the index is stored here; onSure reads it back to find the chosen category.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.selectedIndex = position
        }

        initData()
    }

    private fun initData() {

        // Each ReportType id is what the server gets as "type", not the list position.
        val list = mutableListOf(
                ReportType(1, "色情低俗"),
                ReportType(2, "政治敏感"),
                ReportType(3, "违法犯罪"),
                ReportType(4, "侮辱谩骂")
        )

        mAdapter.setList(list)
    }

    private fun onSure() {
        // -1 means no cell has been tapped yet.
        if (mAdapter.selectedIndex == -1) {
            showCenterToast("请选择举报的内容")
            return
        }

        // Maps the selected position to its category id, e.g. position 2 gives id 3, which is sent
        // as "3".
        val type = mAdapter.data[mAdapter.selectedIndex].id.toString()
        val content = et_content.text.toString()
        postReport(type, content)
    }

    private fun postReport(type: String, content: String) {

        // "videoIdStr" is always sent empty, so the report targets the user alone.
        val params = mutableMapOf<String, Any?>(
                "byUserId" to mUserId,
                "type" to type,
                "detail" to content,
                "videoIdStr" to ""
        )

        RetrofitClient.getInstance().invokePost(this, "api/user/report", params)
                .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, true, false) {

                    override fun onError(msg: String?, code: String?) = showCenterToast(msg)

                    override fun onSuccess(t: BaseResponse<Any>) = showReportSuccessDialog()
                })
    }

    private fun showReportSuccessDialog() {
        ReportSuccessDialog()
                .setMargin(42)
                .setOutCancel(true)
                .show(supportFragmentManager)
    }
}
