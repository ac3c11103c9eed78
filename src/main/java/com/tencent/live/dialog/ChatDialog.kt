package com.tencent.live.dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.tencent.live.R
import com.v.common.ui.dialog.base.BaseBottomSheetDialogFragment
import com.v.common.util.LogUtils
import com.v.common.util.RouteUtil

class ChatDialog : BaseBottomSheetDialogFragment() {
    /**
     * Holds the single-Uri callback from the openFileChooser variants, while mUploadCallbackAboveL
     * holds the array callback from onShowFileChooser.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null

    companion object {
        /**
         * A null url is stored as it is, and in that case onViewCreated skips loading any page.
         */
        fun newInstance(url: String?): ChatDialog {
            val dialog = ChatDialog()
            val bundle = Bundle()
            bundle.putString("extra_url", url)
            dialog.arguments = bundle
            return dialog
        }
    }
    private val mUrl: String? by lazy {
        arguments?.getString("extra_url")
    }
    /**
     * newInstance never writes "extra_title", so this is null unless the arguments are supplied
     * some other way.
     */
    private val mTitle: String? by lazy {
        arguments?.getString("extra_title")
    }
    override fun getLayoutId(): Int = R.layout.dialog_chat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mUrl?.let {
            requireView().findViewById<WebView>(R.id.web_chat).loadUrl(it)
        }
        val webSettings: WebSettings = requireView().findViewById<WebView>(R.id.web_chat).settings
        webSettings.domStorageEnabled = true
        webSettings.defaultTextEncodingName = "UTF-8"
        webSettings.javaScriptEnabled = true //支持js
        webSettings.javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
        webSettings.allowFileAccess = false
        webSettings.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.web_chat).webViewClient =
            object : WebViewClient() {
                // Every path returns true, which cancels the WebView's own navigation. Only the
                // final branch loads the URL again itself, so app-link URLs never reach the
                // network. The branches are checked top to bottom and the first match wins.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?
                ): Boolean {
                    LogUtils.e("url->$url")
                    if (url == null) return true
                    if (url.startsWith("http://app-link/backclick")) {
                        dismiss()
                    } else if (url.startsWith("http://app-link/userlogin")) {
                        RouteUtil.forwardLogin(actContext)
                    } else if (url.startsWith("http://app-link/userrecord")) {
                        RouteUtil.forwardApplyForBusinessActivity(
                            actContext, "1"
                        )
                    } else if (url.startsWith("http://app-link/myassets")) {
                        RouteUtil.forwardMyAssets(actContext)
                    } else if (url.startsWith("http://app-link/tel?phone")) {
                        RouteUtil.callPhone(
                            actContext,
                            url.substring(url.indexOf("=") + 1)
                        )
                    } else if (url.contains("redirectPayPlatform/initialRedirect")) {
                        val uri: Uri = Uri.parse(url)
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            uri
                        )
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        // Clearing component and selector leaves the intent to be resolved only by
                        // its data and the BROWSABLE category.
                        intent.component = null
                        intent.selector = null
                        startActivity(intent)
                    } else if (url.contains(
                            "http://app-link/paypassword"
                        )
                    ) {
                        RouteUtil.forwardForgetPayPassword(actContext)
                    } else {
                        view?.loadUrl(url)
                    }
                    return true
                }
            }

        // The two openFileChooser methods override nothing; older WebView versions look them up by
        // name, while onShowFileChooser is the API override.
        requireView().findViewById<WebView>(R.id.web_chat).webChromeClient = object : WebChromeClient(){
            fun openFileChooser(valueCallback: ValueCallback<Uri>) {
                LogUtils.e("选择文件openFileChooser")
                mUploadMessage = valueCallback
                RouteUtil.startSelectPicture(
                    actContext, 1, 13
                )
            }

            fun openFileChooser(
                valueCallback: ValueCallback<Uri>,
                acceptType: String?
            ) {
                LogUtils.e("选择文件openFileChooser-")
                mUploadMessage = valueCallback
                RouteUtil.startSelectPicture(
                    actContext, 1, 13
                )
            }


            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                LogUtils.e("选择文件openFileChooser---")
                mUploadCallbackAboveL = filePathCallback
                RouteUtil.startSelectPicture(
                    actContext, 10, 13
                )
                // Returning true tells the WebView that the app will deliver the result through
                // filePathCallback later.
                return true
            }
        }
    }
}
