/*
 * Wraps a single nullable payment status kept as a plain string.
 */
package com.v.shortvideo.bean

data class PayStatusBean(var payStatus: String? = null)
