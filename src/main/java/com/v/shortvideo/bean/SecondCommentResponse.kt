/*
 * Holds SecondLevelBean items and a string total; list defaults empty, not null.
 */
package com.v.shortvideo.bean

data class SecondCommentResponse(var list: List<SecondLevelBean>? = ArrayList(), var total: String? = null)
