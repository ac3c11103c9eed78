package com.v.shortvideo

import com.alibaba.android.arouter.launcher.ARouter
import stubserver.StubServer

/**
 * The host's part under Robolectric, before the app's own start: the stand-in server on 127.0.0.1 (its
 * address goes to the app through the app.baseUrl and app.uploadUrl settings), and ARouter's route cache,
 * which a device fills by scanning the dex files.
 */
class HostApplication : BaseApplication() {
    override fun onCreate() {
        // Each Robolectric sandbox (one per graphics mode) has its own server: this app goes to its sandbox's one.
        StubServer.get().baseUrl().let { System.setProperty("app.baseUrl", it); System.setProperty("app.uploadUrl", it.removeSuffix("/")) }
        val info = packageManager.getPackageInfo(packageName, 0)
        getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
            .putStringSet("ROUTER_MAP", setOf(
                "com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$arouterapi",
                "com.alibaba.android.arouter.routes.ARouter\$\$Providers\$\$arouterapi"))
            .putString("LAST_VERSION_NAME", info.versionName)
            .putInt("LAST_VERSION_CODE", info.versionCode)
            .commit()
        // A device starts one application per process; here each test starts a new one in the same JVM.
        for (cls in listOf(ARouter::class.java, Class.forName("com.alibaba.android.arouter.launcher._ARouter"))) {
            cls.getDeclaredField("hasInit").apply { isAccessible = true }.setBoolean(null, false)
        }
        super.onCreate()
    }
}
