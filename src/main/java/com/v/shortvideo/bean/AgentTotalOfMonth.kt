/*
 * Four nullable strings, each defaulting to null, so construction needs no arguments.
 */
package com.v.shortvideo.bean

data class AgentTotalOfMonth(
    var dayStr: String? = null,
    var diamond: String? = null,
    var integral: String? = null,
    var timeInfo: String? = null
)
