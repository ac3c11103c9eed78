/*
 * Mutable PK outcome: winning room, losing room and status, each defaulting to null.
 */
package com.tencent.live.bean

class PkResultBean(var winRoom: String? = null, var loseRoom: String? = null, var status: String? = null)
