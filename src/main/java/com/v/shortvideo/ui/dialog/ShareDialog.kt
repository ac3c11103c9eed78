/*
 * Shows a bottom share sheet that sends the image at a given file path to WeChat, either to a chat
 * or to Moments. newInstance stores the path in the fragment arguments, and mImagePath reads it
 * lazily the first time a share button is tapped. shareToWechat wraps the file in a WXImageObject,
 * attaches a 100x100 thumbnail and passes the request to the app-wide api held by BaseApplication.
 * Each share button dismisses the sheet right after handing off its request.
 */
package com.v.shortvideo.ui.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.TextView

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder
import com.v.common.util.Util
import com.v.shortvideo.BaseApplication
import com.v.shortvideo.R

class ShareDialog(var mActivity: Activity? = null) : BaseDialog() {

    companion object {

        /**
         * Stores the path under "extra_image" so mImagePath can read it later; a null path is
         * stored as it is.
         */
        fun newInstance(activity: Activity, imagePath: String?): ShareDialog {
            val dialog = ShareDialog(activity)
            val bundle = Bundle()
            bundle.putString("extra_image", imagePath)
            dialog.arguments = bundle
            return dialog
        }
    }

    private val THUMB_SIZE = 100
    /**
     * This is resolved on first access, so the arguments must already be set, which newInstance
     * does before returning.
     */
    private val mImagePath by lazy {
        arguments?.getString("extra_image")
    }

    override var mShowBottomEnable = true
    override var mMargin = 15

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_wechat).setOnClickListener {
            shareToWechat(SendMessageToWX.Req.WXSceneSession)
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_wechat_moments).setOnClickListener {
            shareToWechat(SendMessageToWX.Req.WXSceneTimeline)
            dismiss()
        }
    }

    private fun shareToWechat(scene: Int) {
        val imgObj = WXImageObject()
        imgObj.setImagePath(mImagePath)

        val msg = WXMediaMessage()
        msg.mediaObject = imgObj

        // If the file cannot be decoded, this returns before any request is built, so nothing is
        // shared.
        val bmp = BitmapFactory.decodeFile(mImagePath) ?: return
        // The thumbnail is forced to a THUMB_SIZE square whatever the aspect ratio, so a 1080x1920
        // image becomes 100x100, with filtering on.
        val thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true)
        // The full-size bitmap is recycled here because only the scaled copy is used from this
        // point on.
        bmp.recycle()
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true)

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = scene
        // If the application instance or its api is null, the send is skipped without any error.
        BaseApplication.instance?.api?.sendReq(req)
    }

    private fun buildTransaction(type: String?): String {
        // The type is prefixed to the current epoch milliseconds, so "img" gives "img" followed by
        // the digits, while a null type gives the digits alone.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_share
    }
}
