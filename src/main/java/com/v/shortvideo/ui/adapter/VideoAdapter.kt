/*
 * Binds a list of short-video items to pages that each hold a TikTokView, filling the thumbnail,
 * author, caption, like, comment, follow and goods views from each VideoBean. Binding queues the
 * video URL with PreloadManager, and detaching a page removes it again. Like and follow taps post
 * to the server after a login check, and their results are only posted as EventBus events.
 * refreshConcern, refreshLike, refreshComment and delete edit the beans in place and notify with a
 * REFRESH_* payload. The payload overload of onBindViewHolder then does a partial refresh instead
 * of a full rebind.
 */
package com.v.shortvideo.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.data.bean.StatusBean
import com.v.common.data.event.ConcernMessageEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.util.loadHeadImg
import com.v.common.util.loadNormalImg
import com.v.common.util.LogUtils
import com.v.common.util.NumberUtil
import com.v.common.util.RouteUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.VideoBean
import com.v.shortvideo.data.event.LikeMessageEvent
import com.v.shortvideo.ui.dialog.CommentBottomDialogFragment
import com.v.shortvideo.utils.route.RouterUtil
import com.v.shortvideo.widget.video.TikTokView
import com.v.shortvideo.widget.video.cache.PreloadManager

import org.greenrobot.eventbus.EventBus

/**
 * A null list yields zero items, and a null mContext makes the click handlers do nothing. The
 * beans in videos are edited in place by the public refresh methods.
 */
class VideoAdapter(private var videos: MutableList<VideoBean>?, private var type: Int?, private var mContext: FragmentActivity?) : RecyclerView.Adapter<VideoAdapter.VideoHolder>() {

