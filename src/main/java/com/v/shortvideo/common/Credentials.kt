package com.v.shortvideo.common

/**
 * 阿里云 OSS STS 返回对象
 */
data class Credentials(
    val accessKeyId: String? = null,
    val securityToken: String? = null,
    val accessKeySecret: String? = null,
    val expiration: String? = null // 过期时间
)
