/*
 * Data class carrying a uid and an isFollow flag defaulting to 0.
 */
package com.v.common.data.event

data class ConcernMessageEvent (
    var uid:  String?,
    var isFollow: Int? = 0)
