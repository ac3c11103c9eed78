/*
 * Keeps the signed-in user's profile and shop URL info in memory, backed by JSON strings in
 * UserDao, and treats the user as logged in whenever the stored token is non-empty. Getters parse
 * the stored JSON on first use and cache it, and setters update both the cache and storage. login
 * stores the token and posts an Online event. logout clears the token, the stored profile and its
 * cache, posts Offline and routes to the main screen.
 */
package com.v.common.data

import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.v.common.data.bean.ShopUrlBean
import com.v.common.data.bean.UserInfo
import com.v.common.data.event.UserState
import com.v.common.data.event.UserStateChangedEvent
import com.v.common.util.RouteUtil
import com.v.common.util.showCenterToast
import org.greenrobot.eventbus.EventBus

object UserProfileData {
    /**
     * Filled lazily by getUserInfo; only setUserInfo and logout replace it.
     */
    private var mUserInfo: UserInfo? = null

    /**
     * logout never clears this cache, so shop info outlives a logout.
     */
    private var shopUrlBean: ShopUrlBean? = null

    /**
     * Callers pass succeed as a trailing lambda, which Kotlin would bind to failed below.
     */
    fun judgeUserIsLogged(context: Context, succeed: () -> Unit) {
        judgeUserIsLogged(context, succeed, { RouteUtil.forwardLogin(context) })
    }

    /**
     * 判断用户是否登录
     *
     * @param succeed 已登录时执行
     * @param failed 未登录时执行，默认跳转登录
     */
    fun judgeUserIsLogged(
        context: Context,
        succeed: () -> Unit,
        failed: (() -> Unit)? = {
            RouteUtil.forwardLogin(context)
        }
    ) {
        // If failed is passed as null, a logged-out call does nothing at all.
        if (!isLogin()) {
            failed?.invoke()
            return
        }
        succeed()
    }

    fun getUserInfo(): UserInfo? {
        if (mUserInfo == null) {
            if (TextUtils.isEmpty(UserDao.getUserInfoStr())) {
                // This branch returns an empty UserInfo rather than null, and it stays cached
                // until setUserInfo or logout replaces it.
                mUserInfo = UserInfo()
            } else {
                mUserInfo = GsonUtils.fromJson(
                    UserDao.getUserInfoStr(),
                    UserInfo::class.java
                )
            }
        }
        return mUserInfo
    }

    fun setUserInfo(userInfo: UserInfo) {
        this.mUserInfo = userInfo
        LogUtils.e("获取用户信息的userid--》"+userInfo.id)
        UserDao.setUserInfoStr(GsonUtils.toJson(userInfo))
    }

    fun isLogin(): Boolean {
        // Login state rests on the token alone, whether or not a profile has been stored.
        return !TextUtils.isEmpty(UserDao.getUserToken())
    }

    fun login(userToken: String) {
        UserDao.setUserToken(userToken)
        UserDao.setUserAgreement(true)
        // 这个是用户状态，
        EventBus.getDefault().post(UserStateChangedEvent(UserState.Online))
    }

    fun logout() {
        UserDao.setUserToken("")
        UserDao.setUserInfoStr(null)
        // Resetting the cache makes the next getUserInfo reread the now-cleared storage.
        mUserInfo = null
        EventBus.getDefault().post(UserStateChangedEvent(UserState.Offline))
        // 切换到主页，
        RouteUtil.forwardMain(ActivityUtils.getTopActivity(), 0)
    }

    /**
     * 提示异常信息，退出登录并跳转到登录页
     */
    fun logoutByException(content: String) {
        content.showCenterToast()
        logout()
        // This runs after logout has already routed to the main screen, so the login screen opens
        // on top of it.
        RouteUtil.forwardLogin(ActivityUtils.getTopActivity())
    }

    fun isUserSelf(id: String?) = getUserInfo()?.id == id

    fun getShopUrlInfo(): ShopUrlBean? {
        if (shopUrlBean == null) {
            // With nothing stored, the cache stays null, so each call checks storage again until
            // setShopUrlInfo runs.
            if (!TextUtils.isEmpty(UserDao.getShopUrl())) {
                shopUrlBean = GsonUtils.fromJson(
                    UserDao.getShopUrl(),
                    ShopUrlBean::class.java
                )
            }
        }
        return shopUrlBean
    }

    fun setShopUrlInfo(shopUrlBean: ShopUrlBean) {
        this.shopUrlBean = shopUrlBean
        UserDao.setShopUrl(GsonUtils.toJson(shopUrlBean))
    }

    // Property forms of the accessors above, for callers that use them.
    var userInfo: UserInfo?
        @JvmName("userInfo") get() = getUserInfo()
        @JvmName("userInfo") set(value) {
            // Assigning null is ignored; it does not clear the profile.
            value?.let { setUserInfo(it) }
        }

    val shopUrlInfo: ShopUrlBean?
        @JvmName("shopUrlInfo") get() = getShopUrlInfo()

    val isLogin: Boolean
        /**
         * The JvmName values keep these property getters from clashing on the JVM with the
         * getUserInfo, getShopUrlInfo and isLogin methods above.
         */
        @JvmName("isLoginValue") get() = isLogin()
}
