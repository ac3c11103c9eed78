/*
 * Shows store categories fetched from the server and lets the user drill down to a leaf category,
 * which it returns. The first request uses the parentId extra. Tapping an entry with no parentId
 * reloads the same list with that entry's children. Tapping an entry that has a parentId marks it
 * and closes the screen, returning it serialized under extra_store_type. After each load, the
 * entry whose classifyId equals the video_type extra is marked, so an earlier choice shows once
 * its level is reached.
 */
package com.v.shortvideo.ui.mine.business

import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.Router
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.StoreTypeBean
import com.v.shortvideo.ui.adapter.StoreTypeAdapter

/**
 * 选择店铺分类
 */
class SelectShopClassifyActivity : BaseActivity() {

    private val TAG = "SelectShopClassifyActivity"

    private val mAdapter by lazy { StoreTypeAdapter() }
    private val mTypeId by lazy { intent?.getStringExtra("video_type") }
    private val mParentId by lazy { intent?.getStringExtra("parentId") }

    override val layoutId: Int get() {
        return R.layout.activity_select_store_classify
    }

    override val darkMode: Boolean get() {
        return true
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)

        initRecyclerView()
        getStoreClassify(mParentId)
    }


    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_type).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_type).adapter = mAdapter
        val decoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        decoration.setDrawable(resources.getDrawable(R.drawable.shape_line_gray))
        findViewById<RecyclerView>(R.id.rv_type).addItemDecoration(decoration)

        // An empty or null parentId is treated as a top-level category to expand. Anything else is
        // a final choice.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (mAdapter.data[position].parentId.isNullOrEmpty()){
                getStoreClassify(mAdapter.data[position].classifyId)
            }else{
                mAdapter.setSelectedIndex(position)
                endSubmit(mAdapter.data[position])
            }
        }
    }

    private fun endSubmit(videoTypeBean: StoreTypeBean) {
        val options = Bundle()
        options.putSerializable("extra_store_type",videoTypeBean)
        Router.back(this, RESULT_OK,options)

    }




    private fun getStoreClassify(parentId: String? = null) {
        val params = mutableMapOf<String, Any?>()
        params["parentId"] = parentId
        // Each successful call replaces the whole list, so drilling down does not keep the parent
        // level.
        RetrofitClient.getInstance().invokePost(this, "api/aggregation/storeClassify", params)
            .subscribe(object : CommonSubscriber<BaseResponse<MutableList<StoreTypeBean>>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<MutableList<StoreTypeBean>>?) {

                    mAdapter.setList(t?.data)

                    t?.data?.let {
                        // Matches each entry's classifyId against the earlier choice. On a level
                        // that does not contain that choice, nothing is marked.
                        for (index in it.indices) {
                            if (mTypeId == it[index].classifyId) {
                                mAdapter.setSelectedIndex(index)
                            }
                        }
                    }
                }

                // On failure the list keeps what it showed before, and only the message appears.
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }
            })
    }
}
