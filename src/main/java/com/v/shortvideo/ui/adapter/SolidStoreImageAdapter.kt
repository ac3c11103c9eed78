/*
 * Shows a store's images as square cells, three across, and opens a full-screen XPopup image
 * viewer over all of them when one is tapped. Each bind resizes the cell and loads its rounded
 * image. It also rebuilds the URL list from the whole data list and attaches a fresh click
 * listener, so the viewer gets the adapter's images as they stand at bind time.
 */
package com.v.shortvideo.ui.adapter

import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener
import com.v.common.util.DensityUtils
import com.v.common.util.loadRoundCornerImage
import com.v.shortvideo.R
import com.v.shortvideo.bean.ImageBean
import com.v.shortvideo.utils.ImageLoader

/**
 * 实体门店
 */
class SolidStoreImageAdapter : BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.item_solid_store_image) {
    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        val width = ScreenUtils.getScreenWidth()
        val imageView = holder.getView<ImageView>(R.id.iv_shop)
        val layoutParams = imageView.layoutParams
        // The side is the screen width less DensityUtils.getDip2px(56), split three ways. With a
        // 1080 px screen and a 168 px result, each cell is 304 px square.
        layoutParams.width = (width - DensityUtils.getDip2px(56))/3
        layoutParams.height = (width - DensityUtils.getDip2px(56))/3
        imageView.layoutParams = layoutParams
        loadRoundCornerImage(context,holder.getView(R.id.iv_shop), item.image, DensityUtils.getDip2px(5))
        val list = ArrayList<String>()
        for (bean in data){
            list.add(bean.image)
        }
        holder.getView<ImageView>(R.id.iv_shop).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // holder.adapterPosition is read at click time, and since list is in data order it
                // selects the starting image.
                XPopup.Builder(context)
                    .asImageViewer(
                        imageView,//如果有View的局部变化动画，需要把这个View传入
                        holder.adapterPosition,
                        list,
                        object :OnSrcViewUpdateListener{
                            override fun onSrcViewUpdate(popupView: ImageViewerPopupView, position: Int) {
                                popupView.updateSrcView(imageView)
                            }

                        },
                        ImageLoader())
                    .show()
            }

        })
    }
}
