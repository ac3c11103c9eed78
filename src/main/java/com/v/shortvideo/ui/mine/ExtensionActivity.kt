/*
 * Builds the promotion share image. On start it fetches share data, draws a QR code of shareUrl
 * into iv_code and snapshots the lay_qr_code layout to a bitmap. That bitmap is saved as a JPEG in
 * the app's external files directory. Only then is tv_copy wired to open ShareDialog with the
 * saved file's path.
 */
package com.v.shortvideo.ui.mine

import android.graphics.Bitmap
import android.widget.RelativeLayout

import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.DensityUtils
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.ShareBean
import com.v.shortvideo.ui.dialog.ShareDialog
import com.v.shortvideo.utils.QRCodeUtil
import kotlinx.android.synthetic.main.activity_extension.*

import java.io.File

class ExtensionActivity : BaseActivity() {

    override val layoutId: Int
        get() = R.layout.activity_extension

    override val darkMode: Boolean
        get() = true

    /**
     * Stays null until getShare succeeds; it holds the path of the saved image that ShareDialog
     * receives.
     */
    internal var mShareImagePath: String? = null

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        getShare()
    }


    /**
     * 获取分享内容
     */
    private fun getShare() {
        RetrofitClient.getInstance().invokePost(this, "api/share/app").subscribe(object : CommonSubscriber<BaseResponse<ShareBean?>>(this, false, false) {
            override fun onSuccess(t: BaseResponse<ShareBean?>?) {
                // Both sides of the QR bitmap are 110 dp converted to pixels, so the code is
                // square.
                iv_code.setImageBitmap(QRCodeUtil.createQRCodeBitmap(t?.data?.shareUrl, DensityUtils.getDip2px(110), DensityUtils.getDip2px(110)))
                val view = findViewById<RelativeLayout>(R.id.lay_qr_code)
                // The whole lay_qr_code layout is captured, so the saved file shows the QR code as
                // it is laid out on screen.
                val bitmap = ImageUtils.view2Bitmap(findViewById<RelativeLayout>(R.id.lay_qr_code))
                val externalFilesDir = getExternalFilesDir(null)
                // A fixed file name means every successful fetch overwrites the earlier image.
                mShareImagePath = externalFilesDir.toString() + File.separator + "qrcode.jpg"
                LogUtils.e("二维码路径：$mShareImagePath")
                ImageUtils.save(
                        bitmap, mShareImagePath, Bitmap.CompressFormat.JPEG)
                // The listener is set only after the save, so sharing can't start before the image
                // path exists; if the fetch fails, tv_copy does nothing.
                tv_copy.setOnClickListener {
                    ShareDialog.newInstance(this@ExtensionActivity, mShareImagePath).show(supportFragmentManager)
                }
            }

            override fun onError(mMsg: String?, code: String?) {
                showCenterToast(mMsg)
            }
        })
    }
}
