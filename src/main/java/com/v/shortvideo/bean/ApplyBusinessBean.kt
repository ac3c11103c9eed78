/*
 * Nullable strings, read-only except for two mutable image lists, which are the only reassignable
 * fields.
 */
package com.v.shortvideo.bean

data class ApplyBusinessBean(
		val checkStatus: String? = null,
		val address: String? = null,
		val icardRearImg: String? = null,
		var businessLicenseImg: MutableList<ImageBean>? = null,
		val name: String? = null,
		val mobile: String? = null,
		val detailAddress: String? = null,
		val logo: String? = null,
		val shopId: String? = null,
		var shopImgMaps: MutableList<ImageBean>? = null,
		val icardFrontImg: String? = null,
		val reason: String? = null,
		val userName: String? = null,
		val shopIntroduce: String? = null
)
