package com.v.shortvideo.bean

import com.tencent.live.bean.EarningDetail

/**
 * Agent earnings per period; each period may be absent.
 */
data class AgentEarningBean(
    val sameMonth: EarningDetail? = null,
    val lastMonth: EarningDetail? = null,
    val quarter: EarningDetail? = null,
    val halfYear: EarningDetail? = null
)
