/*
 * Opens an audience-info dialog for the avatar tapped in the activity's audience list, and sends
 * the dialog's confirmed value into the activity's message-input dialog.
 */
package com.tencent.live.ui.live

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.tencent.live.dialog.AudienceInfoDialog

class AudienceItemClickListener(private val activity: TCAudienceActivity) :
    OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position indexes the adapter's current data, so a null adapter or data list passes a
        // null user id.
        AudienceInfoDialog.newInstance(
            activity.mAvatarListAdapter?.data?.get(position)?.userid,
            activity.mLiveBean?.roomId, false
        ).setOnSureListener {
            activity.showInputMsgDialog(it)
        }.show(activity.supportFragmentManager, null)
    }
}
