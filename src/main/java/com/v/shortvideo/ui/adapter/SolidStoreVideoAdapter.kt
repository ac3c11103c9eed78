/*
 * Binds a store's videos as square cover thumbnails, three across, sized like the image cells as
 * (screen width minus getDip2px(56)) / 3. Besides loading the rounded banner, each bind hands the
 * row's videoUrl to PreloadManager together with the holder's layoutPosition. Preload tasks are
 * therefore queued as rows are bound during scrolling.
 */
package com.v.shortvideo.ui.adapter

import android.widget.ImageView

import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.v.common.util.DensityUtils
import com.v.common.util.loadRoundCornerImage
import com.v.shortvideo.R
import com.v.shortvideo.bean.BusinessVideoBean
import com.v.shortvideo.widget.video.cache.PreloadManager

/**
 * 实体门店
 */
class SolidStoreVideoAdapter : BaseQuickAdapter<BusinessVideoBean, BaseViewHolder>(R.layout.item_solid_store_video) {
    override fun convert(holder: BaseViewHolder, item: BusinessVideoBean) {
        val width = ScreenUtils.getScreenWidth()
        val imageView = holder.getView<ImageView>(R.id.iv_shop)
        val layoutParams = imageView.layoutParams
        layoutParams.width = (width - DensityUtils.getDip2px(56))/3
        layoutParams.height = (width - DensityUtils.getDip2px(56))/3
        imageView.layoutParams = layoutParams
        loadRoundCornerImage(context,holder.getView(R.id.iv_shop), item.banner, DensityUtils.getDip2px(5))
        PreloadManager.getInstance(holder.itemView.context)
            .addPreloadTask(item.videoUrl, holder.layoutPosition)
    }
}
