/*
 * Wraps a list of GoodsBean items with a total kept as text.
 */
package com.v.shortvideo.bean

import com.tencent.live.bean.GoodsBean

data class GoodsResponse(
        var list: List<GoodsBean>? = null,
        var total: String? = null
)
