/*
 * Application subclass that keeps a static reference to itself and sets up third-party services
 * when the process starts. When the companion is initialized, its init block installs the default
 * pull-to-refresh header and footer factories. onCreate then stores the instance and sets up
 * Tencent location, WeChat registration and Bugly crash reporting, in that order. The location
 * manager and WeChat API fields are public and nullable, and stay null until onCreate has run.
 */
package com.v.common

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.v.common.data.Constants.Companion.BUGLY_APPID
import com.v.common.data.Constants.Companion.WECHAT_APP_ID

open class CommonApplication : Application() {

    companion object {
        /**
         * Set only in onCreate, so both accessors return null until the application object has
         * been created.
         */
        private var commonApp: CommonApplication? = null

        val instance: CommonApplication?
            @JvmName("instanceOrNull") get() = commonApp

        fun getInstance(): CommonApplication? = commonApp

        //设置全局的Header构建器
        init {
            // Each lambda ignores the layout argument and builds a new header or footer for the
            // given context.
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                MaterialHeader(
                    context
                )
            }
            //设置全局的Footer构建器
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
                ClassicsFooter(
                    context
                )
            }
        }

    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the init calls, so anything they trigger can already reach the instance
        // through getInstance.
        commonApp = this

        initLocation()
        regToWx()
        initBugly()
    }


    private fun initLocation() {
        mLocationManager = TencentLocationManager.getInstance(this);
        // GCJ-02 is the coordinate system used by maps in mainland China, so reported positions
        // line up with those maps.
        mLocationManager?.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02)
    }

    private fun initBugly() {
        // The third argument false turns off Bugly's debug mode.
        CrashReport.initCrashReport(applicationContext, BUGLY_APPID, false);

    }

    //地理位置管理类
    var mLocationManager: TencentLocationManager? = null

    //微信开放平台注册appid
    private fun regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true)
        //将应用的appId注册到微信
        api?.registerApp(WECHAT_APP_ID)
        //建议动态监听微信启动广播进行注册到微信
        registerReceiver(object : BroadcastReceiver() {
            // Registers the app id again each time WeChat sends the refresh broadcast.
            override fun onReceive(context: Context?, intent: Intent?) {

                //将该该应用的appId注册到微信
                api?.registerApp(com.v.common.data.Constants.WECHAT_APP_ID)
            }
        }, IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP))

    }

    var api: IWXAPI? = null


}
