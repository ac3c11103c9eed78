/*
 * Immutable record of nullable strings; as a data class, equality compares every field and copy()
 * yields altered instances.
 */
package com.v.shortvideo.bean

data class AnchorBean(
    val checkStatus: String? = null,
    val icardRearImg: String? = null,
    val sex: String? = null,
    val mobile: String? = null,
    val name: String? = null,
    val id: String? = null,
    val identityCard: String? = null,
    val icardFrontImg: String? = null,
)
