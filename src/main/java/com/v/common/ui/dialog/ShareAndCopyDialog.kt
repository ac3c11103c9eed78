/*
 * Shares a link as a WeChat webpage to a chat or to Moments, or copies it. newInstance keeps the
 * strings in arguments and the activity in a field. A share builds the page message, adds a 100 ×
 * 100 thumbnail when an image URL is given, and sends it through CommonApplication's api.
 */
package com.v.common.ui.dialog

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.v.common.CommonApplication
import com.v.common.R
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder
import com.v.common.util.FileUtil
import com.v.common.util.Util
import com.v.common.util.showCenterToast

/**
 * 分享链接到微信好友、朋友圈，或复制链接
 */
class ShareAndCopyDialog : BaseDialog() {

    companion object {
        /**
         * Thumbnail width and height, in pixels.
         */
        private const val THUMB_SIZE = 100

        fun newInstance(
            activity: FragmentActivity,
            url: String?,
            imageUrl: String?,
            title: String?,
            content: String?
        ): ShareAndCopyDialog {
            val dialog = ShareAndCopyDialog()
            // Kept only in a field, so it is lost if the fragment is recreated, and shareToWechat
            // then falls back to requireActivity.
            dialog.mActivity = activity
            val bundle = Bundle()
            bundle.putString("extra_url", url)
            bundle.putString("extra_image_url", imageUrl)
            bundle.putString("extra_title", title)
            bundle.putString("extra_content", content)
            // Arguments survive recreation, so the strings are still there after a rebuild.
            dialog.arguments = bundle
            return dialog
        }
    }

    private var mActivity: FragmentActivity? = null

    /**
     * Read on first use, after newInstance has set the arguments.
     */
    private val mUrl by lazy { arguments?.getString("extra_url") }
    private val mImageUrl by lazy { arguments?.getString("extra_image_url") }
    private val mTitle by lazy { arguments?.getString("extra_title") }
    private val mContent by lazy { arguments?.getString("extra_content") }

    override var mShowBottomEnable = true
    override var mAnimStyle = R.style.BottomDialog

    override fun setUpLayoutId(): Int = R.layout.dialog_share_and_copy

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        holder?.setOnClickListener(R.id.tv_wechat) {
            shareToWechat(SendMessageToWX.Req.WXSceneSession)
            // Dismissed at once; the thumbnail load keeps running on the application context and
            // sends when it completes.
            dismiss()
        }
        holder?.setOnClickListener(R.id.tv_wechat_moments) {
            shareToWechat(SendMessageToWX.Req.WXSceneTimeline)
            dismiss()
        }
        holder?.setOnClickListener(R.id.tv_copy) {
            // A null URL is copied as an empty string.
            FileUtil.run { requireContext().setClipboard(mUrl ?: "") }
            "复制成功".showCenterToast()
            dismiss()
        }
        holder?.setOnClickListener(R.id.tv_cancel) { dismiss() }
    }

    /**
     * The page is sent with the image as its thumbnail; without an image, or if it fails to load,
     * it is sent without one.
     */
    private fun shareToWechat(scene: Int) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = mUrl
        val msg = WXMediaMessage(webpage)
        msg.title = mTitle
        msg.description = mContent
        // The application context lets the Glide request outlive the dismissed dialog;
        // requireActivity throws if the fragment is no longer attached.
        val context = (mActivity ?: requireActivity()).applicationContext
        if (mImageUrl.isNullOrEmpty()) {
            sendReq(msg, scene)
            return
        }
        Glide.with(context).asBitmap().load(mImageUrl)
            .into(object : CustomTarget<Bitmap>(THUMB_SIZE, THUMB_SIZE) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Forces exactly 100 × 100 whatever size Glide returns; when the sizes already
                    // match, createScaledBitmap returns the source itself, and that case is passed
                    // to bmpToByteArray.
                    val thumb = Bitmap.createScaledBitmap(resource, THUMB_SIZE, THUMB_SIZE, true)
                    msg.thumbData = Util.bmpToByteArray(thumb, thumb != resource)
                    sendReq(msg, scene)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // A failed image still shares the page.
                    sendReq(msg, scene)
                }

                // Nothing to release, because the bitmap is used only inside onResourceReady.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    private fun sendReq(msg: WXMediaMessage, scene: Int) {
        val req = SendMessageToWX.Req()
        // The id uses millisecond time, so two shares made in the same millisecond get the same
        // transaction.
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        // Chat or Moments, depending on which button was tapped.
        req.scene = scene
        // Nothing is sent when the application instance or its api is null.
        CommonApplication.instance?.api?.sendReq(req)
    }
}
