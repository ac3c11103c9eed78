/*
 * Holds one user's profile; only isEach can be reassigned, the other fields are read-only.
 */
package com.v.shortvideo.bean

data class FollowBean(
        val sex: String? = null,
        val headUrl: String? = null,
        val name: String? = null,
        var isEach: String? = null,
        val id: String? = null,
        val introduction: String? = null
)
