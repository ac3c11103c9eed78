/*
 * Helpers around app updates. showCheckVersion turns a VersionBean into an UpdateAppUtils dialog
 * with a custom layout. deleteApk removes an APK at a fixed external-storage path, but only after
 * storage permissions are granted. The two methods do not depend on each other.
 */
package com.v.shortvideo.utils

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.v.common.util.LogUtils
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.VersionBean

import android.Manifest
import android.os.Environment
import android.widget.TextView

import java.io.File

import listener.OnInitUiListener

import model.UiConfig
import model.UpdateConfig

import update.UpdateAppUtils

object MyCommonUtil {

    fun showCheckVersion(bean: VersionBean) {
        val updateConfig = UpdateConfig()
        updateConfig.force = true
        updateConfig.checkWifi = true
        updateConfig.needCheckMd5 = true
        updateConfig.showNotification = true
        // Overwrites the earlier assignment, so the update is forced only when status is exactly
        // "1".
        updateConfig.force = bean.status == "1"
        // Without an address there is no download URL, and no dialog is shown.
        bean.address?.let {
            UpdateAppUtils.getInstance()
                    .uiConfig(UiConfig("CUSTOM",R.layout.dialog_app_update))
                    .apkUrl(it)
                    .updateTitle("发现新版本" + bean.appVersion)
                    .updateContent(bean.content ?: "")
                    .updateConfig(updateConfig).setOnInitUiListener { v, updateConfig, uiConfig ->
                        v?.findViewById<TextView>(R.id.tvForceUpdata)?.text = "V${bean.appVersion}"
            }.update()
        }
    }

    /**
     * 删除Apk文件
     */
    fun deleteApk(context: FragmentActivity) {
        RxPermissions(context)
                .request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe({ granted ->
                    if (granted) {//申请的权限全部允许
                        val externalStorageDirectory = Environment.getExternalStorageDirectory()
                        // The path has the form external storage/package name/app name.apk, and it
                        // is deleted only if it exists as a regular file.
                        val apkPath = externalStorageDirectory.absolutePath + "/" + context.packageName + "/" + AppUtils.getAppName() + ".apk"
                        if (File(apkPath).isFile) {
                            LogUtils.e("删除文件-$apkPath")
                            FileUtils.delete(apkPath)
                        }
                    } else {
                        showCenterToast("请打开存储权限~")
                    }
                }) { throwable ->
                    throwable.printStackTrace()
                }
    }
}
