/*
 * One report reason: a numeric id and its display name.
 */
package com.v.common.ui.adapter

data class ReportType(
    var id: Int,
    var name: String
)
