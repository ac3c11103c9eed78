/*
 * Wraps the WeChat Open SDK in one shared object: it lazily creates and registers an API instance
 * on the application context, then builds login and text, image and web-page share requests and
 * sends them through it. Replies from WeChat come back through handleIntent, which hands them to
 * the caller's handler. The image and web-page shares encode a 60x60 JPEG thumbnail and recycle
 * the caller's bitmap, so callers must not use that bitmap after the call. If no API instance
 * exists, every send and handleIntent call does nothing.
 */
package com.v.shortvideo.pay

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.v.common.util.showCenterToast
import com.v.shortvideo.BaseApplication
import java.io.ByteArrayOutputStream

class WechatPlugin private constructor() {
    /**
     * Built from the application instance on first access, so BaseApplication must already be set
     * up; registerApp runs once, right after creation.
     */
    private val wxApi: IWXAPI? by lazy {
        WXAPIFactory.createWXAPI(
            BaseApplication.getInstance(),
            "YOUR_WX_APP_ID",
            false
        ).apply {
            registerApp("YOUR_WX_APP_ID")
        }
    }

    /**
     * Read once and cached for the life of the object, so installing or removing WeChat later is
     * not reflected here; login checks again on each call.
     */
    val isWXAppInstalled: Boolean by lazy {
        wxApi?.isWXAppInstalled ?: false
    }

    /**
     * Returns the SDK's send result, or null when there is no API instance.
     */
    fun sendRequest(req: BaseReq?) = wxApi?.sendReq(req)

    fun login(activity: Activity) {
        if (wxApi == null || !wxApi!!.isWXAppInstalled) {
            showCenterToast("您的设备未安装微信，请安装后再登录！")
        } else {
            val authReq = SendAuth.Req()
            authReq.scope = "snsapi_userinfo"
            // The state is the current epoch milliseconds as a decimal string, which WeChat
            // returns with the auth response.
            authReq.state = System.currentTimeMillis().toString()
            wxApi?.sendReq(authReq)
        }
    }

    /**
     * 微信回调
     */
    fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler) {
        // With no API instance, the intent is ignored and the handler is never called.
        wxApi?.handleIntent(intent, handler)
    }

    /**
     * 微信分享文字
     */
    fun shareWithText(text: String, description: String, scene: Int) {
        val wxTextObject = WXTextObject(text)
        val msg = WXMediaMessage()
        msg.mediaObject = wxTextObject
        msg.description = description
        val req = SendMessageToWX.Req()
        // The transaction carries the type and send time, e.g. "type=text&timestamp=<ms>", so the
        // callback can tell the share kinds apart.
        req.transaction = "type=text" + "&timestamp=" + System.currentTimeMillis()
        req.message = msg
        //分享场景，选择是朋友圈还是好友
        req.scene = scene
        wxApi?.sendReq(req)
    }

    /**
     * 分享图片
     */
    fun shareWithImage(bitmap: Bitmap, scene: Int) {
        // The thumbnail is forced to 60x60 whatever the source aspect ratio, then JPEG-encoded at
        // quality 90 into thumbData.
        val thumbBmp = Bitmap.createScaledBitmap(bitmap, 60, 60, true)
        val output = ByteArrayOutputStream()
        thumbBmp.compress(Bitmap.CompressFormat.JPEG, 90, output)
        // The image object is built before the bitmap is recycled below, because a recycled bitmap
        // can no longer be read.
        val imageObject = WXImageObject(bitmap)
        val msg = WXMediaMessage()
        msg.mediaObject = imageObject
        msg.thumbData = output.toByteArray()
        //回收原图和缩略图
        bitmap.recycle()
        thumbBmp.recycle()
        output.close()
        val req = SendMessageToWX.Req()
        // The tag is "type=imageText" followed by the send time, so callbacks can tell this share
        // apart from the text and web-page shares.
        req.transaction = "type=imageText" + "&timestamp=" + System.currentTimeMillis()
        req.message = msg
        //分享场景，选择是朋友圈还是好友
        req.scene = scene
        wxApi?.sendReq(req)
    }

    /**
     * 图文，title description bitmap webUrl 均不能为空
     *
     * @param scene  分享场景
     */
    fun shareWithWebPage(
        bitmap: Bitmap,
        title: String,
        description: String,
        webUrl: String,
        scene: Int
    ) {
        // The thumbnail steps match shareWithImage: 60x60, JPEG quality 90, then the source and
        // thumbnail bitmaps are recycled.
        val thumbBmp = Bitmap.createScaledBitmap(bitmap, 60, 60, true)
        val output = ByteArrayOutputStream()
        thumbBmp.compress(Bitmap.CompressFormat.JPEG, 90, output)
        val webPageObject = WXWebpageObject(webUrl)
        val msg = WXMediaMessage(webPageObject)
        msg.title = title
        msg.description = description
        msg.thumbData = output.toByteArray()
        //回收原图和缩略图
        bitmap.recycle()
        thumbBmp.recycle()
        output.close()
        val req = SendMessageToWX.Req()
        // The tag is "type=webPage" followed by the send time.
        req.transaction = "type=webPage" + "&timestamp=" + System.currentTimeMillis()
        req.message = msg
        //分享场景，选择是朋友圈还是好友
        req.scene = scene
        wxApi?.sendReq(req)
    }


    companion object {
        private var wechatPlugin: WechatPlugin? = null

        /**
         * Creates the instance on the first call and returns the stored one on every later call.
         */
        @JvmStatic
        fun getInstance(): WechatPlugin {
            if (wechatPlugin == null) {
                synchronized(WechatPlugin::class.java) {
                    wechatPlugin = WechatPlugin()
                }
            }
            return wechatPlugin!!
        }
    }
}
