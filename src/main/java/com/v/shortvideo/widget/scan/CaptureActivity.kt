/*
 * Opens the system image picker when the activity is first created, decodes a QR code from the
 * returned picture with zxing, and posts the code's text to the payment-data endpoint. On an
 * answer it hands the store data and the text to the payment screen. On every failure path,
 * whether a cancelled pick, no code found or a request error, it shows at most a toast and then
 * finishes.
 */
package com.v.shortvideo.widget.scan

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.zxing.BinaryBitmap
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.v.common.data.NetPath
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.PayStoreBean
import com.v.shortvideo.utils.route.startPayActivity

/**
 * Scans a store's payment code from a picked picture, looks the store up and opens payment.
 */
class CaptureActivity : BaseActivity() {

    private val requestImage = 1

    override val layoutId: Int = R.layout.activity_capture

    override fun initView() {
        // Checking savedInstanceState keeps a second picker from opening when the activity is
        // recreated while the first result is still due.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestImage)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, another request code or a result with no URI all close the screen
        // without a message.
        if (requestCode != requestImage || resultCode != RESULT_OK || uri == null) {
            finish()
            return
        }
        val content = decode(uri)
        if (content == null) {
            showCenterToast("未识别到二维码")
            finish()
            return
        }
        getPayData(content)
    }

    private fun decode(uri: Uri): String? {
        // A stream that cannot be opened, or bytes that are not an image, give null, which the
        // caller reports as no code found.
        val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // zxing works on luminance, so the ARGB pixels are converted here, and HybridBinarizer
        // then separates light from dark region by region, which copes with uneven lighting.
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            // QRCodeReader throws a ReaderException subclass when it finds no code or cannot read
            // one, and that becomes null.
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        }
    }

    /**
     * The code's content is the store's token ("en"), which payment sends on.
     */
    private fun getPayData(content: String) {
        RetrofitClient.getInstance().invokePost(this, NetPath.GET_PAY_DATA, mutableMapOf("en" to content))
            .subscribe(object : CommonSubscriber<BaseResponse<PayStoreBean>>(this, true, false) {
                override fun onSuccess(t: BaseResponse<PayStoreBean>?) {
                    startPayActivity(t?.data, content)
                    // Finishing after starting payment means leaving the payment screen does not
                    // come back to this one.
                    finish()
                }

                override fun onError(msg: String?, code: String?) {
                    // The error path also shows the server's message and then closes the screen.
                    showCenterToast(msg)
                    finish()
                }
            })
    }
}
