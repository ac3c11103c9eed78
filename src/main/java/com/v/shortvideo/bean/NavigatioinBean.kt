/*
 * Serves only as a holder for six distinct compile-time Int constants, numbered 1 through 6.
 * Instances carry no state.
 */
package com.v.shortvideo.bean

class NavigatioinBean {

    companion object{
        const val TYPE_BANNER=1         //顶部横幅
        const val TYPE_CLASSIFY=2       //交易大厅分类
        const val TYPE_HOT_SALE=3       //热卖好物标题
        const val TYPE_HOT_ANCHOR=4     //人气主播标题
        const val TYPE_LIKE=5           //猜你喜欢
        const val TYPE_TITLE=6
    }
}
