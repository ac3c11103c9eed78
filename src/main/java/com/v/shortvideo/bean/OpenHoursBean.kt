/*
 * Holds a named option and whether it is currently selected.
 */
package com.v.shortvideo.bean

data class OpenHoursBean(
    var name: String? = null,
    var isSelect: Boolean = false
)
