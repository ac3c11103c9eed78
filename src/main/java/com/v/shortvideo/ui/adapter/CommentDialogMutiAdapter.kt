/*
 * Binds one comment list that mixes parent comments, replies, an expand row and an empty
 * placeholder, and supports load-more. The init block maps each item type to a layout. convert
 * sends every row to a binder by its itemType and casts the entity to that type's bean, so an
 * entity whose itemType does not match its class fails at the cast. The parent and reply binders
 * share the avatar, like, time and name logic, but only replies build a coloured line. Avatars
 * load only while mActivity is non-null.
 */
package com.v.shortvideo.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.common.util.loadHeadImg
import com.v.shortvideo.R
import com.v.shortvideo.bean.CommentMoreBean
import com.v.shortvideo.bean.FirstLevelBean
import com.v.shortvideo.bean.SecondLevelBean
import com.v.shortvideo.utils.StringDesignUtil

class CommentDialogMutiAdapter(var mActivity:Activity?, list:MutableList<MultiItemEntity>?) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(list),LoadMoreModule {

    // Item types: 1 = parent comment, 2 = child comment, 3 = "more" row, 4 = empty
    init {
        addItemType(1, R.layout.item_comment_new)
        addItemType(2, R.layout.item_comment_child_new)
        addItemType(3, R.layout.item_comment_new_more)
        addItemType(4, R.layout.item_comment_empty)
    }

    /**
     * An itemType outside 1 to 4 matches no branch, so the recycled view keeps whatever it showed
     * before.
     */
    override fun convert(helper: BaseViewHolder, bean: MultiItemEntity) {
        when (bean.itemType) {
            4 -> bindEmpty(helper, bean)
            1 -> bindCommentParent(helper, bean as FirstLevelBean)
            3 -> bindCommonMore(helper, bean as CommentMoreBean)
            2 -> bindCommentChild(helper, bean as SecondLevelBean)
        }
    }

    private fun bindCommonMore(
        helper: BaseViewHolder,
        bean: CommentMoreBean
    ) {
        val llGroup = helper.getView<LinearLayout>(R.id.ll_group)
        val tvMore = helper.getView<TextView>(R.id.tv_more)

        // A null or empty nextNum gives the fixed label; otherwise the count goes into the text,
        // e.g. nextNum "5" puts 5 in the label.
        if (bean.nextNum.isNullOrEmpty()) {
            tvMore.text = "展开更多评论"
        } else {
            tvMore.text = "展开查看${bean.nextNum}条评论"
        }
        // The row's tag holds its item type, 3.
        llGroup.setTag(bean.itemType);
    }

    @SuppressLint("SetTextI18n")
    private fun bindCommentParent(
        helper: BaseViewHolder,
        item: FirstLevelBean
    ) {
        val llLike = helper.getView<LinearLayout>(R.id.ll_like)
        val rlGroup = helper.getView<RelativeLayout>(R.id.rl_group)
        val ivHeader = helper.getView<ImageView>(R.id.iv_header)
        val ivLike = helper.getView<ImageView>(R.id.iv_like)
        val tvLikeCount = helper.getView<TextView>(R.id.tv_like_count)
        val tvContent = helper.getView<TextView>(com.v.common.R.id.tv_content)

        // Both containers carry the item type, 1 here, as their tag.
        llLike.setTag(item.itemType)
        rlGroup.setTag(item.itemType)

        mActivity?.let { loadHeadImg(it, helper.getView<ImageView>(R.id.iv_header), item.headUrl) }

        // Only "0" shows the default icon; any other value, null included, shows the liked icon.
        if (item.myIsLike == "0") {
            ivLike.setImageResource(R.mipmap.ic_comment_like_default)
        } else {
            ivLike.setImageResource(R.mipmap.ic_comment_like)
        }
        tvLikeCount.setText(item.likeNum)

        // A likeNum of "0" or below hides the count and a positive one, e.g. "12", shows it; a
        // null likeNum leaves the visibility the recycled view already had.
        item.likeNum?.let {
            if (it.toInt() <= 0) {
                tvLikeCount.visibility = View.GONE
            } else {
                tvLikeCount.visibility = View.VISIBLE
            }
        }

        helper.setText(R.id.tv_time, item.createTime)

        // A null or empty name or content is replaced by a single space.
        helper.setText(R.id.tv_user_name, if (TextUtils.isEmpty(item.name)) " " else item.name)

        tvContent.setText(if (!TextUtils.isEmpty(item.content)) item.content else " ")
    }

    /**
     * The empty row's layout needs no data, so nothing is bound.
     */
    private fun bindEmpty(
        helper: BaseViewHolder,
        item: MultiItemEntity
    ) {

    }

    @SuppressLint("SetTextI18n")
    private fun bindCommentChild(helper: BaseViewHolder, item: SecondLevelBean) {
        val llLike = helper.getView<LinearLayout>(R.id.ll_like)
        val rlGroup = helper.getView<RelativeLayout>(R.id.rl_group)
        val ivLike = helper.getView<ImageView>(R.id.iv_like)
        val tvLikeCount = helper.getView<TextView>(R.id.tv_like_count)
        val tvContent = helper.getView<TextView>(com.v.common.R.id.tv_content)

        llLike.setTag(item.itemType)
        rlGroup.setTag(item.itemType)

        mActivity?.let { loadHeadImg(it, helper.getView<ImageView>(R.id.iv_header), item.headUrl) }

        if (item.myIsLike == "0") {
            ivLike.setImageResource(R.mipmap.ic_comment_like_default)
        } else {
            ivLike.setImageResource(R.mipmap.ic_comment_like)
        }
        tvLikeCount.setText(item.likeNum)

        item.likeNum?.let {
            if (it.toInt() <= 0) {
                tvLikeCount.visibility = View.GONE
            } else {
                tvLikeCount.visibility = View.VISIBLE
            }
        }

        helper.setText(R.id.tv_time, item.createTime)

        helper.setText(R.id.tv_user_name, if (TextUtils.isEmpty(item.name)) " " else item.name)
        // The reply text is three pieces with one colour each, passed as parallel arrays in the
        // same order: the prefix and the content in #333333, and the parent's name plus a space in
        // #FF9222.
        val textlist = mutableListOf("回复", item.parentName + " ", item.content);
        val colorlist = mutableListOf("#333333", "#FF9222", "#333333");
        tvContent.setText(StringDesignUtil.getSpanned(textlist.toTypedArray(),colorlist.toTypedArray()))
        mActivity?.let { loadHeadImg(it, helper.getView<ImageView>(R.id.iv_header), item.headUrl) }

    }
}
