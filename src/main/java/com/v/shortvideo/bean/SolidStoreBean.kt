/*
 * Models one offline store as a data class of strings, nested ImageBean values and
 * BusinessVideoBean lists. Every property is nullable and defaults to null, so an instance can be
 * built from any subset of fields. Serializable lets the whole object be written through Java
 * serialization.
 */
package com.v.shortvideo.bean

import java.io.Serializable

/**
 * Only offlineStoreId is a var, so it alone can change after construction. Any non-null nested
 * image or video values are serialized along with the store, so their types must be serializable
 * too.
 */
data class SolidStoreBean(
    val distance: String? = null,
    val money: String? = null,
    val classifyTitle: String? = null,
    val detailAddress: String? = null,
    val banner: String? = null,
    val storeName: String? = null,
    var offlineStoreId: String? = null,
    val businessHours: String? = null,
    val isClose: String? = null,
    val linkName: String? = null,
    val storeMobile: String? = null,
    val storeUrl: List<ImageBean>? = null,
    val timeQuantum: String? = null,
    val storeImageUrl: ImageBean? = null,
    val address: String? = null,
    val businessLicenseArr: List<ImageBean>? = null,
    val checkStatus: String? = null,
    val reportReason: String? = null,
    val province: String? = null,
    val city: String? = null,
    val district: String? = null,
    val storeArr: List<ImageBean>? = null,
    val storeClassifyId: String? = null,
    val logo: ImageBean? = null,
    val storeImageImg: ImageBean? = null,
    val identityCardImg: ImageBean? = null,
    val lat: String? = null,
    val lng: String? = null,
    val offlineStoreShareAddress: String? = null,
    val videoUrl: List<BusinessVideoBean>? = null
) :
    Serializable
