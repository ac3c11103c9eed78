package com.v.shortvideo.ui.pop

import android.content.Context
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lxj.xpopup.core.AttachPopupView
import com.v.shortvideo.R
import com.v.shortvideo.utils.route.startLiveAnchorActivity
import com.v.shortvideo.utils.route.startPrepareLiveActivity
import com.v.shortvideo.utils.showPublishShortVideoDialog

/**
 * The menu over the middle tab for anchors: publish a short video, or go live (in the live room
 * directly, or through the prepare screen).
 */
class MainPublishPop(context: Context) : AttachPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.pop_main_publish

    override fun onCreate() {
        super.onCreate()
        val activity = context as FragmentActivity
        findViewById<TextView>(R.id.tv_publish_video).setOnClickListener {
            dismiss()
            activity.showPublishShortVideoDialog()
        }
        findViewById<TextView>(R.id.tv_start_live).setOnClickListener {
            dismiss()
            activity.startLiveAnchorActivity()
        }
        findViewById<TextView>(R.id.tv_prepare_live).setOnClickListener {
            dismiss()
            activity.startPrepareLiveActivity()
        }
    }
}
