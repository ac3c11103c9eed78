/*
 * Presents a menu of live-stream functions. Each button passes its LIVE_FUNC_ code to sureListener
 * and then dismisses the dialog. The listener can be given through the constructor or replaced
 * later with setOnSureListener. When none is set, a click only closes the dialog.
 */
package com.tencent.live.dialog

import android.widget.TextView
import com.tencent.live.R
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder

class LiveMoreSettingDialog(var sureListener: ((Int) -> Unit)? = null) : BaseDialog() {

    /**
     * Function codes 2001 through 2006 sent to sureListener. A receiver tells the buttons apart
     * only by these values, so they must stay distinct.
     */
    companion object {
        /**
         * 美颜
         */
        const val LIVE_FUNC_BEAUTY = 2001

        /**
         * 切换镜头
         */
        const val LIVE_FUNC_CAMERA = 2002

        /**
         * 闪光灯
         */
        const val LIVE_FUNC_FLASH = 2003

        /**
         * 音乐
         */
        const val LIVE_FUNC_MUSIC = 2004

        /**
         * 商品
         */
        const val LIVE_FUNC_GOODS = 2005

        /**
         * 分享
         */
        const val LIVE_FUNC_SHARE = 2006
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_live_more_setting
    }

    override var mShowBottomEnable = true

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {

        //切换镜头
        val tv_switch_cam = requireView().findViewById<TextView>(R.id.tv_switch_cam)
        // Each button below calls the listener first and then dismisses, so the caller gets the
        // code before the dialog closes.
        tv_switch_cam.setOnClickListener {
            this.sureListener?.invoke(LIVE_FUNC_CAMERA)
            this.dismiss()
        }
        //美颜
        val tv_beauty = requireView().findViewById<TextView>(R.id.tv_beauty)
        tv_beauty.setOnClickListener {
            this.sureListener?.invoke(LIVE_FUNC_BEAUTY)
            this.dismiss()
        }
        //音乐
        val tv_music = requireView().findViewById<TextView>(R.id.tv_music)
        tv_music.setOnClickListener {
            this.sureListener?.invoke(LIVE_FUNC_MUSIC)
            this.dismiss()
        }
        //闪光灯
        val tv_flash = requireView().findViewById<TextView>(R.id.tv_flash)
        tv_flash.setOnClickListener {
            this.sureListener?.invoke(LIVE_FUNC_FLASH)
            this.dismiss()
        }
        //商品
        val tv_goods = requireView().findViewById<TextView>(R.id.tv_goods)
        tv_goods.setOnClickListener {
            this.sureListener?.invoke(LIVE_FUNC_GOODS)
            this.dismiss()
        }
        //分享
        val tv_share = requireView().findViewById<TextView>(R.id.tv_share)
        tv_share.setOnClickListener {
            this.sureListener?.invoke(LIVE_FUNC_SHARE)
            this.dismiss()
        }
    }


    /**
     * Overwrites any listener passed to the constructor and returns this for chaining.
     */
    fun setOnSureListener(sureListener: (Int) -> Unit): LiveMoreSettingDialog {
        this.sureListener = sureListener
        return this
    }

}
