/*
 * Groups two search result lists, goods and offline SolidStoreBean items, each nullable.
 */
package com.v.shortvideo.bean

import com.tencent.live.bean.GoodsBean

data class SearchAllBean(
    var goods: List<GoodsBean>? = null,
    var offline: List<SolidStoreBean>? = null
)
