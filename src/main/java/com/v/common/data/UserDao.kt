/*
 * Keeps login and settings state in memory and mirrors it to the default MMKV store. Each property
 * reads its stored value once, when the object is first used, falling back to an empty string or
 * false, so MMKV must be initialized before that point; later reads come from memory only.
 * Assignments pass through an observable delegate that writes to MMKV only when the value changes.
 */
package com.v.common.data

import com.tencent.mmkv.MMKV
import kotlin.properties.Delegates

object UserDao {


    private const val userInfoExtra = "userInfoExtra"
    /**
     * The JvmName pair makes JVM callers use userInfoStr() and userInfoStr(value), freeing the
     * names getUserInfoStr and setUserInfoStr for the explicit functions below, which would
     * otherwise clash with the generated accessors.
     */
    @get:JvmName("userInfoStr") @set:JvmName("userInfoStr")
    var userInfoStr: String? by Delegates.observable(
        MMKV.defaultMMKV().decodeString(userInfoExtra, ""),
        { _, oldValue, newValue ->
            if (oldValue != newValue) {
                // Skipping equal values avoids a store write; assigning the same value twice, for
                // example, writes only once.
                MMKV.defaultMMKV().encode(userInfoExtra, newValue)
            }
        }
    )

    private const val userTokenExtra = "userTokenExtra"
    @get:JvmName("userToken") @set:JvmName("userToken")
    var userToken: String by Delegates.observable(
        MMKV.defaultMMKV().decodeString(userTokenExtra, ""),
        { _, oldValue, newValue ->
            if (oldValue != newValue) {
                MMKV.defaultMMKV().encode(userTokenExtra, newValue)
            }
        }
    )

    /**
     * 是否显示引导
     */
    private const val isGuide = "isGuide"
    var isShowGuide: Boolean by Delegates.observable(
        MMKV.defaultMMKV().decodeBool(isGuide, false),
        { _, oldValue, newValue ->
            if (oldValue != newValue) {
                MMKV.defaultMMKV().encode(isGuide, newValue)
            }
        }
    )


    /**
     * 用户隐私协议
     */
    private const val isAgreeExtra = "isAgreeExtra"
    @get:JvmName("isAgreeValue") @set:JvmName("isAgreeValue")
    var isAgree: Boolean by Delegates.observable(
        MMKV.defaultMMKV().decodeBool(isAgreeExtra, false),
        { _, oldValue, newValue ->
            if (oldValue != newValue) {
                MMKV.defaultMMKV().encode(isAgreeExtra, newValue)
            }
        }
    )

    /**
     * 用户协议
     */
    private const val isUserAgreemententExtra = "isUserAgreementExtra"
    @get:JvmName("isUserAgreementValue") @set:JvmName("isUserAgreementValue")
    var isUserAgreement: Boolean by Delegates.observable(
        MMKV.defaultMMKV().decodeBool(isUserAgreemententExtra, false),
        { _, oldValue, newValue ->
            if (oldValue != newValue) {
                MMKV.defaultMMKV().encode(isUserAgreemententExtra, newValue)
            }
        }
    )

    /**
     * shopUrl
     */
    private const val shopUrlExtra = "shopUrlExtra"
    @get:JvmName("shopUrl") @set:JvmName("shopUrl")
    var shopUrl: String by Delegates.observable(
        MMKV.defaultMMKV().decodeString(shopUrlExtra, ""),
        { _, oldValue, newValue ->
            if (oldValue != newValue) {
                MMKV.defaultMMKV().encode(shopUrlExtra, newValue)
            }
        }
    )

    // Accessors in the call form most callers use; they read and write the properties above.
    fun getUserInfoStr() = userInfoStr
    fun setUserInfoStr(value: String?) { userInfoStr = value }
    fun getUserToken() = userToken
    fun setUserToken(value: String) { userToken = value }
    /**
     * Inside the body, isAgree without parentheses names the property, so this returns the stored
     * flag rather than calling itself.
     */
    fun isAgree() = isAgree
    fun setAgree(value: Boolean) { isAgree = value }
    fun isUserAgreement() = isUserAgreement
    fun setUserAgreement(value: Boolean) { isUserAgreement = value }
    fun getShopUrl() = shopUrl
    fun setShopUrl(value: String) { shopUrl = value }
}
