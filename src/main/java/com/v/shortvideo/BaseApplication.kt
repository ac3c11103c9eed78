/*
 * Sets up process-wide services in a fixed order: MMKV storage, the base application, a static
 * reference to this object, the utility library, then ARouter with its route tables. The companion
 * exposes that reference two ways: getInstance throws when onCreate has not run yet, and
 * instanceOrNull returns null instead.
 */
package com.v.shortvideo

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$app`
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.v.common.CommonApplication
import com.v.common.util.RouteUtil.PATH_OTHER_USER_INFO
import com.v.shortvideo.ui.mine.OtherUserInfoActivity

/**
 * The app's Application. MMKV comes first, because UserDao reads it on first touch.
 */
open class BaseApplication : CommonApplication() {

    companion object {
        /**
         * Set only in onCreate, so it stays null until the application has been created.
         */
        private var app: BaseApplication? = null

        @JvmStatic
        fun getInstance(): BaseApplication = app!!

        /**
         * From Java this is instanceOrNull(), for code that may run before onCreate and must not
         * throw.
         */
        val instance: BaseApplication?
            @JvmName("instanceOrNull") get() = app
    }

    override fun onCreate() {
        MMKV.initialize(this)
        // The parent's setup runs only after MMKV is ready.
        super.onCreate()
        app = this
        Utils.init(this)
        ARouter.init(this)
        // Registers the generated route table of the "app" group, so its paths resolve without
        // waiting for ARouter's lazy group loading.
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$app`())
        // RouteUtil.forwardUserInfoActivity opens this path, which the checked-in group lacks.
        ARouter.getInstance().addRouteGroup {
            // Group "app" matches the table added above, and null declares no typed parameters for
            // this route.
            it[PATH_OTHER_USER_INFO] = RouteMeta.build(RouteType.ACTIVITY, OtherUserInfoActivity::class.java,
                PATH_OTHER_USER_INFO, "app", null, -1, Int.MIN_VALUE)
        }
    }
}
