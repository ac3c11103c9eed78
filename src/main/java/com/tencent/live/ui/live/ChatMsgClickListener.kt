/*
 * Opens the audience-info dialog for the user id tapped in a chat message, with the current room
 * id, and sends the confirmed value into the message-input dialog.
 */
package com.tencent.live.ui.live

import com.tencent.live.adapter.TCChatMsgListAdapter
import com.tencent.live.dialog.AudienceInfoDialog

class ChatMsgClickListener(private val activity: TCAudienceActivity) :
    TCChatMsgListAdapter.ClickItemListener {
    override fun onClick(s: String?) {
        AudienceInfoDialog.newInstance(s, activity.mLiveBean?.roomId, false)
            .setOnSureListener {
                activity.showInputMsgDialog(it)
            }.show(activity.supportFragmentManager, null)
    }
}
