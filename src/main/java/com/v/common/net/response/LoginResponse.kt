package com.v.common.net.response

/**
 * 登陆接口返回实体类
 */
data class LoginResponse(
    var token: String? = null
)
