/*
 * Handles the response to the store-verification status request from MyAssetsActivity by wiring
 * its collection button. Each success replaces the click handler. The handler opens the QR code
 * screen only when checkStatus equals 1, and otherwise shows a toast.
 */
package com.v.shortvideo.ui.mine.myassets

import android.content.Context

import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.util.showCenterToast
import com.v.shortvideo.bean.CheckStatusBean
import com.v.shortvideo.utils.route.RouterUtil

import kotlinx.android.synthetic.main.activity_my_assets.*

/**
 * 实体商家认证状态，checkStatus 为 1 时可打开收款码
 */

class SolidStoreStatusSubscriber(private val activity: MyAssetsActivity, context: Context, showLoadingDialog: Boolean)
    : CommonSubscriber<BaseResponse<CheckStatusBean>>(context,showLoadingDialog,false) {
    override fun onSuccess(t: BaseResponse<CheckStatusBean>?) {
        activity.tv_collection.setOnClickListener {
            // Read at click time from the captured response; a null response or data gives null,
            // which is treated as not verified.
            val checkStatus = t?.data?.checkStatus
            if(checkStatus != 1) {
                "请先认证实体商家".showCenterToast()
            } else
                RouterUtil.startMyQrCodeActivity(activity)
        }
    }

    override fun onError(msg: String?, code: String?) {
        // Errors only toast; any handler from an earlier success stays in place.
        msg.showCenterToast()
    }
}
