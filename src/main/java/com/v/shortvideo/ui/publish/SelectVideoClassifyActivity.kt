/*
 * Loads the video categories from "api/shortVideo/getVideoClassify", lists them and preselects the
 * one whose classId equals the "video_type" string extra. A tap highlights the row and at once
 * returns the tapped VideoTypeBean to the caller with RESULT_OK, with no separate confirm step.
 * initView sets up the list before fetching, so the adapter is attached when the results arrive.
 */
package com.v.shortvideo.ui.publish

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.LogUtils
import com.v.common.util.Router
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.VideoTypeBean
import com.v.shortvideo.ui.adapter.VideoTypeAdapter

class SelectVideoClassifyActivity() : BaseActivity() {
    private val TAG = "SelectVideoClassifyActivity"
    override val layoutId = R.layout.activity_select_video_classify
    override val darkMode = false
    private val mAdapter by lazy {
        VideoTypeAdapter()
    }

    /**
     * Category id passed in by the launching screen; it is read lazily from the intent and is null
     * if the extra is missing.
     */
    private val mTypeId by lazy {
        intent?.getStringExtra("video_type")
    }

    override fun initView() {
        LogUtils.e(TAG, "类型id：${mTypeId}")
        initRecyclerView()
        getVideoClassify()
    }

    private fun initRecyclerView() {
        StatusBarUtil.setStatusBarColor(this, R.color.layout_bg_black)
        val mContext: Context = this
        findViewById<RecyclerView>(R.id.rv_type).layoutManager =
            LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_type).adapter = mAdapter

        val divider = DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)
        divider.setDrawable(resources.getDrawable(R.drawable.shape_line))
        findViewById<RecyclerView>(R.id.rv_type).addItemDecoration(divider)


        // Choosing a row finishes the screen right away, returning that row's bean.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            mAdapter.setSelectedIndex(position)
            endSubmit(mAdapter.data[position] as VideoTypeBean)
        }

    }

    private fun endSubmit(videoTypeBean: VideoTypeBean) {
        val bundle = Bundle()
        // The selected category is sent back under the key "video_type_bean".
        bundle.putSerializable("video_type_bean", videoTypeBean)
        Router.back(this, RESULT_OK, bundle)
    }

    private fun getVideoClassify() {
        RetrofitClient.getInstance()
            .invokePost(
                this@SelectVideoClassifyActivity,
                "api/shortVideo/getVideoClassify"
            )
            .subscribe(object : CommonSubscriber<BaseResponse<List<VideoTypeBean>>>(this, true, false) {
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<List<VideoTypeBean>>?) {
                    // The whole category list arrives in one response and replaces the adapter
                    // contents; there is no paging here.
                    mAdapter.setList(t?.data)
                    if (!t?.data.isNullOrEmpty()) {
                        // Every index is checked, so if several entries share the classId the last
                        // one stays selected. For example, with matches at 1 and 4, row 4 ends up
                        // selected.
                        for (element in t?.data!!.indices) {
                            if (mTypeId == t?.data!![element].classId) {
                                mAdapter.setSelectedIndex(element)
                            }
                        }
                    }
                }

            })
    }
}
