/*
 * Wraps one mutable integer status, with value-based equality as a data class.
 */
package com.v.common.data.bean

data class StatusBean(var status: Int,
)
