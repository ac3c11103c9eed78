/*
 * Glide helpers that load a URL or file path into an ImageView, each with its own placeholder,
 * crop or cache policy. Each load is written once as a Context extension. The context-first
 * wrappers at the end forward to these extensions for callers that hold the context as a plain
 * argument.
 */
package com.v.common.util

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.v.common.R
import java.io.File
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * A failed load shows the default head image, and the circular crop is applied to the loaded
 * bitmap.
 */
fun Context.loadHeadImg(imgView: ImageView, url: String?) {
    Glide.with(this).load(url)
            .error(R.mipmap.ic_head_default)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .dontAnimate()
            .into(imgView)
}

fun Context.loadVideoImg(imgView: ImageView, url: String?) {
    Glide.with(this).load(url)
            .into(imgView)
}

fun Context.loadLocalImg(imgView: ImageView, url: String?) {
    // A null url throws here. Both caches are skipped, so a file that changed at the same path is
    // read again.
    Glide.with(this).load(Uri.fromFile(File(url!!))).diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(imgView)
}


fun Context.loadSmallVideoImg(imgView: ImageView, url: String?) {
    Glide.with(this).load(url).into(imgView)
}

fun Context.loadNormalImg(imgView: ImageView, url: String?) {
    Glide.with(this).load(url)
            .into(imgView)
}

/**
 * The CenterCrop runs before rounding, so the corners sit on the cropped bounds. The 0 margin
 * leaves no inset.
 */
fun Context.loadRoundCornerImage(imgView: ImageView, url: String?, radius: Int) {
    Glide.with(this).load(url)
            .placeholder(R.drawable.shape_image_bg)
            .transform(CenterCrop(), RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL))
            .into(imgView)
}

fun Context.loadVague(imgView: ImageView, url: String?) {
    Glide.with(this).load(url)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(23, 4)))
            .into(imgView)
}

// The same loads called with the context as the first argument.
@JvmName("loadHeadImgOf")
fun loadHeadImg(context: Context, imgView: ImageView, url: String?) {
    context.loadHeadImg(imgView, url)
}

@JvmName("loadLocalImgOf")
fun loadLocalImg(context: Context, imgView: ImageView, url: String?) {
    context.loadLocalImg(imgView, url)
}

@JvmName("loadSmallVideoImgOf")
fun loadSmallVideoImg(context: Context, imgView: ImageView, url: String?) {
    context.loadSmallVideoImg(imgView, url)
}

@JvmName("loadNormalImgOf")
fun loadNormalImg(context: Context, imgView: ImageView, url: String?) {
    context.loadNormalImg(imgView, url)
}

@JvmName("loadRoundCornerImageOf")
fun loadRoundCornerImage(context: Context, imgView: ImageView, url: String?, radius: Int) {
    context.loadRoundCornerImage(imgView, url, radius)
}

@JvmName("loadVagueOf")
fun loadVague(context: Context, imgView: ImageView, url: String?) {
    context.loadVague(imgView, url)
}
