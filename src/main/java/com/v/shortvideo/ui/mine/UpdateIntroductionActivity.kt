/*
 * Edits the user's introduction. The text field is prefilled from the intent's "introduction"
 * extra, and the title bar's forward action saves it. A non-empty text is posted to the profile
 * update endpoint. On success the cached user info is updated, a profile-changed event is
 * broadcast, a toast confirms the change and the screen closes, while an error shows the server
 * message and keeps the edit open.
 */
package com.v.shortvideo.ui.mine

import com.v.common.data.UserProfileData
import com.v.common.data.event.UserState
import com.v.common.data.event.UserStateChangedEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import kotlinx.android.synthetic.main.activity_update_introduction.*
import org.greenrobot.eventbus.EventBus

class UpdateIntroductionActivity  : BaseActivity() {

    private val mIntroduction: String? by lazy {
        intent?.getStringExtra("introduction")
    }

    override val layoutId: Int = R.layout.activity_update_introduction

    override fun initView() {

        title_view.setForwardListener {
            save()
        }

        et_iintroduction.setText(mIntroduction)
    }

    private fun save() {
        val content = et_iintroduction.text.toString()
        // Only a fully empty text is rejected; whitespace-only text is still posted.
        if (content.isEmpty()) {
            showCenterToast("请输入简介")
            return
        }

        postIntroduction(content)
    }

    private fun postIntroduction(content: String) {

        val params = mutableMapOf<String, Any?>(
                "introduction" to content
        )

        RetrofitClient.getInstance().invokePost(this, "api/user/modifyUserInfo", params)
                .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, true, false) {

                    override fun onError(msg: String?, code: String?) = showCenterToast(msg)

                    override fun onSuccess(t: BaseResponse<Any>) {

                        // Skipped when no user info is cached, though the event and toast below
                        // still happen.
                        UserProfileData.getUserInfo()?.apply {
                            introduction = content
                            UserProfileData.setUserInfo(this)
                        }

                        // Posted after the cache update, so the cached profile already holds the
                        // new introduction when the event goes out.
                        EventBus.getDefault().post(UserStateChangedEvent(UserState.ProfileChanged))

                        showCenterToast("修改成功")
                        finish()
                    }
                })
    }
}
