/*
 * Binds VideoBean rows into the item_recommend grid cell and keeps loaded rows in step with like,
 * follow, comment and delete events. The constructor's type is fixed for each adapter and decides
 * in convert whether the distance label shows. Each refresh method scans the whole data list and
 * edits the matching bean in place. It then calls notifyItemChanged so only that row rebinds.
 * delete instead removes the row through removeAt, and LoadMoreModule adds the library's paging
 * footer.
 */
package com.v.shortvideo.ui.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.common.util.DensityUtils
import com.v.common.util.LogUtils
import com.v.common.util.NumberUtil
import com.v.common.util.loadHeadImg
import com.v.common.util.loadRoundCornerImage
import com.v.shortvideo.R
import com.v.shortvideo.bean.VideoBean

class RecommendAdapter(val type: Int) :
    BaseQuickAdapter<VideoBean, BaseViewHolder>(R.layout.item_recommend), LoadMoreModule {

    private val TYPE_RECOMMEND = 1
    /**
     * Only this type value changes binding: with it, convert shows tv_distance and fills it with
     * item.distance.
     */
    private val TYPE_NEARBY = 2
    private val TYPE_SHOPPING = 3

    override fun convert(holder: BaseViewHolder, item: VideoBean) {
        //封面
        loadRoundCornerImage(context, holder.getView(R.id.iv_cover), item.imageUrl,DensityUtils.getDip2px(5))
        //头像
        loadHeadImg(context,holder.getView(R.id.iv_head),item.headUrl)
        holder.setText(R.id.tv_play_num,NumberUtil.formatNum(item.playNum))
        if (type == TYPE_NEARBY){
            holder.getView<TextView>(R.id.tv_distance).visibility = View.VISIBLE
            holder.setText(R.id.tv_distance,item.distance)
        }else{
            holder.getView<TextView>(R.id.tv_distance).visibility = View.GONE
        }
        holder.setText(R.id.tv_title,item.descrip)
        // Only the exact string "0" hides the goods tag; null or any other value shows it.
        if (item.isHaveGoods == "0"){
            holder.getView<TextView>(R.id.tv_goods).visibility = View.GONE
        }else{
            holder.getView<TextView>(R.id.tv_goods).visibility = View.VISIBLE
        }
    }

    /**
     * 刷新点赞
     * @param videoId 视频id
     * @param isLike 是否点赞
     */
    fun refreshLike(videoId:String?,isLike:String?){
        // The loop does not break, so every row whose videoId matches is updated. An isLike of "1"
        // adds one to likeNum and any other value subtracts one, so likeNum "10" with isLike "1"
        // becomes "11". A null likeNum starts from 0.
        if (data != null && itemCount > 0){
            for (i in 0 until data!!.size){
                val bean = data!![i]
                if (videoId == bean.videoId){
                    LogUtils.e("VideoAdapter","刷新点赞 下标：$i")
                    bean.isLikeVideo = isLike
                    data?.get(i)?.isLikeVideo = isLike.toString()
                    var num = data?.get(i)?.likeNum?.toInt() ?: 0
                    if (isLike == "1"){
                        num++
                    }else{
                        num--
                    }
                    data?.get(i)?.likeNum = num.toString()
                    notifyItemChanged(i)
                }
            }
        }
    }

    /**
     * 刷新关注
     * @param uid 用户id
     * @param isFollow 关注状态
     */
    fun refreshConcern(uid:String?,isFollow:Int?){
        if (data != null && itemCount > 0){
            for (i in 0 until data!!.size){
                val bean = data!![i]
                if (uid == bean.userId){
                    LogUtils.e("VideoAdapter","刷新关注 下标：$i")
                    // Follow codes 1 or 2 set isLikeUser to "0", and 3 or 4 set it to "1". Any
                    // other code leaves the flag as it is, but the row still rebinds.
                    if (isFollow == 1 || isFollow == 2){
                        bean?.isLikeUser = "0"
                    }else if (isFollow == 3 || isFollow == 4){
                        bean?.isLikeUser = "1"
                    }
                    notifyItemChanged(i)
                }
            }
        }
    }

    /**
     * 刷新评论
     * @param videoId 视频id
     * @param isAdd true 添加 false 减少
     */
    fun refreshComment(videoId: String?, isAdd: Boolean) {
        if (data != null && itemCount > 0){
            for (i in 0 until data!!.size){
                val bean = data!![i]
                if (videoId == bean.videoId){
                    LogUtils.e("VideoAdapter","刷新评论 下标：$i")
                    // A null count is taken as 0 before one is added or subtracted, so "7" becomes
                    // "8" when isAdd is true.
                    data?.get(i)?.commentNum = if (isAdd){
                        (bean.commentNum?.toInt() ?: 0).plus(1)
                    }else{
                        (bean.commentNum?.toInt() ?: 0).minus(1)
                    }.toString()
                    notifyItemChanged(i)
                }
            }
        }
    }

    fun delete(videoId: String?) {
        if (data != null && itemCount > 0){
            for (i in 0 until data!!.size){
                // Stops after the first match because removeAt shrinks data, while the loop's
                // range was fixed from the old size. Going on would read indices past the new end.
                if (videoId == data?.get(i)?.videoId){
                    removeAt(i)
                    break
                }
            }
        }
    }
}
