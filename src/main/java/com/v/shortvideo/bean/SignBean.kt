/*
 * Holds one mutable sign string as a data class.
 */
package com.v.shortvideo.bean

data class SignBean(var sign: String)
