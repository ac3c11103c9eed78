package com.v.shortvideo.bean

/**
 * checkStatus is the physical store's review state (1 approved); shopStatus the online shop's.
 */
data class CheckStatusBean(
    val checkStatus: Int? = null,
    val shopStatus: String? = null
)
