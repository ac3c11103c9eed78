/*
 * Opens the app's screens and runs two permission-gated system tasks. Most methods build an
 * ARouter request for one of the path constants below, attach extras under fixed keys, and
 * navigate. Web pages go through Router.forward with a Bundle, and phone numbers go to the dialer.
 * Picture picking and location each start with an RxPermissions request. The picker or the
 * location request runs only once the permissions are granted, and a toast is shown otherwise. A
 * location fix is handed to the caller's lambda on the main looper, and the listener then
 * unregisters itself.
 */
package com.v.common.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper

import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.launcher.ARouter
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationRequest
import com.v.common.CommonApplication
import com.v.common.R
import com.v.common.data.Constants
import com.v.common.data.UserProfileData
import com.v.common.ui.WebViewActivity
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

object RouteUtil {

    /**
     * Each constant is an ARouter path, so navigation reaches a screen only if it is registered
     * under exactly the same string. The first segment is the ARouter group, which is "/main" for
     * PATH_COIN and "/app" for the rest.
     */
    const val PATH_MAIN = "/app/MainActivity"
    const val PATH_LOGIN_INVALID = "/app/LoginActivity"
    const val PATH_MY_ASSETS = "/app/MyAssetsActivity"
    const val PATH_UPDATE_PASSWORD = "/app/ForgetPayPasswordActivity"

    const val PATH_APPLY_FOR_BUSINESS = "/app/ApplyForBusinessActivity"
    const val PATH_REPORT = "/app/ReportActivity"
    const val PATH_RECHARGE = "/app/RechargeActivity"
    const val PATH_COIN = "/main/MyCoinActivity"
    const val PATH_OTHER_USER_INFO = "/app/OtherUserInfoActivity"


    /**
     * 主页
     */
    fun forwardMain(context: Context?, index: Int) {
        // The SHOW_INDEX int tells the main screen which index to show, and
        // forwardUserInfoActivity passes 3. navigation() is called without a context, so the
        // context parameter takes no part in the call.
        ARouter.getInstance()
            .build(PATH_MAIN)
            .withInt("SHOW_INDEX", index)
            .navigation()
    }

    /**
     * 打开登录页面
     */
    fun forwardLogin(context: Context?) {
        ARouter.getInstance()
            .build(PATH_LOGIN_INVALID)
            .navigation()
    }
    /**
     * 我的资产
     */
    fun forwardMyAssets(context: Context?) {
        ARouter.getInstance()
            .build(PATH_MY_ASSETS)
            .navigation()
    }

    /**
     * 修改密码
     */
    fun forwardForgetPayPassword(context: Context?) {
        ARouter.getInstance()
            .build(PATH_UPDATE_PASSWORD)
            .navigation()
    }

    /**
     * The type string travels under the "home_type" key.
     */
    fun forwardApplyForBusinessActivity(context: Context?, type: String) {
        ARouter.getInstance()
            .build(PATH_APPLY_FOR_BUSINESS)
            .withString("home_type", type)
            .navigation()
    }

    /**
     * This screen reads the reported user's id under "user_id", the same key that the other-user
     * page uses.
     */
    fun forwardReportActivity(userId: String) {
        ARouter.getInstance()
            .build(PATH_REPORT)
            .withString("user_id", userId)
            .navigation()
    }

    /**
     * The recharge type is sent as an int under "rechargeType", with no default applied here.
     */
    fun forwardRechargeActivity(rechargeType: Int) {
        ARouter.getInstance()
            .build(PATH_RECHARGE)
            .withInt("rechargeType", rechargeType)
            .navigation()
    }
    /**
     * 我的乐享币
     */
    fun forwardMyCoin(context: Context?) {
        ARouter.getInstance()
            .build(PATH_COIN)
            .navigation()
    }

    /**
     * When tuid is the signed-in user, this opens the main screen at index 3 instead of the
     * other-user page. Any other id opens the other-user page.
     */
    fun forwardUserInfoActivity(tuid: String?) {
        if (UserProfileData.isUserSelf(tuid)){
            forwardMain(null, 3)
        }else{
            ARouter.getInstance()
                .build(PATH_OTHER_USER_INFO)
                .withString("user_id", tuid)
                .navigation()
        }
    }

    fun startWebActivity(activity: Activity?, url: String, title: String? = null) {
        // With the default title, putString stores a null under "extra_title", and the URL always
        // goes under "extra_url".
        val bundle = Bundle()
        bundle.putString("extra_title", title)
        bundle.putString("extra_url", url)
        // The remaining arguments are left at their defaults, so the current page stays open and
        // no request code is used.
        Router.forward(activity, WebViewActivity::class.java, false, bundle)
    }

