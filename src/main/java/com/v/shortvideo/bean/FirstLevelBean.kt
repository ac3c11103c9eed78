package com.v.shortvideo.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.util.ArrayList

/**
 *
 * 一级评论
 * createTime*: 一级评论时间
 * headUrl*: 一级评论头像
 * content*: 一级评论内容
 * commentId*: 一级评论id
 * positionCount*: 是否有子评论 0 代表没有  >0 为有
 * totalCount*: 一级评论有多少个子评论
 *
 */

data class FirstLevelBean(
        var myIsLike: String? = null,
        //　子评论下一页第一条ID
        var nextNum: String? = null,
        var createTime: String? = null,
        var headUrl: String? = null,
        // 评论用户名字
        var name: String? = null,
        // 用户ID
        var userId: String? = null,
        //评论主要内容
        var content: String? = null,
        // 评论喜欢数量
        var likeNum: String? = null,
        // 评论ID
        var commentId: String? = null,
        var position: Long = 0,
        var positionCount: Long = 0,
        var secondLevelBeans: MutableList<SecondLevelBean>? = ArrayList(),
        var totalCount: Long = 0
) : MultiItemEntity {

    /**
     * 一级评论固定为类型1
     */

    override val itemType: Int
        // Every first-level comment reports item type 1, so the multi-item adapter gives all of
        // them the same row layout, whatever their fields hold.
        get() = 1
}
