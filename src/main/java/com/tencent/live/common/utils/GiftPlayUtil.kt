/*
 * Loads a GIF through Glide into an ImageView, makes it play only once, and tells a listener when
 * that single pass should be over. Glide does not expose how long the animation lasts. The
 * ready-callback therefore uses reflection to reach Glide's internal decoder and adds up the delay
 * of each frame. It then posts playComplete on the view after that total. If any reflective lookup
 * fails, the error is printed and nothing is posted. The GIF is still shown, because the listener
 * returns false in both callbacks and Glide then finishes the load as usual.
 */
package com.tencent.live.common.utils

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.tencent.live.playback.GiftPlayListener

import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException

object GiftPlayUtil {

    /**
     * 加载gif,不循环
     */
    fun loadOneTimeGif(
        context: Context,
        model: Any?,
        imageView: ImageView,
        gifListener: GiftPlayListener?
    ) {
        Glide.with(context)
            .asGif()
            .load(model)
            .listener(object : RequestListener<GifDrawable> {
                override fun onResourceReady(
                    resource: GifDrawable,
                    model: Any,
                    target: com.bumptech.glide.request.target.Target<GifDrawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // The chain GifDrawable.state → GifState.frameLoader →
                    // GifFrameLoader.gifDecoder depends on Glide's private field and class names.
                    // If a Glide build renames one of them, this block lands in the NoSuchField or
                    // ClassNotFound catch.
                    try {
                        // 利用反射获取GifDrawable中的GifState实例
                        val gifStateFiled: Field =
                            GifDrawable::class.java.getDeclaredField("state")
                        gifStateFiled.setAccessible(true)
                        val gifStateClass =
                            Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable\$GifState")
                        // 获取GifState中的frameLoader字段
                        val frameLoaderFiled: Field =
                            gifStateClass.getDeclaredField("frameLoader")
                        frameLoaderFiled.setAccessible(true)
                        val gifFrameLoaderClass =
                            Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader")
                        // 获取GifFrameLoader中的gifDecoder字段
                        val gifDecoderField: Field =
                            gifFrameLoaderClass.getDeclaredField("gifDecoder")
                        gifDecoderField.setAccessible(true)
                        // 获取GifDecoder类中的getDelay方法
                        val gifDecoderClass =
                            Class.forName("com.bumptech.glide.gifdecoder.GifDecoder")
                        // Reads the three fields from the inside out, starting at this resource,
                        // so the decoder belongs to exactly this loaded GIF.
                        val gifDecoder: Any? = gifDecoderField.get(
                            frameLoaderFiled.get(
                                gifStateFiled.get(
                                    resource
                                )
                            )
                        )
                        val getDelayMethod = gifDecoderClass.getDeclaredMethod(
                            "getDelay",
                            Int::class.javaPrimitiveType
                        )
                        getDelayMethod.setAccessible(true)
                        // Limiting the drawable to one loop is what makes the summed frame delays
                        // equal to the time the animation is visible.
                        resource.setLoopCount(1) // 设置播放次数
                        var duration = 0 // gif的总时长为每一帧的时长相加
                        val frameCount: Int = resource.getFrameCount()
                        // Adds each frame's delay in milliseconds. For example, three frames of
                        // 100, 100 and 200 ms give a postDelayed of 400 ms.
                        for (i in 0 until frameCount) {
                            duration += (getDelayMethod.invoke(gifDecoder, i) as Int)
                        }
                        // Posting through the ImageView runs the callback on the view's UI thread,
                        // counted from the moment the resource is ready.
                        imageView.postDelayed(
                            object : Runnable {
                                override fun run() {
                                    gifListener?.playComplete()
                                }
                            },
                            duration.toLong()
                        ) // 动画结束后通知播放完成
                    } catch (e: NoSuchFieldException) {
                        // Each of these catches skips the postDelayed, so gifListener gets no
                        // playComplete for this load.
                        e.printStackTrace()
                    } catch (e: ClassNotFoundException) {
                        e.printStackTrace()
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    } catch (e: NoSuchMethodException) {
                        e.printStackTrace()
                    } catch (e: InvocationTargetException) {
                        e.printStackTrace()
                    }
                    // False tells Glide the event is not consumed, so Glide itself sets the
                    // GifDrawable on the ImageView.
                    return false
                }

                // On a failed load no listener method is called; returning false leaves error
                // handling to Glide's normal path.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: com.bumptech.glide.request.target.Target<GifDrawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })
            .into(imageView)
    }
}
