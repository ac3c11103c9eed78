/*
 * Shows business videos in a RecyclerView, one item per video. Binding a holder records its
 * position, queues the video URL with PreloadManager, loads the banner as a bitmap into the
 * thumbnail and writes an "n/total" index. Detaching the holder removes that URL's preload task
 * again. The mPosition field on VideoHolder is shared by binding, the async image callback and
 * detach, so each of them works with the position last bound to that holder.
 */
package com.v.shortvideo.ui.adapter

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
import com.v.common.util.LogUtils
import com.v.shortvideo.R
import com.v.shortvideo.bean.BusinessVideoBean
import com.v.shortvideo.widget.BusinessVideoView
import com.v.shortvideo.widget.video.cache.PreloadManager

class BusinessVideoAdapter(
    private var videos: MutableList<BusinessVideoBean>,
    private var mContext:FragmentActivity?
) : RecyclerView.Adapter<BusinessVideoAdapter.VideoHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_play_business_video,
                parent,
                false
            )
        return VideoHolder(view)
    }

    /**
     * videos is non-null by type, so this is always its size.
     */
    override fun getItemCount() = videos?.size ?: 0

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {

        LogUtils.e("VideoAdapter", "bean--->" + videos.get(position)?.toString())
        // Stored before the image load starts, so the callback can tell whether this holder has
        // since been rebound.
        holder.mPosition = position
        val bean = videos[position]
        val mTikTokView = holder.mTikTokView
        PreloadManager.getInstance(holder.itemView.context)
            .addPreloadTask(bean?.videoUrl, holder.layoutPosition)
        Glide.with(mContext!!).asBitmap().load(bean?.banner)?.into(
            object : SimpleTarget<Bitmap?>() {
            override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap?>?) {
                // If the holder was rebound to another position before the bitmap arrived, the
                // late image is dropped instead of covering the newer item.
                if (holder.mPosition != position) return
                LogUtils.e("图片高 ：" + resource.height + "图片宽：" + resource.width)
                // Images with a width-to-height ratio above 0.7 are fitted whole, for example
                // 1080x1080 at 1.0. Taller images such as 720x1280 (0.5625) are center-cropped.
                // Dividing by a double avoids integer division, which would give 0 for any
                // portrait image.
                if (resource.width / resource.height.toDouble() > 0.7) {
                    mTikTokView.findViewById<ImageView>(R.id.iv_thumb).scaleType = ImageView.ScaleType.FIT_CENTER
                    mTikTokView.findViewById<ImageView>(R.id.iv_thumb)
                        .setImageBitmap(resource)
                } else {
                    // 图片实际显示大小由图片短边填撑满屏幕方向
                    mTikTokView.findViewById<ImageView>(R.id.iv_thumb).scaleType = ImageView.ScaleType.CENTER_CROP
                    mTikTokView.findViewById<ImageView>(R.id.iv_thumb)
                        .setImageBitmap(resource)
                }

            }
        })

        // The index is one-based, so position 0 of 5 shows "1/5".
        mTikTokView.findViewById<TextView>(R.id.tv_index).text="${position + 1}/${videos.size}"

    }


    override fun onViewDetachedFromWindow(holder: VideoHolder) {
        super.onViewDetachedFromWindow(holder)
        val list: List<BusinessVideoBean>? = videos
        if (list != null && list.isNotEmpty()) {
            // Guards against a list that has shrunk since the holder was bound; indexing it would
            // otherwise throw IndexOutOfBoundsException.
            if (list.size > holder.mPosition) {
                //移除预加载任务
                val bean: BusinessVideoBean = list[holder.mPosition]
                PreloadManager.getInstance(holder.itemView.context)
                    .removePreloadTask(bean.videoUrl)
            }
        }
    }

    class VideoHolder(item: View) : RecyclerView.ViewHolder(item) {
        var mTikTokView: BusinessVideoView = item.findViewById(R.id.video_View)
        var mPlayerContainer: FrameLayout = item.findViewById(R.id.container)
        var mPosition = 0

        init {
            // The item view's tag holds its holder, so the holder can be reached from the view
            // alone.
            item.tag = this

        }
    }

}
