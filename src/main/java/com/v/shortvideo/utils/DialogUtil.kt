/*
 * Extension functions on FragmentActivity that build dialogs and show them on the activity's
 * supportFragmentManager, each wiring its buttons to a lambda the caller supplies. Confirm-style
 * dialogs hand back the user's choice or typed password through that lambda. The CommonDialog ones
 * pick a layout and bind their click handlers in a convert listener.
 */
package com.v.shortvideo.utils

import android.view.View

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ActivityUtils
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewConvertListener
import com.v.common.ui.dialog.base.ViewHolder
import com.v.shortvideo.R
import com.v.shortvideo.bean.PayStoreBean
import com.v.shortvideo.ui.dialog.CommonDialog
import com.v.shortvideo.ui.dialog.ConfirmDialog
import com.v.shortvideo.ui.dialog.InputPasswordDialog
import com.v.shortvideo.ui.dialog.NavigationDialog
import com.v.shortvideo.ui.dialog.PublishDialog
import com.v.shortvideo.ui.mine.ApplyForAnchorActivity

/**
 * Desc:dialog统一管理
 *
 */
fun FragmentActivity.showDeleteAccountDialog(sure: () -> Unit) {
    // The callback runs only when the confirm dialog's sure listener fires; no cancel callback is
    // offered.
    ConfirmDialog.newInstance("是否解除绑定？").setOnSureListener {
        sure()
    }.show(supportFragmentManager)
}

fun FragmentActivity.showSubmitSuccessDialog() {
    CommonDialog.newInstance().setLayoutId(R.layout.dialog_apply_anchor_success).setConvertListener { holder, dialog ->
        holder?.setOnClickListener(2131297528) {
            // Finishes any open ApplyForAnchorActivity, dismisses the dialog, then finishes the
            // activity that showed it.
            ActivityUtils.finishActivity(ApplyForAnchorActivity::class.java)
            dialog?.dismiss()
            this.finish()
        }
    }.show(supportFragmentManager)
}

fun FragmentActivity.showExitLiveDialog(sure: (Boolean) -> Unit) {
    CommonDialog.newInstance().setLayoutId(R.layout.dialog_exit_live)
            .setConvertListener { holder, dialog ->
                holder?.setOnClickListener(R.id.tv_exit) {
                    // Both buttons dismiss the dialog; false reports the exit button and true the
                    // sure button, so the caller tells them apart by the flag.
                    sure(false)
                    dialog?.dismiss()
                }

                holder?.setOnClickListener(R.id.tv_sure) {
                    sure(true)
                    dialog?.dismiss()
                }
            }.show(supportFragmentManager)
}

fun FragmentActivity.showLiveErrorDialog(sure: () -> Unit) {
    CommonDialog.newInstance().setLayoutId(R.layout.dialog_live_error)
            .setConvertListener { holder, dialog ->
                holder?.setOnClickListener(R.id.tv_sure) {
                    sure()
                    dialog?.dismiss()
                }
            }.show(supportFragmentManager)
}

fun FragmentActivity.showPublishShortVideoDialog() {
    // Anchored at the bottom with a margin of 10 and dismissible by touching outside; the
    // navigation dialog below uses the same settings.
    PublishDialog().setMargin(10)
            .setOutCancel(true)
            .setShowBottom(true)
            .show(supportFragmentManager)
}

fun FragmentActivity.showNavigationDialog(lat: Double, lng: Double, address: String) {
    NavigationDialog.newInstance(lat, lng, address).setMargin(10)
            .setOutCancel(true)
            .setShowBottom(true)
            .show(supportFragmentManager)
}

fun FragmentActivity.showInputPasswordDialog(en: String?, bean: PayStoreBean?, money: String?, sure: (String) -> Unit) {
    InputPasswordDialog.newInstance(en, bean, money)
            .setOnFinishListener(object : InputPasswordDialog.OnFinishListener {
                override fun onFinish(password: String) {
                    // The entered password is passed straight to the caller's lambda.
                    sure(password)
                }
            })
            .show(supportFragmentManager)
}
