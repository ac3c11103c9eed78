/*
 * Bundles role user, STS credentials and request ID; each field may be null.
 */
package com.v.shortvideo.common

data class OssBean(
    val assumedRoleUser: AssumedRoleUser? = null,
    val credentials: Credentials? = null,
    val requestId: String? = null
)