    fun callPhone(activity: Activity, phoneNum: String) {
        // ACTION_DIAL only opens the dialer with the number filled in. It places no call, so it
        // needs no call permission.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phoneNum")
        activity.startActivity(intent)
    }

    // requestCode -1 falls back to Constants.REQ_CODE_CHOOSE_PIC
    fun startSelectPicture(activity: FragmentActivity, max: Int, requestCode: Int = -1) {
        // RxPermissions emits a single Boolean here, which is true only when every listed
        // permission is granted.
        RxPermissions(activity)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .subscribe({
                if (it) {
                    // Matisse shows only images and numbers each pick up to max. It also offers a
                    // camera tile whose captured files use CaptureStrategy with public storage and
                    // the "PhotoPicker" authority.
                    Matisse.from(activity)
                        .choose(MimeType.ofImage())
                        .theme(R.style.Matisse_Dracula)
                        .countable(true)
                        .maxSelectable(max)
                        .showSingleMediaType(true)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .capture(true)
                        .captureStrategy(
                            CaptureStrategy(
                                true,
                                "PhotoPicker"
                            )
                        )
                        .imageEngine(MyGlideEngine())
                        .forResult(if (requestCode == -1) Constants.REQ_CODE_CHOOSE_PIC else requestCode)
                } else {
                    "请打开存储和相机权限~".showCenterToast()
                }
            }, {
                // An error from the permission stream is only printed, and the caller gets no
                // callback or toast.
                it.printStackTrace()
            })
    }

    fun startLocation(activity: FragmentActivity, succeed : (TencentLocation) -> Unit) {
        // Both branches below use this one request object, and only the permission list differs
        // between them.
        val request: TencentLocationRequest = TencentLocationRequest.create()
            .setRequestLevel(4)
        // Below Android Q (API 29), ACCESS_BACKGROUND_LOCATION does not exist, and from R on the
        // system ignores a request that asks for it together with the foreground ones, so only
        // coarse and fine are requested. On Q the background permission must also be granted, or
        // the toast is shown.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
            RxPermissions(activity)
                .request(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                .subscribe({
                    if (it) {
                        // If the application instance or its mLocationManager is null, nothing is
                        // requested and succeed is never called. Updates are delivered on the main
                        // looper, so succeed runs on the UI thread.
                        CommonApplication.getInstance()?.mLocationManager?.requestLocationUpdates(
                            request,
                            object : TencentLocationListener {
                                // The error and reason values are not read. The location is handed
                                // to succeed, and then this listener removes itself, so each
                                // startLocation call yields at most one callback.
                                override fun onLocationChanged(
                                    location: TencentLocation,
                                    error: Int,
                                    reason: String
                                ) {
                                    LogUtils.e("定位信息：$location")
                                    succeed.invoke(location)
                                    CommonApplication.getInstance()?.mLocationManager?.removeUpdates(this)
                                }

                                // Status updates are ignored.
                                override fun onStatusUpdate(
                                    name: String?,
                                    status: Int,
                                    desc: String?
                                ) {

                                }

                            }, Looper.getMainLooper()
                        )
                    } else {
                        "请打开位置权限~".showCenterToast()
                    }
                }, {
                    // As with the picker, a permission-stream error is only printed.
                    it.printStackTrace()
                })
        } else {
            // On Q the request adds background location, so the whole set must be granted before
            // any fix is requested.
            RxPermissions(activity)
                .request(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                )
                .subscribe({
                    if (it) {
                        // Same one-shot request as the other branch, with the same main-looper
                        // delivery.
                        CommonApplication.getInstance()?.mLocationManager?.requestLocationUpdates(
                            request,
                            object : TencentLocationListener {
                                override fun onLocationChanged(
                                    location: TencentLocation,
                                    error: Int,
                                    reason: String
                                ) {
                                    LogUtils.e("定位信息：$location")
                                    succeed.invoke(location)
                                    CommonApplication.getInstance()?.mLocationManager?.removeUpdates(this)
                                }

                                override fun onStatusUpdate(
                                    name: String?,
                                    status: Int,
                                    desc: String?
                                ) {

                                }

                            }, Looper.getMainLooper()
                        )
                    } else {
                        "请打开位置权限~~".showCenterToast()
                    }
                }, {
                    it.printStackTrace()
                })
        }
    }
}