    /**
     * Payload tags passed to notifyItemChanged by the refresh methods and matched in the payload
     * bind, so the three values must stay distinct.
     */
    val REFRESH_LIKE = 1
    val REFRESH_FOLLOW = 2
    val REFRESH_COMMENT = 3

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_play_video, parent, false)
        return VideoHolder(view)
    }

    override fun getItemCount(): Int = videos?.size ?: 0


    /**
     * Full bind: records the position on the holder, queues the video for preloading, then sets
     * every view and click handler from the bean at that position. The click lambdas capture this
     * bean and position, so they act on the item that was bound.
     */
    override fun onBindViewHolder(holder: VideoHolder, @SuppressLint("RecyclerView") position: Int) {
        LogUtils.e("VideoAdapter","bean--->${videos?.get(position).toString()}")
        // Stored so the async thumbnail callback and onViewDetachedFromWindow can tell which item
        // this recycled holder currently shows.
        holder.mPosition = position
        val bean= videos?.get(position)
        val mTikTokView = holder.mTikTokView
        val videoUrl = bean?.videoUrl
        if (videoUrl != null) {
            // Preloads only when a URL exists; onViewDetachedFromWindow removes the same URL
            // again.
            PreloadManager.getInstance(mContext).addPreloadTask(bean?.videoUrl, position)
        }
        Glide.with(mContext!!)
            .asBitmap().load(bean?.imageUrl)
            .into(object : SimpleTarget<Bitmap>(){
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The holder may have been rebound to another item before the bitmap arrived;
                    // dropping it keeps a stale thumbnail off this page.
                    if (holder.mPosition != position) return
                    // Ratio example: 1280x720 gives 1.78, above 0.7, so FIT_CENTER; 720x1280 gives
                    // 0.5625, so CENTER_CROP.
                    LogUtils.e("图片高 ：" + resource.height + "图片宽：" + resource.width)
                    // Wide thumbnails are shown whole, narrow ones fill the view
                    if(resource.width.toDouble()/resource.height.toDouble()>0.7){
                        mTikTokView.findViewById<ImageView>(R.id.iv_thumb).scaleType = ImageView.ScaleType.FIT_CENTER
                        mTikTokView.findViewById<ImageView>(R.id.iv_thumb).setImageBitmap(resource)

                    }else{
                        mTikTokView.findViewById<ImageView>(R.id.iv_thumb).scaleType = ImageView.ScaleType.CENTER_CROP
                        mTikTokView.findViewById<ImageView>(R.id.iv_thumb).setImageBitmap(resource)
                    }
                }
            })
        if(mContext!=null){
            loadHeadImg(mContext!!, mTikTokView.findViewById<ImageView>(R.id.iv_head), bean?.headUrl)
        }
        // The creation time is appended only when type is 1 and the author is the current user, as
        // "@name · createTime"; otherwise the text is just "@name".
        mTikTokView.findViewById<TextView>(R.id.tv_name).text = "@" + bean?.name + if (type == 1 && UserProfileData.isUserSelf(bean?.userId)) " · " + bean?.createTime else ""
        mTikTokView.findViewById<TextView>(R.id.tv_title).text = bean?.descrip
        // The caption view is hidden for a null or empty description.
        mTikTokView.findViewById<TextView>(R.id.tv_title).visibility = if (bean?.descrip.isNullOrEmpty()) View.GONE else View.VISIBLE
        mTikTokView.findViewById<TextView>(R.id.tv_like).text = NumberUtil.formatNum(bean?.likeNum)
        mTikTokView.findViewById<TextView>(R.id.tv_like).isSelected = bean?.isLikeVideo == "1"
        mTikTokView.findViewById<TextView>(R.id.tv_comment).text = NumberUtil.formatNum(videos?.get(position)?.commentNum)
        // The follow icon shows only when isLikeUser is "0" and the author is not the current
        // user; refreshFollow repeats this rule and must match it.
        mTikTokView.findViewById<ImageView>(R.id.iv_follow).visibility = if (bean?.isLikeUser == "0" && !UserProfileData.isUserSelf(bean?.userId)) View.VISIBLE else View.GONE
        mTikTokView.findViewById<ImageView>(R.id.iv_follow).setOnClickListener {
            // judgeUserIsLogged runs the follow only through its login check; the follow result is
            // broadcast later by follow().
            mContext?.let { it1 -> UserProfileData.judgeUserIsLogged(it1) {
                bean?.userId?.let { userId -> follow(userId, position) }
            } }
        }
        // Setting a listener makes the share view clickable, so taps stop there and do nothing.
        mTikTokView.findViewById<TextView>(R.id.tv_share).setOnClickListener(NoOpClickListener)
        mTikTokView.findViewById<TextView>(R.id.tv_like).setOnClickListener {
            mContext?.let { it1 -> UserProfileData.judgeUserIsLogged(it1) {
                bean?.videoId?.let { videoId -> collect(videoId, position) }
            } }
        }
        mTikTokView.findViewById<ImageView>(R.id.iv_head).setOnClickListener {
            mContext?.let { it1 -> RouterUtil.startUserInfoActivity(it1, bean?.userId) }
        }
        mTikTokView.findViewById<TextView>(R.id.tv_comment).setOnClickListener {
            mContext?.let { it1 ->
                val supportFragmentManager =it1.supportFragmentManager
                if (supportFragmentManager != null) {
                    // Opens the comment sheet for this video under the tag "comment".
                    val fragment=CommentBottomDialogFragment.newInstance(bean?.videoId, mContext)
                    fragment.show(supportFragmentManager, "comment")
                }
            }
        }

        // The goods area is hidden only for exactly "0"; any other value, null included, shows it.
        if(bean?.isHaveGoods=="0"){
            mTikTokView.findViewById<View>(R.id.lay_goods).visibility = View.GONE

        }else{
            if(mContext!=null){
                loadNormalImg(mContext!!, mTikTokView.findViewById<ImageView>(R.id.iv_goods), bean?.goodsBannerUrl)
            }
            mTikTokView.findViewById<View>(R.id.lay_goods).visibility = View.VISIBLE
            (mTikTokView.findViewById<TextView>(R.id.tv_goods_title)).text =bean?.goodsTitle
            (mTikTokView.findViewById<TextView>(R.id.tv_price)).setText( "${bean?.goodsPrice}V点")
            mTikTokView.findViewById<View>(R.id.lay_goods).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // When logged in, "&_t=" and UserDao.userToken are appended to the detail URL;
                    // when not, the URL is used as is. A null URL opens nothing.
                    val url=if (UserProfileData.isLogin()) bean?.goodsDetailUrl?.let { it+"&_t="+ UserDao.userToken } else  bean?.goodsDetailUrl
                    if (url != null) {
                        mContext?.let { RouteUtil.startWebActivity(it,url) }
                    }
                }
            })
        }


    }

    /**
     * RecyclerView calls this overload for every bind. Empty payloads mean a full rebind;
     * otherwise only the first payload is read as an Int and mapped to one partial refresh, and an
     * unknown value changes nothing.
     */
    override fun onBindViewHolder(helper: VideoHolder, position: Int, payloads: MutableList<Any>) {
        if(payloads.isEmpty()) {
            onBindViewHolder(helper, position)
        }else{
            val any = payloads[0] as Int
            if (any == REFRESH_LIKE) {
                refreshLike(helper, position)
            } else if (any == REFRESH_FOLLOW) {
                refreshFollow(helper, position)
            } else if (any == REFRESH_COMMENT) {
                refreshComment(helper, position)
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: VideoHolder) {
        super.onViewDetachedFromWindow(holder)
        // The size check skips the removal when the stored position is past the end of the list,
        // for example after delete shortened it.
        if (!videos.isNullOrEmpty()&& videos!!.size > holder.mPosition) {
            val videoBean = videos!![holder.mPosition]
            PreloadManager.getInstance(holder.itemView.context).removePreloadTask(videoBean.videoUrl)
        }
    }

    /**
     * Partial refreshes read the already updated bean and touch only their own views, so the
     * thumbnail and the other fields are not reloaded.
     */
    private fun refreshLike(helper: VideoHolder,position: Int){
        val mTikTokView = helper.mTikTokView
        val bean= videos?.get(position)
        mTikTokView.findViewById<TextView>(R.id.tv_like).isSelected = bean?.isLikeVideo == "1"
        mTikTokView.findViewById<TextView>(R.id.tv_like).text= NumberUtil.formatNum(bean?.likeNum.toString())
    }

    private fun refreshFollow(helper: VideoHolder,position: Int){
        val mTikTokView = helper.mTikTokView
        val bean= videos?.get(position)
        mTikTokView.findViewById<ImageView>(R.id.iv_follow).visibility = if (bean?.isLikeUser == "0" && !UserProfileData.isUserSelf(bean?.userId)) View.VISIBLE else View.GONE
    }

    private fun refreshComment(helper: VideoHolder,position: Int){
        val mTikTokView = helper.mTikTokView
        val bean= videos?.get(position)
        mTikTokView.findViewById<TextView>(R.id.tv_comment).text= NumberUtil.formatNum(bean?.commentNum)
    }

    /**
     * Posts a follow toggle for userId. On success it only broadcasts ConcernMessageEvent with the
     * server status; the list and views change when refreshConcern is called with such a status.
     * Errors show a centered toast.
     */
    private fun follow(userId: String, position: Int) {
        RetrofitClient.getInstance().invokePost(mContext,  "api/user/likeToUser", mutableMapOf("userId" to userId))
            .subscribe(object : CommonSubscriber<BaseResponse<StatusBean?>?>(mContext, false, false) {
                override fun onSuccess(t: BaseResponse<StatusBean?>?) {
                    EventBus.getDefault().post(ConcernMessageEvent(userId, t?.data?.status))
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }
            })
    }

    /**
     * Same flow as follow for the like toggle: the status is passed on as a string in
     * LikeMessageEvent, and refreshLike is the method that applies a like flag to the list.
     */
    private fun collect(videoId: String, position: Int) {
        RetrofitClient.getInstance().invokePost(mContext,  "api/shortVideo/collectShortVideo", mutableMapOf("videoId" to videoId))
            .subscribe(object : CommonSubscriber<BaseResponse<StatusBean?>?>(mContext, false, false) {
                override fun onSuccess(t: BaseResponse<StatusBean?>?) {
                    EventBus.getDefault().post(LikeMessageEvent(videoId, t?.data?.status.toString()))
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }
            })
    }

    /**
     * Updates every item by this user, not just the first, since one author can appear on several
     * pages. isFollow 1 or 2 sets isLikeUser to "0", which shows the follow icon; 3 or 4 sets "1",
     * which hides it; any other value leaves the flag but still refreshes the page.
     */
    fun refreshConcern(uid: String?, isFollow: Int?){
        if (videos != null && itemCount > 0) {
            for (i in 0 until videos!!.size) {
                val bean= videos!![i]
                if (uid == bean?.userId) {
                    LogUtils.e("VideoAdapter","刷新关注 下标：$i")
                    if (isFollow == 1 || isFollow == 2) {
                        bean?.isLikeUser = "0"
                    } else if (isFollow == 3 || isFollow == 4) {
                        bean?.isLikeUser = "1"
                    }
                    notifyItemChanged(i, REFRESH_FOLLOW)
                }
            }
        }
    }

    /**
     * For each item with this videoId, stores the like flag and moves likeNum by one: "10" with
     * isLike "1" becomes "11", and with any other value "9". A null likeNum counts as 0.
     */
    fun refreshLike(videoId: String?, isLike: String?){
        if (videos != null && itemCount > 0) {
            for (i in 0 until videos!!.size) {
                val bean= videos!![i]
                if (videoId == bean?.videoId  ) {
                    LogUtils.e("VideoAdapter","刷新点赞 下标：$i")
                    bean?.isLikeVideo=isLike
                    videos?.get(i)?.isLikeVideo= isLike.toString()
                    var num=videos?.get(i)?.likeNum?.toInt() ?:0
                    videos?.get(i)?.likeNum =(if (isLike=="1") num+1 else num-1).toString()
                    notifyItemChanged(i, REFRESH_LIKE)
                }
            }
        }
    }

    /**
     * Adds or removes one comment on each matching item: "5" becomes "6" when isAdd is true and
     * "4" when false; a null count starts from 0.
     */
    fun refreshComment(videoId: String?, isAdd: Boolean){
        if (videos != null && itemCount > 0) {
            for (i in 0 until videos!!.size) {
                val bean=videos!![i]
                if (videoId == bean?.videoId) {
                    LogUtils.e("VideoAdapter","刷新评论 下标：$i")
                    videos?.get(i)?.commentNum=if (isAdd) (bean.commentNum?.toInt() ?: 0).plus(1).toString() else (bean.commentNum?.toInt() ?: 0).minus(1).toString()
                    notifyItemChanged(i, REFRESH_COMMENT)
                }
            }
        }
    }

    /**
     * Removes only the first item with this videoId and then stops, since the indices after it
     * have shifted.
     */
    fun delete(videoId: String?){
        if(videos!=null&& itemCount>0){
            for(i in 0 until videos!!.size){
                if(videoId==videos?.get(i)?.videoId){
                    videos?.removeAt(i)
                    notifyItemRemoved(i)
                    this.notifyDataSetChanged()
                    break
                }
            }
        }
    }

    /**
     * Holder for one full-screen video page.
     */
    class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mPosition: Int =0
        var mTikTokView: TikTokView = itemView.findViewById(R.id.tiktok_View)
        var mPlayerContainer: FrameLayout = itemView.findViewById(R.id.container)

        init {
            // Lets code that has only the item view reach this holder through its tag.
            itemView.tag = this
        }
    }
}
