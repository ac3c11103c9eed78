/*
 * Holds an optional name as an item type for a multi-type list adapter.
 */
package com.v.shortvideo.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class TestBean(var name:String?=null) : MultiItemEntity {
    override val itemType: Int
        get() = TODO("Not yet implemented")
}
