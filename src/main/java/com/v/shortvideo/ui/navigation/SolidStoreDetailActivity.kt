/*
 * Shows one offline store's details, fetched by the id passed in the launching intent. initView
 * sets up two three-column grids and their adapters, then starts the request. On success, bindData
 * fills the text fields, appends images and videos to the adapters and attaches the navigation,
 * dial and share handlers, so those buttons do nothing until a response arrives. A failed request
 * only shows a toast.
 */
package com.v.shortvideo.ui.navigation

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.dialog.ShareAndCopyDialog
import com.v.common.util.StatusBarUtil
import com.v.common.util.loadNormalImg
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.BusinessVideoBean
import com.v.shortvideo.bean.SolidStoreBean
import com.v.shortvideo.ui.adapter.SolidStoreImageAdapter
import com.v.shortvideo.ui.adapter.SolidStoreVideoAdapter
import com.v.shortvideo.utils.showNavigationDialog
import com.v.shortvideo.utils.route.RouterUtil
import kotlinx.android.synthetic.main.activity_solid_store_detail.*

class SolidStoreDetailActivity : BaseActivity() {
    override val layoutId = R.layout.activity_solid_store_detail

    override val translucentStatus = true

    // Read once, on first use, from the "offlineStoreId" extra; if the extra is missing it is null
    // and goes into the request map as null.
    private val mStoreId by lazy { intent.getStringExtra("offlineStoreId") }
    private val mShopAdapter by lazy { SolidStoreImageAdapter() }
    private val mShopVideoAdapter by lazy { SolidStoreVideoAdapter() }

    override fun initView() {
        // The status bar is translucent, so the title bar is padded down by its height to avoid
        // drawing underneath it.
        title_view.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)

        rv_shop.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        rv_shop.adapter = mShopAdapter

        rv_shop_video.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        // Passes the adapter's whole video list plus the tapped index, so the detail screen can
        // start at that video and page through the rest.
        mShopVideoAdapter.setOnItemClickListener { adapter, view, position ->
            RouterUtil.startShopVideoDetailActivity(this, adapter.data as MutableList<BusinessVideoBean>, position)
        }
        rv_shop_video.adapter = mShopVideoAdapter

        getStoreInfo()
    }

    private fun getStoreInfo() {
        RetrofitClient.getInstance().invokePost(this, "api/aggregation/queryOfflineStoreInfo", mutableMapOf("offlineStoreId" to mStoreId))
            .subscribe(object : CommonSubscriber<BaseResponse<SolidStoreBean>>(this, true, false) {
                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<SolidStoreBean>?) {
                    // A null response or null data leaves the screen unbound, with no message
                    // shown.
                    t?.data?.run { bindData(this) }
                }
            })
    }

    private fun bindData(bean: SolidStoreBean) {
        bean.storeImageUrl?.image?.run {
            this@SolidStoreDetailActivity.loadNormalImg(iv_shop_face, this)
        }
        tv_name.text = bean.storeName
        // The amount is suffixed directly; for example, money 30 shows "30V点".
        tv_price.text = "${bean.money}V点"
        tv_time.text = "${bean.businessHours} ${bean.timeQuantum}"
        tv_address.text = bean.detailAddress
        tv_link_name.text = bean.linkName
        tv_phone.text = bean.storeMobile

        //商家图片
        bean.storeUrl?.run { mShopAdapter.addData(this) }
        // Images are appended to whatever the adapter already holds rather than replacing it.
        mShopAdapter.notifyDataSetChanged()

        //商家视频
        if (!bean.videoUrl.isNullOrEmpty()) {
            mShopVideoAdapter.addData(bean.videoUrl!!)
            // The divider, the video title and the video grid are made visible only here, when at
            // least one video came back.
            view_line_video.visibility = View.VISIBLE
            tv_video.visibility = View.VISIBLE
            rv_shop_video.visibility = View.VISIBLE
        }
        mShopVideoAdapter.notifyDataSetChanged()

        iv_navigation.setOnClickListener {
            // Navigation needs the address and both coordinates; if any is null, the tap is
            // ignored.
            if (bean.detailAddress == null || bean.lat == null || bean.lng == null) return@setOnClickListener
            showNavigationDialog(
                bean.lat!!.toDouble(),
                bean.lng!!.toDouble(),
                bean.detailAddress
            )
        }
        iv_call.setOnClickListener {
            // Without a store mobile number, the tap does nothing.
            bean.storeMobile?.run {
                this@SolidStoreDetailActivity.callPhone(this)
            }
        }
        title_view.setForwardListener {
            // The share text is the store address prefixed with "地址：".
            ShareAndCopyDialog.newInstance(
                this,
                bean.offlineStoreShareAddress,
                bean.storeImageUrl?.image,
                bean.storeName,
                "地址：${bean.detailAddress}"
            ).show(supportFragmentManager)
        }
    }

    private fun callPhone(phoneNum: String) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }
}
