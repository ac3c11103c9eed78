/*
 * Bottom dialog offering map apps for navigation to a destination carried in the fragment
 * arguments. newInstance stores the latitude, longitude and address under their keys only when
 * non-null. The lazy properties read them back, and convertView wires one click handler per map
 * app, plus cancel.
 */
package com.v.shortvideo.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.utils.MapUtil

class NavigationDialog : BaseDialog() {

    companion object{
        /**
         * A null argument leaves its key absent rather than storing a default; the containsKey
         * checks in mLat and mLng rely on this.
         */
        fun newInstance(lat:Double? ,lng:Double?, address:String?):NavigationDialog{
            var dialog = NavigationDialog()
            var bundle = Bundle()
            if (lat!=null)
                bundle.putDouble("latx",lat!!)
            if (lng!=null)
                bundle.putDouble("laty",lng!!)
            if (address!=null)
                bundle.putString("address",address)
            dialog.arguments = bundle
            return dialog
        }
    }




    /**
     * getDouble returns 0.0 for an absent key, so the key is checked first. mLat is null when
     * arguments is null or lat was null.
     */
    private val mLat: Double? by lazy {
        arguments?.takeIf { it.containsKey("latx") }?.getDouble("latx")
    }

    /**
     * Same rule as mLat, reading the longitude stored under laty.
     */
    private val mLng: Double? by lazy {
        arguments?.takeIf { it.containsKey("laty") }?.getDouble("laty")
    }

    /**
     * Null when no address was passed, and then passed on as null to MapUtil.
     */
    private val mAddress: String? by lazy {
        arguments?.getString("address")
    }

    override fun setUpLayoutId(): Int = R.layout.dialog_navigation
    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {

        // Each map button first checks that its app is installed, and otherwise shows a toast.
        // When the app is installed but either coordinate is missing, the tap does nothing and the
        // dialog stays open. Otherwise the handler passes 0.0, 0.0 and null ahead of the
        // destination, then closes the dialog.
        view.findViewById<TextView>(R.id.tv_baidu).setOnClickListener {
            if (MapUtil.isBaiduMapInstalled()){
                if (mLat!=null&&mLng!=null) {
                    MapUtil.openBaiDuNavi(context,0.0,0.0,null,mLat!!,mLng!!,mAddress)
                    dismiss()
                }
            }else
                showCenterToast("尚未安装百度地图")

        }
        view.findViewById<TextView>(R.id.tv_gaode).setOnClickListener {
            if (MapUtil.isGdMapInstalled()){
                if (mLat!=null&&mLng!=null) {
                    MapUtil.openGaoDeNavi(context,0.0,0.0,null,mLat!!,mLng!!,mAddress)
                    dismiss()
                }
            }else
                showCenterToast("尚未安装高德地图")

        }
        view.findViewById<TextView>(R.id.tv_tencent).setOnClickListener {
            if (MapUtil.isTencentMapInstalled()){
                if (mLat!=null&&mLng!=null) {
                    MapUtil.openTencentMap(context,0.0,0.0,null,mLat!!,mLng!!,mAddress)
                    dismiss()
                }
            }else
                showCenterToast("尚未安装腾讯地图")

        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }
}
