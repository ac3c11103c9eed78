/*
 * Holds data for one second-level comment row, with text fields nullable and position counters as
 * Long starting at 0.
 */
package com.v.shortvideo.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SecondLevelBean(var myIsLike: String? = null, var nextNum: String? = null, var createTime: String? = null, var headUrl: String? = null,
                           var name: String? = null, var id: String? = null, var userId: String? = null, var content: String? = null,
                           var likeNum: String? = null,var commentId:String?=null,var parentName:String?=null,
                           var parentId:String?=null,var position:Long=0,
                           var positionCount:Long=0,var childPosition:Long=0):MultiItemEntity{
    /**
     * Fixed at 2 for every instance; declared in the body, so equals, copy and toString ignore it.
     */
    override val itemType: Int = 2
}
