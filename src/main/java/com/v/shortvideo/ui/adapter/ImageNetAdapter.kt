/*
 * Adapts ad beans to the banner library: each page is an ImageView built in code, filling the page
 * and center-cropped, and the ad's image URL is loaded into it through the shared loadNormalImg
 * helper. A second setter lets callers whose click listener is typed on Any receive the clicked
 * AdvBean and its position.
 */
package com.v.shortvideo.ui.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.v.common.util.loadNormalImg
import com.v.shortvideo.bean.AdvBean
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.listener.OnBannerListener

/**
 * Banner of ad pictures, one full-size ImageView per ad.
 */
class ImageNetAdapter(list: List<AdvBean>?) : BannerAdapter<AdvBean, ImageNetAdapter.ImageHolder>(list) {

    /**
     * No layout file is used; MATCH_PARENT on both axes makes each page fill the banner.
     */
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Cropping fills the page without stretching the picture.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return ImageHolder(imageView)
    }

    override fun onBindView(holder: ImageHolder, data: AdvBean, position: Int, size: Int) {
        holder.imageView.context.loadNormalImg(holder.imageView, data.image)
    }

    /**
     * For listeners typed on Any: the clicked ad is handed on as it is.
     */
    @JvmName("setOnAnyBannerListener")
    fun setOnBannerListener(listener: OnBannerListener<Any>) {
        // Wraps the Any listener in one typed on AdvBean and passes it to the library's own
        // setter; the JvmName keeps the two setters apart on the JVM, where both take an
        // OnBannerListener after erasure.
        setOnBannerListener(OnBannerListener<AdvBean> { data, position -> listener.OnBannerClick(data, position) })
    }

    class ImageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
