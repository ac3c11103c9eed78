package com.v.shortvideo.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import com.tencent.smtt.export.external.TbsCoreSettings
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.v.common.data.Constants
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.data.event.UserState
import com.v.common.data.event.UserStateChangedEvent
import com.v.common.ui.fragment.BaseFragment
import com.v.common.util.LogUtils
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.shortvideo.R
import com.v.shortvideo.utils.route.RouterUtil
import com.zhihu.matisse.Matisse
import org.greenrobot.eventbus.Subscribe

class WebFragment : BaseFragment() {
    companion object {
        const val TYPE_MALL = 1

        const val TYPE_CART = 2

        /**
         * Stores the type under "home_type", which mType reads lazily; mType is null when no
         * arguments are set.
         */
        fun newInstance(type: Int): WebFragment {
            val fragment = WebFragment()
            val bundle = Bundle()
            bundle.putInt("home_type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mUrl: String? = null
    private val mType by lazy { arguments?.getInt("home_type") }

    override fun getLayoutId(): Int = R.layout.fragment_web

    override fun init() {
        val map: HashMap<String, Any> = hashMapOf<String, Any>()
        // These TBS settings are applied before the first loadUrl call in this method.
        map.put(TbsCoreSettings.TBS_SETTINGS_USE_SPEEDY_CLASSLOADER, true)
        map.put(TbsCoreSettings.TBS_SETTINGS_USE_DEXLOADER_SERVICE, true)
        QbSdk.initTbsSettings(map)
        // Pads the WebView's top by the status bar height so page content starts below it;
        // mActivity!! throws if the host activity is null.
        requireView().findViewById<WebView>(R.id.web).setPadding(0, StatusBarUtil.getStatusBarHeight(mActivity!!), 0, 0)
        loadUrl()

        val webSettings = requireView().findViewById<WebView>(R.id.web).settings;
        webSettings.domStorageEnabled = true
        webSettings.defaultTextEncodingName = "UTF-8";//设置默认为utf-8
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowFileAccess = false
        webSettings.domStorageEnabled = true

        requireView().findViewById<WebView>(R.id.web).webViewClient = object : WebViewClient() {
            // Every branch returns true, so the WebView never navigates on its own. Plain
            // http/https links are loaded again through view.loadUrl, and any other scheme that
            // matches no app-link prefix is dropped. A null URL or the backclick link is swallowed
            // with no action.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                //  这个函数是系统用来判断是否需要劫持URL的
                if (url == null || url.startsWith("http://app-link/backclick")){

                }else if (url.startsWith("http://app-link/userlogin")){
                    //登陆
                    RouterUtil.startLoginActivity(mActivity)
                }else if (url.startsWith("http://app-link/userrecord")){
                    RouterUtil.startApplyBusinessActivity(mActivity, "1")
                }else if (url.startsWith("http://app-link/myassets")){
                    RouterUtil.startMyAssetsActivity(mActivity)
                }else if (url.startsWith("http://app-link/tel?phone")){
                    RouteUtil.callPhone(mActivity,url.substring(url.indexOf("=") + 1))
                }else if (url.contains("redirectPayPlatform/initialRedirect")) {
                    // The payment redirect page is handed to whatever app handles ACTION_VIEW for
                    // that URI instead of being shown here.
                    var uri = Uri.parse(url)
                    var intent = Intent(Intent.ACTION_VIEW,uri)
                    startActivity(intent)
                }
                else if (url.contains("http://app-link/paypassword")) {
                    RouterUtil.startForgetPayPasswordActivity(mActivity)
                }
                else {
                    if (view != null && isWebUrl(url)) {
                        view.loadUrl(url)
                    }
                }
                return true
            }
        }
        requireView().findViewById<WebView>(R.id.web).webChromeClient = object : WebChromeClient() {
            // This and the two-argument form store a single-Uri callback and ask the picker for 1
            // image. onActivityResult answers it in its pre-Lollipop branch.
            fun openFileChooser(valueCallback: ValueCallback<Uri>) {
                LogUtils.e("选择文件openFileChooser")
                mUploadMessage = valueCallback
                RouteUtil.startSelectPicture(context as FragmentActivity,1,Constants.REQ_CODE_FRAGMENT_CHOOSE_PIC)
            }

            fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String?) {
                LogUtils.e("选择文件openFileChooser-")
                mUploadMessage = valueCallback
                RouteUtil.startSelectPicture(context as FragmentActivity,1,Constants.REQ_CODE_FRAGMENT_CHOOSE_PIC)
            }

            // Stores the array callback and lets the picker return up to 10 images. Returning true
            // tells the WebView that the callback will be answered later.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                LogUtils.e("选择文件openFileChooser---")
                mUploadCallbackAboveL = filePathCallback
                // Constants.REQ_CODE_FRAGMENT_CHOOSE_PIC must match the check in onActivityResult,
                // or the stored callback is never answered.
                RouteUtil.startSelectPicture(context as FragmentActivity,10,Constants.REQ_CODE_FRAGMENT_CHOOSE_PIC)
                return true
            }
        }

        // While the page has history, back goes back one page. It acts only on ACTION_DOWN but
        // consumes the up event too. With no history it returns false, so the host handles back.
        requireView().findViewById<WebView>(R.id.web).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (requireView().findViewById<WebView>(R.id.web).canGoBack()) {
                    if (event != null && event?.action == KeyEvent.ACTION_DOWN) {
                        requireView().findViewById<WebView>(R.id.web).goBack();
                        Log.i("test", "返回")
                    }
                    return@setOnKeyListener true
                }
            }
            false
        }

    }

    private fun isWebUrl(url: String): Boolean {
        val scheme = Uri.parse(url).scheme?.lowercase()
        return scheme == "http" || scheme == "https"
    }

    private var mUploadMessage: ValueCallback<Uri>? = null
    var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * On Lollipop and later, the whole Matisse result list goes to the array callback. Below
     * Lollipop, only its first Uri goes to the single callback. Each callback is cleared after it
     * is answered so it is not answered twice.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.REQ_CODE_FRAGMENT_CHOOSE_PIC) {
                var mSelectedUri = Matisse.obtainResult(data)
                LogUtils.e("选择的图片地址：${mSelectedUri}")

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (null == mUploadCallbackAboveL || null == mSelectedUri) {

                    } else {
                        mUploadCallbackAboveL!!.onReceiveValue(mSelectedUri.toTypedArray())
                        mUploadCallbackAboveL = null
                    }
                } else {
                    if (null == mUploadMessage || null == mSelectedUri) {

                    } else {
                        mUploadMessage!!.onReceiveValue(mSelectedUri!![0])
                        mUploadMessage = null
                    }
                }
            }
        }
        // Runs whatever the resultCode is. After a success both fields are already null, so this
        // does nothing. After a cancel or a null result it answers the pending callback with null,
        // so the page's chooser does not stay open.
        if (requestCode == Constants.REQ_CODE_FRAGMENT_CHOOSE_PIC) {
            mUploadCallbackAboveL?.onReceiveValue(null)
            mUploadCallbackAboveL = null
            mUploadMessage?.onReceiveValue(null)
            mUploadMessage = null
        }
    }

    private fun loadUrl() {
        // With no shop URL info mUrl stays null and no page is loaded.
        mUrl = UserProfileData.shopUrlInfo?.shopH5Url
        if (UserProfileData.isLogin && mUrl != null){
            mUrl +="?_t=${UserDao.userToken}"
        }
        mUrl?.let { requireView().findViewById<WebView>(R.id.web).loadUrl(it) }
        // 日志中不输出用户令牌
        LogUtils.e("murl--" + mUrl?.substringBefore("?_t="))
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Login and logout both reload, so the token suffix is added or removed to match the new
     * state.
     */
    @Subscribe
    fun onReceivedUserStateChangedEvent(event: UserStateChangedEvent) {
        when (event.state) {
            UserState.Offline, UserState.Online -> {
                loadUrl()
            }
            else -> {}
        }
    }

    override fun onDestroyView() {
        // Destroys the WebView while the fragment's view can still be reached through view.
        view?.findViewById<WebView>(R.id.web)?.destroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != view?.findViewById<WebView>(R.id.web)){
            view?.findViewById<WebView>(R.id.web)?.destroy()
        }
    }
}
