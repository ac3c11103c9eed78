package com.v.shortvideo.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * The "more replies" row under a first-level comment; position is that comment's index in the
 * comment list.
 */
class CommentMoreBean : MultiItemEntity {
    var nextNum: String? = null
    var position: Long = 0
    var parentId: String? = null
    var positionCount: Long = 0
    var totalCount: Long = 0
    var rest: Int? = null
    var page: Int? = null

    override val itemType: Int
        get() = 3
}
