/*
 * Each open method builds a deep-link URI for one map app's route screen from the destination
 * latitude, longitude and name, then starts it with ACTION_VIEW through open. The is…Installed
 * checks let a caller choose an app that exists before calling open.
 */
package com.v.shortvideo.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.AppUtils

/**
 * Hands a route to an installed map app through its URI scheme. Coordinates are GCJ-02; the route
 * starts at the device's own location.
 */
object MapUtil {
    fun isBaiduMapInstalled(): Boolean = AppUtils.isAppInstalled("com.baidu.BaiduMap")

    fun isGdMapInstalled(): Boolean = AppUtils.isAppInstalled("com.autonavi.minimap")

    fun isTencentMapInstalled(): Boolean = AppUtils.isAppInstalled("com.tencent.map")

    fun openBaiDuNavi(context: Context?, slat: Double, slon: Double, sname: String?, dlat: Double, dlon: Double, dname: String?) {
        // The name sits after the | separator, and encoding it keeps a | or & inside the name from
        // ending the field or the query early; a null name becomes an empty one.
        open(context, "baidumap://map/direction?destination=latlng:$dlat,$dlon|name:${Uri.encode(dname.orEmpty())}&coord_type=gcj02&mode=driving")
    }

    fun openGaoDeNavi(context: Context?, slat: Double, slon: Double, sname: String?, dlat: Double, dlon: Double, dname: String?) {
        open(context, "amapuri://route/plan/?dlat=$dlat&dlon=$dlon&dname=${Uri.encode(dname.orEmpty())}&dev=0&t=0")
    }

    fun openTencentMap(context: Context?, slat: Double, slon: Double, sname: String?, dlat: Double, dlon: Double, dname: String?) {
        open(context, "qqmap://map/routeplan?type=drive&to=${Uri.encode(dname.orEmpty())}&tocoord=$dlat,$dlon")
    }

    private fun open(context: Context?, uri: String) {
        // A null context does nothing. Call this only after the matching install check, because
        // startActivity throws ActivityNotFoundException when no app handles the scheme.
        context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }
}
