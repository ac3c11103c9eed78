/*
 * Holds four nullable EarningDetail values, one per period, all null by default.
 */
package com.v.shortvideo.bean

import com.tencent.live.bean.EarningDetail

data class LiveEarningBean(
    val yesterday: EarningDetail? = null,
    val today: EarningDetail? = null,
    val thirtyDays: EarningDetail? = null,
    val sevenDays: EarningDetail? = null
)
