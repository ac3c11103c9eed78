/*
 * Groups four nullable EarningDetail values by period: thirty days, seven days, yesterday, today.
 */
package com.v.shortvideo.bean

import com.tencent.live.bean.EarningDetail

data class TeamEarningBean(
    val thirtyDays: EarningDetail? = null,
    val sevenDays: EarningDetail? = null,
    val yesterday: EarningDetail? = null,
    val today: EarningDetail? = null
)
