/*
 * Shows a bottom-sheet profile card for one live-room audience member. newInstance stores the user
 * id, room id and manager flag as arguments. onViewCreated sets which actions are visible, wires
 * their clicks, then loads the profile from "api/user/info" and binds it into the views. Following
 * posts to "api/user/likeToUser" and broadcasts a ConcernMessageEvent; onConcernMessage handles
 * that event to update the follow label and fan count. The @ action hands the user's name, head
 * image and id to the listener from setOnSureListener and closes the card.
 */
package com.tencent.live.dialog

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tencent.live.R
import com.tencent.live.event.AddAudienceToBlackListEvent
import com.tencent.live.event.ForbiddenSpeechEvent
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.data.bean.StatusBean
import com.v.common.data.bean.UserInfo
import com.v.common.data.event.ConcernMessageEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.dialog.base.BaseBottomSheetDialogFragment
import com.v.common.util.ClickUtil
import com.v.common.util.LogUtils
import com.v.common.util.RouteUtil
import com.v.common.util.loadHeadImg
import com.v.common.util.showCenterToast
import com.v.common.weight.GradeView
import com.v.common.weight.atfriend.FriendBean

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AudienceInfoDialog : BaseBottomSheetDialogFragment() {

    companion object {
        /**
         * The values travel as fragment arguments, so they survive recreation of the fragment.
         * isShowManager defaults to false, which keeps the manager entry hidden unless a caller
         * asks for it.
         */
        fun newInstance(userId: String?, roomId: String?, isShowManager: Boolean = false) : AudienceInfoDialog {
            val dialog = AudienceInfoDialog()
            val bundle = Bundle()
            bundle.putString("userId",userId)
            bundle.putString("roomId",roomId)
            bundle.putBoolean("isShowManager",isShowManager)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * These are read lazily on first access, after newInstance has set the arguments. Each is null
     * when the key or the arguments are missing.
     */
    private val mUserId by lazy { arguments?.getString("userId") }
    private val mRoomId by lazy { arguments?.getString("roomId") }
    /**
     * getBoolean gives false for a missing key, so this is null only when arguments itself is
     * null.
     */
    private val mIsShowManager by lazy { arguments?.getBoolean("isShowManager")}

    /**
     * 用户信息对象
     */
    private var mUserInfo: UserInfo? = null
    /**
     * This stays null unless setOnSureListener is called. In that case, tapping @ only dismisses
     * the card.
     */
    private var sureListener: ((FriendBean) -> Unit?)? = null

    override fun getLayoutId(): Int = R.layout.dialog_audience_info

    override val eventBusEnabled: Boolean = true

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogBackgroundIsEnabledStyle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On the viewer's own card, the @, follow and private-letter actions and their divider
        // lines are hidden. For anyone else they are shown explicitly.
        if (UserProfileData.isUserSelf(mUserId)) {
            requireView().findViewById<TextView>(R.id.tv_at).visibility = View.GONE
            requireView().findViewById<View>(R.id.view_line_right).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_follow_status).visibility = View.GONE
            requireView().findViewById<View>(R.id.view_line).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_private_letter).visibility = View.GONE
        }else {
            requireView().findViewById<TextView>(R.id.tv_at).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.view_line_right).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_follow_status).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.view_line).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_private_letter).visibility = View.VISIBLE
        }
        // A null flag means there were no arguments; it hides the manager entry, the same as
        // false.
        if (mIsShowManager == null){
            requireView().findViewById<TextView>(R.id.tv_manager).visibility = View.GONE
        }else{
            if (mIsShowManager as Boolean){
                requireView().findViewById<TextView>(R.id.tv_manager).visibility = View.VISIBLE
            }else{
                requireView().findViewById<TextView>(R.id.tv_manager).visibility = View.GONE
            }
        }
        requireView().findViewById<TextView>(R.id.tv_manager).setOnClickListener {
            // Opens the manager dialog for the same user and room.
            AudienceManagerDialog.newInstance(mUserId,mRoomId).show(activity?.supportFragmentManager)
        }
        requireView().findViewById<TextView>(R.id.tv_report).setOnClickListener {
            // Reporting is skipped when no user id was passed.
            if (mUserId != null)
                RouteUtil.forwardReportActivity(mUserId!!)
            }
        requireView().findViewById<TextView>(R.id.tv_private_letter).setOnClickListener {
            // The chat URL is the IM base address plus the token, the encoded user id and the
            // encoded name. If the profile has not loaded yet, the name part is empty.
            activity?.supportFragmentManager?.let { it1 ->
                ChatDialog.newInstance(UserProfileData.getShopUrlInfo()?.vlsdIm+"?_t=${UserDao.getUserToken()}&_k="+Uri.encode(mUserId)+"&name="+Uri.encode(mUserInfo?.name.orEmpty()))
                 .show(it1, null)
            }
        }
        // The profile is fetched after all listeners are wired. The result arrives later, through
        // the subscriber.
        getUserInfo()
    }

    private fun getUserInfo() {
        val map: MutableMap<String, Any?> = mutableMapOf()
        map["userId"] = mUserId

        // Only the user id is posted. A response without data binds nothing, so the views keep
        // their layout defaults.
        RetrofitClient.getInstance().invokePost(context, "api/user/info", map)
            .subscribe(object : CommonSubscriber<BaseResponse<UserInfo>>(context, false, false) {
                override fun onSuccess(t: BaseResponse<UserInfo>?) {
                    t?.let {
                        if (it.data != null)
                            bindUserData(it.data)
                    }
                }

                override fun onError(msg: String?, code: String?) {
                    // A failure is only logged, and the card keeps its layout defaults.
                    LogUtils.e("获取个人信息失败")
                }
            })
    }

    /**
     * Keeps the profile for the private letter, @ and follow handlers. Every view is looked up
     * through requireView, which throws if the fragment's view no longer exists when the response
     * arrives.
     */
    private fun bindUserData(userInfo: UserInfo?) {
        mUserInfo = userInfo

        context?.let {
            loadHeadImg(it, requireView().findViewById<ImageView>(R.id.iv_head), userInfo?.headUrl)
        }
        mUserInfo?.userGrade?.let {
            requireView().findViewById<GradeView>(R.id.view_grade).setGrade(it.toInt())
        }
        requireView().findViewById<ImageView>(R.id.iv_sex)
            .setImageResource(if (userInfo?.sex == "0") R.mipmap.ic_female else R.mipmap.ic_male)
        requireView().findViewById<TextView>(R.id.tv_nickname).text = userInfo?.name
        requireView().findViewById<TextView>(R.id.tv_address).text = userInfo?.city
        requireView().findViewById<TextView>(R.id.tv_fans).text = "粉丝 ${userInfo?.fansUserNum}"
        requireView().findViewById<TextView>(R.id.tv_follow).text = "关注 ${userInfo?.likeUserNum}"
        requireView().findViewById<TextView>(R.id.tv_v_code).text = "V号 ${userInfo?.inviteCode}"
        requireView().findViewById<TextView>(R.id.tv_introduction).text = userInfo?.introduction


        // City and introduction are hidden when null or empty, so no blank row is left.
        requireView().findViewById<TextView>(R.id.tv_address).visibility =
            if (userInfo?.city.isNullOrEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_introduction).visibility =
            if (userInfo?.introduction.isNullOrEmpty()) View.GONE else View.VISIBLE

        // isLikeUser "0" means not followed: the label reads follow in orange. Any other non-null
        // value shows followed in gray. Null leaves the label as the layout has it.
        mUserInfo?.isLikeUser?.let {
            if (it == "0") {
                requireView().findViewById<TextView>(R.id.tv_follow_status).text =
                    resources.getString(R.string.follow_str)
                requireView().findViewById<TextView>(R.id.tv_follow_status)
                    .setTextColor(resources.getColor(R.color.color_text_orange))
            } else {
                requireView().findViewById<TextView>(R.id.tv_follow_status).text =
                    resources.getString(R.string.is_follow_str)
                requireView().findViewById<TextView>(R.id.tv_follow_status)
                    .setTextColor(resources.getColor(R.color.color_text_gray8))
            }
        }
        // The same request is sent whether or not the user is already followed. The status it
        // returns decides the outcome in showFollowStatus. Taps are gated by ClickUtil.canClick
        // first.
        requireView().findViewById<TextView>(R.id.tv_follow_status).setOnClickListener {
            if (ClickUtil.canClick()) {
                userInfo?.id?.let { it1 -> follow(it1) }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_at).setOnClickListener {
            sureListener?.let {
                // Hands over the name, head URL and id from the latest profile, then dismisses.
                it(FriendBean(mUserInfo?.name, mUserInfo?.headUrl, mUserInfo?.id))
            }
            dismiss()
        }
    }

    /**
     * 关注
     */
    private fun follow(userId: String) {
        val map: MutableMap<String, Any?> = mutableMapOf()
        map["userId"] = userId

        // Success does not touch the views here. It posts a ConcernMessageEvent with the user id
        // and the returned status, and the views change when onConcernMessage receives it.
        RetrofitClient.getInstance().invokePost(actContext, "api/user/likeToUser", map)
            .subscribe(object :
                CommonSubscriber<BaseResponse<StatusBean>>(actContext, false, false) {
                override fun onSuccess(t: BaseResponse<StatusBean>?) {
                    EventBus.getDefault().post(ConcernMessageEvent(userId, t?.data?.status))
                }

                override fun onError(msg: String?, code: String?) {
                    // The server message is shown as a toast, and the follow state stays
                    // unchanged.
                    showCenterToast(msg)
                }
            })
    }

    private fun showFollowStatus(userId: String?, status: Int?) {
        // The event bus is shared, so events about other users are ignored.
        if (mUserId != userId) return

        when (status) {
            // Status 1 or 2 counts as unfollowed: isLikeUser becomes "0" and the fan count drops
            // by one, e.g. "12" becomes "11".
            1, 2 -> {
                showCenterToast("取消关注成功")
                mUserInfo?.isLikeUser = "0"
                mUserInfo?.let {
                    it.fansUserNum = (it.fansUserNum?.toInt()?.minus(1)).toString()
                }
            }

            // Status 3 or 4 counts as followed: the count rises, e.g. "12" becomes "13". Any other
            // status changes no data, but the label below is still redrawn from the current state.
            3, 4 -> {
                showCenterToast("关注成功")
                mUserInfo?.isLikeUser = "1"
                mUserInfo?.let {
                    it.fansUserNum = (it.fansUserNum?.toInt()?.plus(1)).toString()
                }
            }
        }
        // Uses the same label styling as bindUserData and also refreshes the fan-count text.
        mUserInfo?.isLikeUser?.let {
            if (it == "0") {
                requireView().findViewById<TextView>(R.id.tv_follow_status).text =
                    resources.getString(R.string.follow_str)
                requireView().findViewById<TextView>(R.id.tv_follow_status)
                    .setTextColor(resources.getColor(R.color.color_text_orange))
                requireView().findViewById<TextView>(R.id.tv_fans).text = "粉丝 ${mUserInfo?.fansUserNum}"
            } else {
                requireView().findViewById<TextView>(R.id.tv_follow_status).text =
                    resources.getString(R.string.is_follow_str)
                requireView().findViewById<TextView>(R.id.tv_follow_status)
                    .setTextColor(resources.getColor(R.color.color_text_gray8))
                requireView().findViewById<TextView>(R.id.tv_fans).text = "粉丝 ${mUserInfo?.fansUserNum}"
            }
        }
    }

    /**
     * @ 的确定按钮点击事件
     */
    fun setOnSureListener(sureListener: (FriendBean) -> Unit?): AudienceInfoDialog {
        // Returns the dialog so the call can be chained after newInstance.
        this.sureListener = sureListener
        return this
    }

    @Subscribe
    fun onRefreshUserInfoEvent(event: AddAudienceToBlackListEvent) {
        LogUtils.e("AudienceListBottom", "拉黑用户")
        dismiss()
    }

    @Subscribe
    fun onRefreshUserInfoEvent(event: ForbiddenSpeechEvent) {
        LogUtils.e("AudienceListBottom", "禁言用户")
    }

    /**
     * Delivered on the main thread because showFollowStatus updates views and shows toasts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConcernMessage(message: ConcernMessageEvent) {
        showFollowStatus(message.uid, message.isFollow)
    }

}
