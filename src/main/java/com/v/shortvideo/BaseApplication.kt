package com.v.shortvideo

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$app`
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.v.common.CommonApplication

/**
 * The app's Application. MMKV comes first, because UserDao reads it on first touch.
 */
class BaseApplication : CommonApplication() {

    companion object {
        private var app: BaseApplication? = null

        @JvmStatic
        fun getInstance(): BaseApplication = app!!

        val instance: BaseApplication?
            @JvmName("instanceOrNull") get() = app
    }

    override fun onCreate() {
        MMKV.initialize(this)
        super.onCreate()
        app = this
        Utils.init(this)
        ARouter.init(this)
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$app`())
    }
}
