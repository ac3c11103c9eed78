/*
 * Fetches the user's receipt QR code content from api/qrCode/receiptQRCode and draws it into
 * iv_code. initView triggers this single request. On success, QRCodeUtil encodes the en field of
 * the response into a square bitmap; on failure, a toast shows the server message.
 */
package com.v.shortvideo.ui.mine.myassets

import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.DensityUtils
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.MyQrCodeBean
import com.v.shortvideo.utils.QRCodeUtil
import kotlinx.android.synthetic.main.activity_my_qr_code.*

class MyQrCodeActivity : BaseActivity() {
    override val layoutId: Int get() {
        return R.layout.activity_my_qr_code
    }

    override val darkMode: Boolean get() {
        return true
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        getUrl()
    }

    private fun getUrl() {
        RetrofitClient.getInstance()
            .invokePost(this, "api/qrCode/receiptQRCode")
            .subscribe(object : CommonSubscriber<BaseResponse<MyQrCodeBean?>?>(
                this,
                false,false
            ) {
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<MyQrCodeBean?>?) {
                    // Width and height both use 110dp converted to pixels, so the code stays
                    // square and keeps the same on-screen size across screen densities.
                    iv_code.setImageBitmap(QRCodeUtil.createQRCodeBitmap(t?.data?.en,DensityUtils.getDip2px(110),DensityUtils.getDip2px(110)))
                }
            })

    }
}
