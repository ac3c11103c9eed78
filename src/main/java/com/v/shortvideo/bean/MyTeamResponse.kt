/*
 * Holds a nullable TeamBean list plus two strings, all mutable and null by default.
 */
package com.v.shortvideo.bean

data class MyTeamResponse(
    var list: List<TeamBean>? = null,
    var myVip: String? = null,
    var teamNum: String? = null
)
