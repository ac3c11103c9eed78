/*
 * Mutable holder of login credentials and profile fields, each starting as zero or null.
 */
package com.tencent.live.liveroom.roomutil.commondef

/**
 * 直播间登录信息
 */
class LoginInfo {
    var sdkAppID: Int = 0
    var userID: String? = null
    var userSig: String? = null
    var userName: String? = null
    var userAvatar: String? = null
}
