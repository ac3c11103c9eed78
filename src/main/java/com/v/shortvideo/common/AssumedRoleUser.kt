/*
 * Holds the two nullable role identifiers nested in OssBean; both default to null.
 */
package com.v.shortvideo.common

data class AssumedRoleUser(
    val arn: String? = null,
    val assumedRoleId: String? = null
)
