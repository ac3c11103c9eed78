/*
 * Reads a URL and an optional title from the launching Intent, loads the page, and turns links on
 * the app-link host into native screens or actions. When a web page asks for a file, a picture
 * picker opens with request code 13. The pending WebView callback is kept in a field until
 * onActivityResult hands it the picked URIs, or null, and then clears it.
 */
package com.v.common.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.v.common.R
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.LogUtils
import com.v.common.util.RouteUtil
import com.zhihu.matisse.Matisse
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_web_view


    // Read on first access, so the extra must already be on the Intent when initView runs; null
    // when absent.
    private val mUrl: String? by lazy {
        intent?.getStringExtra("extra_url")
    }


    private val mTitle: String? by lazy {
        intent?.getStringExtra("extra_title")
    }


    override fun initView() {

        LogUtils.e("test", "url-->" + mUrl)

        // isNullOrEmpty treats a missing extra and an empty title the same way: both hide the
        // title bar.
        if (mTitle.isNullOrEmpty())
            title_view.visibility = View.GONE
        else {
            title_view.visibility = View.VISIBLE
            mTitle?.let { title_view.setTitle(it) }
        }

        // No page is loaded when the Intent carried no URL.
        mUrl?.let {

            web.loadUrl(it)
        }

        //初始化WebView设置
        val webSetting = web.settings

        webSetting.domStorageEnabled = true

        webSetting.defaultTextEncodingName = "UTF-8"
        webSetting.javaScriptEnabled = true
        //控制是不是可以新开窗口
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.allowFileAccess = true
        webSetting.domStorageEnabled = true

        // app-link 地址交给原生页面处理，其余地址在当前WebView中加载
        web.webViewClient = object: WebViewClient(){

            // Checks run in order and the first match wins. Returning true for every URL means the
            // WebView never navigates on its own, so each link is either routed natively or
            // reloaded explicitly below.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LogUtils.e("url->$url")

                if (url != null) {

                    if (url.startsWith("http://app-link/backclick")) {
                        finish()
                    } else if (url.startsWith("http://app-link/userlogin")) {
                        RouteUtil.forwardLogin(this@WebViewActivity)
                    } else if (url.startsWith("http://app-link/userrecord")) {
                        RouteUtil.forwardApplyForBusinessActivity(this@WebViewActivity, "1")
                    } else if (url.startsWith("http://app-link/myassets")) {
                        RouteUtil.forwardMyAssets(this@WebViewActivity)
                    } else if (url.startsWith("http://app-link/tel?phone")) {
                        RouteUtil.callPhone(this@WebViewActivity, url.substring(url.indexOf("=") + 1))
                    } else if (url.contains("redirectPayPlatform/initialRedirect")) {
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    } else if (url.contains("http://app-link/paypassword")) {
                        RouteUtil.forwardForgetPayPassword(this@WebViewActivity)
                    } else {
                        // Any URL not matched above loads in this same WebView.
                        view?.loadUrl(url)
                    }
                }
                return true
            }
        }

        // 网页选择文件时跳转到选图页面
        web.webChromeClient = object: WebChromeClient(){

            /**
             * 适配android 3.0 以下版本
             */
            fun openFileChooser(valueCallback: ValueCallback<Uri>) {
                LogUtils.e("选择文件openFileChooser")
                // This callback takes a single Uri, so onActivityResult passes it only the first
                // picked item.
                mUploadMessage = valueCallback
                // The last argument, 13, is the request code that onActivityResult checks for.
                RouteUtil.startSelectPicture(this@WebViewActivity, 1, 13)
            }

            /**
             * 适应android 3.0 + 版本
             */
            fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String?) {
                LogUtils.e("选择文件openFileChooser-")
                mUploadMessage = valueCallback
                RouteUtil.startSelectPicture(this@WebViewActivity, 1, 13)
            }

            /**
             * 适应android 5.0 +版本
             */
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams?): Boolean {
                LogUtils.e("选择文件openFileChooser---")
                // Returning true tells the WebView that this activity will answer filePathCallback
                // later.
                mUploadCallbackAboveL = filePathCallback
                RouteUtil.startSelectPicture(this@WebViewActivity, 10, 13)
                return true
            }

        }


    }


    // Pending callback for the single-Uri chooser path; null when no pick is outstanding.
    private var mUploadMessage: ValueCallback<Uri>? = null

    // Pending callback from onShowFileChooser; set to null once it has been answered.
    var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK delivers URIs. Any other result for request 13 answers the pending
        // callback with null, which closes the request.
        if (resultCode == Activity.RESULT_OK) {

            if (13 == requestCode){

                // Returns the content URIs chosen in the picker.
                var mList = Matisse.obtainResult(data)

                LogUtils.e("选择的图片地址：$mList")


                when {
                    // From API 21 the whole list is passed as an array; below that, only the first
                    // URI is passed.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                        // Returns early and leaves the callback set when nothing is pending or the
                        // list is null.
                        if (mUploadCallbackAboveL == null || mList == null) {
                            return
                        }
                        if (mUploadCallbackAboveL != null) {
                            mUploadCallbackAboveL?.onReceiveValue(mList.toTypedArray())
                        }
                        mUploadCallbackAboveL = null
                    }
                    else -> {
                        if (mUploadMessage == null || mList == null) {
                            return
                        }
                        if (mUploadMessage != null) {
                            mUploadMessage?.onReceiveValue(mList[0])
                        }
                        mUploadMessage = null
                    }
                }
            }
        }else if (13 == requestCode){

            // The cancel path picks which callback to clear by API level, the same way the success
            // branch does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mUploadCallbackAboveL?.onReceiveValue(null)

                mUploadCallbackAboveL = null

            } else {

                mUploadMessage?.onReceiveValue(null)

                mUploadMessage = null
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Frees the WebView after the superclass teardown has run.
        web.destroy()
    }
}
