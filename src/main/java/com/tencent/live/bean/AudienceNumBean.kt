/*
 * Carries an online count as a nullable string, not a number.
 */
package com.tencent.live.bean

data class AudienceNumBean(
    val onlineNum: String?=null,
)
