/*
 * Carries one short video's record: media, author, goods and counter fields, all stored as
 * nullable strings, so callers must parse width, height and counts themselves.
 */
package com.v.shortvideo.bean

import java.io.Serializable

/**
 * Like flags, counters, status, city and times are var so they can change in place, but equals and
 * hashCode cover every field, so changing one alters the hash.
 */
data class VideoBean(

    var isLikeVideo: String? = null,

    val descrip: String? = null,

    val isHaveLive: String? = null,

    val distance: String? = null,

    val headUrl: String? = null,

    val videoId: String? = null,

    val userId: String? = null,

    val goodsBannerUrl: String? = null,

    var likeNum: String? = null,

    var commentNum: String? = null,

    val videoUrl: String? = null,

    val isHaveGoods: String? = null,

    val goodsPrice: String? = null,

    val imageUrl: String? = null,

    val width: String? = null,

    val name: String? = null,

    val goodsTitle: String? = null,

    val height: String? = null,

    var goodsDetailUrl: String? = null,

    var isLikeUser: String? = null,

    var checkStatus: String? = null,

    var city: String? = null,

    var playNum: String? = null,

    var createTime: String? = null

) : Serializable
