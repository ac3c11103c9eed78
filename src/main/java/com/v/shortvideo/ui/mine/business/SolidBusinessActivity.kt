/*
 * Shows the offline store entry page and routes its two buttons. On every resume it requests the
 * store's authorization status. Click handlers are attached only when that request succeeds. The
 * shop-info button opens the application screen when checkStatus is 1 and the first application
 * step otherwise. The video button always opens the store video screen.
 */
package com.v.shortvideo.ui.mine.business

import android.widget.TextView
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.ClickUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.CheckStatusBean
import com.v.shortvideo.utils.route.RouterUtil

class SolidBusinessActivity : BaseActivity() {

    override val layoutId: Int get() {
        return R.layout.activity_solid_business
    }

    override fun initView() {

    }

    override fun onResume() {
        super.onResume()
        getSolidStoreStatus()
    }

    /**
     * Runs again on each resume, which replaces both handlers. The shop-info branch therefore
     * follows the status fetched on the latest resume.
     */
    private fun getSolidStoreStatus() {
        RetrofitClient.getInstance()
            .invokePost(this, "api/offlineStore/OfflineStoreAuthStatus")
            .subscribe(object : CommonSubscriber<BaseResponse<CheckStatusBean>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<CheckStatusBean>?) {
                    findViewById<TextView>(R.id.tv_shop_info).setOnClickListener {
                        if (ClickUtil.canClick()) {
                            // A null response or null data also takes the step-one branch, as does
                            // any status other than 1.
                            if (t?.data?.checkStatus == 1) {
                                RouterUtil.startApplyForSolidBusinessActivity(this@SolidBusinessActivity)
                            } else {
                                RouterUtil.startApplyForSolidBusinessStepOneActivity(this@SolidBusinessActivity)
                            }
                        }
                    }

                    findViewById<TextView>(R.id.tv_shop_video).setOnClickListener {
                        if (ClickUtil.canClick()) {
                            RouterUtil.startSolidBusinessVideoActivity(this@SolidBusinessActivity)
                        }
                    }
                }

                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }
            })
    }
}
