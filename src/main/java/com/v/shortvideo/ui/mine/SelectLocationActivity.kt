package com.v.shortvideo.ui.mine

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.LogUtils
import com.v.common.util.Router
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import kotlinx.android.synthetic.main.activity_select_locatioin.*
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class SelectLocationActivity : BaseActivity() {

    // 纬度
    private var mLat: String? = null

    // 经度
    private var mLng: String? = null

    // 地址
    private var mAddress: String? = null

    override val layoutId: Int = R.layout.activity_select_locatioin

    override fun initView() {

        tv_back.setOnClickListener {
            finish()
        }

        tv_forward.setOnClickListener {
            onSubmit()
        }

        loadMap()
    }

    private fun onSubmit() {
        // The address is the only field checked; the coordinates are sent as they are, even if
        // null.
        if (mAddress.isNullOrEmpty()) {
            showCenterToast("请选择地址")
            return
        }

        endSubmit()
    }

    private fun endSubmit() {
        // The caller reads the result under these three extra keys.
        val bundle = Bundle().apply {
            putString("extra_lat", mLat)
            putString("extra_lng", mLng)
            putString("extra_address", mAddress)
        }

        Router.back(this, Activity.RESULT_OK, bundle)
    }
    private fun loadMap() {

        val webSettings = web_map.settings
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH) //提高渲染的优先级
        //允许WebView使用多窗口
        webSettings.setSupportMultipleWindows(true)
        webSettings.javaScriptEnabled = true // 设置支持Javascript
        webSettings.savePassword = false //设置不保存用户名密码
        webSettings.javaScriptCanOpenWindowsAutomatically = true //设置自动打开窗口
        webSettings.minimumFontSize = webSettings.minimumFontSize + 8 //先获得默认的最小字体尺寸，然后进行微调
        webSettings.allowFileAccess = false //设置不可访问文件
        webSettings.textSize = WebSettings.TextSize.NORMAL //设置网页字体的显示尺寸
        web_map.setVerticalScrollbarOverlay(true) //垂直滚动条覆盖在内容上
        web_map.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // Links that are not the picker's callback keep loading inside the same WebView.
                if (!url.startsWith("http://callback")) { //API设定的url格式
                    view.loadUrl(url)
                } else {
                    try {
                        LogUtils.i(url)
                        // The callback URL is percent-decoded before parsing, so the Chinese
                        // address and the comma in the coordinates come out as plain text.
                        val decode = URLDecoder.decode(url, "UTF-8")
                        LogUtils.i(decode)
                        val uri: Uri = Uri.parse(decode)
                        val lngLat = uri.getQueryParameter("latng")

                        // The "latng" value is split on commas; for "a,b" mLat becomes "a" and
                        // mLng becomes "b".
                        val latLng = lngLat?.split(",".toRegex())?.toTypedArray()
                        mLat = latLng?.get(0)
                        mLng = latLng?.get(1)

                        mAddress = uri.getQueryParameter("addr")

                        uri.getQueryParameter("addr")?.let {
                            LogUtils.i(it)
                        }

                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                }
                // Returning true in both branches means the WebView never handles a URL by itself.
                return true
            }
        }
        web_map.loadUrl("https://apis.map.qq.com/tools/locpicker?search=1&type=0&backurl=http://callback&key=YOUR_MAP_KEY&referer=myapp")
    }
}
