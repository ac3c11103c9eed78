/*
 * Applies a user-info response to the audience screen, filling the name, avatar, V-number label
 * and follow button on the activity; a failure is only logged.
 */
package com.tencent.live.ui.live

import android.content.Context
import android.view.View
import com.v.common.data.bean.UserInfo
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.util.LogUtils
import com.v.common.util.loadHeadImg

class UserInfoSubscriber(
    private val activity: TCAudienceActivity,
    context: Context,
    showLoading: Boolean,
    cancelable: Boolean
) : CommonSubscriber<BaseResponse<UserInfo>>(
    context,
    showLoading,
    cancelable
) {
    override fun onError(msg: String?, code: String?) {
        LogUtils.e("获取个人信息失败")
    }

    override fun onSuccess(t: BaseResponse<UserInfo>?) {
        // The follow button is shown only when isLikeUser is "0"; a null value leaves its
        // visibility unchanged.
        t?.data?.isLikeUser?.let {
            activity.mTvFollow?.visibility = if (it == "0") {
                View.VISIBLE
            } else {
                View.GONE
            }

        }
        // With a null response this still sets the label, and the template prints "null" after the
        // prefix.
        activity.mTvVnumber?.text = "V号：${t?.data?.inviteCode}"
        activity.mTvFollow?.setOnClickListener {
            // anchorId is read at tap time, and a null id makes the tap do nothing.
            activity.mLiveBean?.anchorId?.let { id -> activity.follow(id) }
        }
        activity.mTvPusherName?.text = t?.data?.name
        activity.mIvAvatar?.let { loadHeadImg(activity, it, t?.data?.headUrl) }
    }
}
