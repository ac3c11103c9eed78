/*
 * Wraps one mutable userSig string that has no default, so every caller must supply it.
 */
package com.v.shortvideo.bean

data class LiveSignBean(
    var userSig: String,
)
