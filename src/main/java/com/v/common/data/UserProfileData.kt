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

/**
 * Lazily filled caches; each getter reads UserDao only while its field is null, then serves the
 * cached object.
 */
object UserProfileData {
    private var userInfo: UserInfo? = null

    private var shopUrlBean: ShopUrlBean? = null

    /**
     * 判断用户是否登录
     *
     * @param succeed 已登录时执行
     * @param failed 未登录时执行，默认跳转登录
     */
    fun Context.judgeUserIsLogged(
        succeed: () -> Unit,
        failed: (() -> Unit)? = {
            RouteUtil.forwardLogin(this)
        }
    ) {
        // With failed set to null, a logged-out user gets no action at all.
        if (!isLogin()) {
            failed?.invoke()
            return
        }
        succeed()
    }

    fun getUserInfo(): UserInfo? {
        if (userInfo == null) {
            // An empty stored string gives a blank UserInfo instead of null.
            if (TextUtils.isEmpty(UserDao.getUserInfoStr())) {
                userInfo = UserInfo()
            } else {
                userInfo = GsonUtils.fromJson(
                    UserDao.getUserInfoStr(),
                    UserInfo::class.java
                )
            }
        }
        return userInfo
    }

    fun setUserInfo(userInfo: UserInfo) {
        this.userInfo = userInfo
        LogUtils.e("获取用户信息的userid--》"+userInfo.id)
        UserDao.setUserInfoStr(GsonUtils.toJson(userInfo))
    }

    /**
     * Login state depends only on the stored token, never on cached user info.
     */
    fun isLogin(): Boolean {
        return !TextUtils.isEmpty(UserDao.getUserToken())
    }

    fun login(userToken: String) {
        UserDao.setUserToken(userToken)
        UserDao.setUserAgreement(true)
        // 这个是用户状态，
        EventBus.getDefault().post(UserStateChangedEvent(UserState.Online))
    }

    fun logout() {
        // An empty token counts as logged out in isLogin.
        UserDao.setUserToken("")
        UserDao.setUserInfoStr(null)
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
        // Runs after logout's route to the main page, so the login page opens last.
        RouteUtil.forwardLogin(ActivityUtils.getTopActivity())
    }

    /**
     * Reads the field without loading, so a null id matches before anything is cached.
     */
    fun isUserSelf(id: String?) = userInfo?.id == id

    fun getShopUrlInfo(): ShopUrlBean? {
        if (shopUrlBean == null) {
            // Unlike getUserInfo, this stays null when nothing is stored.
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

}
