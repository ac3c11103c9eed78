/*
 * Bundles a nullable daily summary, a mutable list and a total string.
 */
package com.v.shortvideo.bean

data class AgentResponse(
    var agentDay: AgentTotalOfMonth? = null,
    var list: MutableList<AgentBean>? = null,
    var total: String? = null
)
