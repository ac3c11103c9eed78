/*
 * Shows the signed-in user's profile page: init wires navigation clicks and pull-to-refresh, then
 * fetches the user from "api/user/info". A successful fetch stores the result both in the shared
 * UserProfileData cache and in mUserInfo, and bindUserData copies mUserInfo into the views.
 * mUserInfo is the state every event handler works on: handlers either refetch it, reload it from
 * UserProfileData, or edit its counters in place. bindUserData reads views through requireView, so
 * the fetch callback checks that a view still exists before binding.
 */
package com.v.shortvideo.ui.mine

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.liteav.demo.beauty.utils.ResourceUtils
import com.v.common.data.Constants
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.data.bean.UserInfo
import com.v.common.data.event.ConcernMessageEvent
import com.v.common.data.event.UserState
import com.v.common.data.event.UserStateChangedEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.fragment.BaseFragment
import com.v.common.util.ClickUtil
import com.v.common.util.loadHeadImg
import com.v.common.util.LogUtils
import com.v.common.util.NumberUtil
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.weight.GradeView
import com.v.common.weight.MineTextView
import com.v.shortvideo.R
import com.v.shortvideo.data.event.LikeMessageEvent
import com.v.shortvideo.data.event.RefreshMineInfoEvent
import com.v.shortvideo.utils.route.RouterUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragmentNew : BaseFragment() {
    private val TAG = "MineFragment"
    /**
     * Last profile received or reloaded; null until the first fetch succeeds, so bindUserData and
     * the counter handlers all tolerate null fields.
     */
    private var mUserInfo: UserInfo? = null
    private val layoutId: Int = R.layout.fragment_mine_new

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun init() {
        // Top padding equal to the status bar height pushes the title bar below the status bar.
        requireView().findViewById<FrameLayout>(R.id.lay_title).setPadding(
            0, StatusBarUtil.getStatusBarHeight(
                mActivity
            ), 0, 0
        )
        // Each navigation handler below is gated by ClickUtil.canClick() and skipped when the
        // fragment has no activity.
        requireView().findViewById<ConstraintLayout>(R.id.lay_message).setOnClickListener({
            if (ClickUtil.canClick()) {
                activity?.let {
                    RouterUtil.startMessageActivity(it)
                }

            }
        })
        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener({
            if (ClickUtil.canClick()) {
                activity?.let {
                    RouterUtil.startSettingActivity(it)
                }

            }
        })
        requireView().findViewById<MineTextView>(R.id.mtv_follow).setOnClickListener {
            if (ClickUtil.canClick()) {
                activity?.let {
                    RouterUtil.startFollowActivity(it, Constants.TYPE_FOLLOW)
                }
            }
        }
        requireView().findViewById<MineTextView>(R.id.mtv_fans).setOnClickListener {
            if (ClickUtil.canClick()) {
                activity?.let {
                    RouterUtil.startFollowActivity(it, Constants.TYPE_FANS)
                }
            }
        }
        requireView().findViewById<MineTextView>(R.id.mtv_dynamic).setOnClickListener {
            if (ClickUtil.canClick()) {
                activity?.let {
                    RouterUtil.startDynamicActivity(it)
                }
            }
        }
        requireView().findViewById<MineTextView>(R.id.mtv_visitor).setOnClickListener {
            if (ClickUtil.canClick()) {
                activity?.let {
                    RouterUtil.startVisitorListActivity(it)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_assets).setOnClickListener {
            if (ClickUtil.canClick()) {
                activity?.let {
                    RouterUtil.startMyAssetsActivity(it)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_team).setOnClickListener {
            if (ClickUtil.canClick()) {
                activity?.let {
                    RouterUtil.startMyTeamActivity(it)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_tracks).setOnClickListener {
            if (ClickUtil.canClick()) {
                activity?.let {
                    RouterUtil.startMyFootprintActivity(it)
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_promotion).setOnClickListener {
            if (ClickUtil.canClick()) {
                activity?.let {
                    RouterUtil.startExtensionActivity(it)
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_order).setOnClickListener {
            if (ClickUtil.canClick()) {
                // Shop links come from UserProfileData, so nothing opens until some fetch has
                // stored shop info and the wanted url is non-null.
                val info = UserProfileData.getShopUrlInfo()
                info?.let { item ->
                    item.userGoodsOrderOrl?.let { url ->
                        activity?.let {
                            // The token is appended with "?_t=", which starts a new query, so the
                            // stored url must not carry its own query string.
                            RouteUtil.startWebActivity(
                                it,
                                "$url?_t=${UserDao.getUserToken()}"
                            )
                        }
                    }
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_address).setOnClickListener {
            if (ClickUtil.canClick()) {
                val info = UserProfileData.getShopUrlInfo()
                info?.let { item ->
                    item.shippingAddress?.let { url ->
                        activity?.let {
                            RouteUtil.startWebActivity(
                                it,
                                "$url?_t=${UserDao.getUserToken()}"
                            )
                        }
                    }
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_car).setOnClickListener {
            if (ClickUtil.canClick()) {
                val info = UserProfileData.getShopUrlInfo()
                info?.let { item ->
                    item.shoppingCart?.let { url ->
                        activity?.let {
                            RouteUtil.startWebActivity(
                                it,
                                "$url?_t=${UserDao.getUserToken()}"
                            )
                        }
                    }
                }
            }
        }
        // Only pull-down refresh is used; every pull refetches the profile.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getUserInfo()
        }
        // Initial load; views stay at their layout defaults until this request returns.
        getUserInfo()
    }

    /**
     * 绑定数据
     */
    private fun bindUserData() {
        activity?.let {
            // Rebinds every view from mUserInfo; click listeners set here replace the ones from
            // any earlier bind.
            it.loadHeadImg(requireView().findViewById<ImageView>(R.id.iv_head), mUserInfo?.headUrl)
        }
        requireView().findViewById<TextView>(R.id.tv_name).text = mUserInfo?.name
        // Only sex "1" picks the male icon; any other value, null included, picks the female icon.
        val drawable = ResourceUtils.getResources().getDrawable(
            if (mUserInfo?.sex == "1") {
                R.mipmap.ic_male
            } else {
                R.mipmap.ic_female
            }
        )
        mUserInfo?.userGrade?.let {
            // userGrade must be a decimal integer string, e.g. "5" gives setGrade(5); when it is
            // null the grade view keeps its previous value.
            requireView().findViewById<GradeView>(R.id.tv_grade).setGrade(Integer.parseInt(it))
        }
        requireView().findViewById<GradeView>(R.id.tv_grade).setOnClickListener {
            val info = UserProfileData.getShopUrlInfo()
            info?.let { item ->
                item.userGrade?.let { url ->
                    RouteUtil.startWebActivity(
                        mActivity,
                        "$url?_t=${UserDao.getUserToken()}"
                    )
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_invite_code).text = mUserInfo?.inviteCode
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first or the icon would not show.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        requireView().findViewById<TextView>(R.id.tv_name)
            .setCompoundDrawables(drawable, null, null, null)
        requireView().findViewById<MineTextView>(R.id.mtv_visitor)
            .setTopText(mUserInfo?.userVisitorNum)
        requireView().findViewById<MineTextView>(R.id.mtv_dynamic)
            .setTopText(mUserInfo?.myShortVideoNum)
        // Follow and fan counts go through NumberUtil.formatNum, while visitor and video counts
        // are shown as received.
        requireView().findViewById<MineTextView>(R.id.mtv_follow)
            .setTopText(NumberUtil.formatNum(mUserInfo?.likeUserNum))
        requireView().findViewById<MineTextView>(R.id.mtv_fans)
            .setTopText(NumberUtil.formatNum(mUserInfo?.fansUserNum))
        requireView().findViewById<TextView>(R.id.tv_introduction).text = mUserInfo?.introduction
        // A null unread flag counts as "0" and hides the dot; "3" parses to 3 and shows it.
        // INVISIBLE keeps the dot's layout space.
        requireView().findViewById<View>(R.id.view_dot).visibility =
            if (Integer.parseInt(mUserInfo?.isUnReadMsg ?: "0") > 0) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_introduction).setOnClickListener {
            if (ClickUtil.canClick()) {
                activity?.let {
                    RouterUtil.startUpdateIntroductionActivity(
                        it,
                        mUserInfo?.introduction
                    )
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_shop).setOnClickListener {
            if (ClickUtil.canClick()) {
                activity?.let {
                    RouterUtil.startBusinessActivity(it)
                }
            }
        }
        // The anchor listener is set only when isAnchor is non-null; "0", "1" and "2" open the
        // edit screen, "-1" the apply screen, and any other value does nothing.
        mUserInfo?.isAnchor?.let { anchor ->
            requireView().findViewById<TextView>(R.id.tv_anchor).setOnClickListener {
                if (ClickUtil.canClick()) {
                    when (anchor) {
                        "0", "1", "2" -> {
                            activity?.let {
                                RouterUtil.startEditForAnchorActivity(it)
                            }
                        }
                        "-1" -> {
                            activity?.let {
                                RouterUtil.startApplyForAnchorActivity(it)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        // Posts to the user info endpoint; either callback ends the refresh animation.
        RetrofitClient.getInstance().invokePost(context, "api/user/info")
            .subscribe(object : CommonSubscriber<BaseResponse<UserInfo?>?>(context, false, false) {
                override fun onSuccess(baseData: BaseResponse<UserInfo?>?) {
                    // The view may be gone by the time the response arrives, hence the safe calls
                    // on view.
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.finishRefresh()
                    // A response without data changes nothing; otherwise the shared cache is
                    // written before mUserInfo so both hold the same object.
                    baseData?.data?.let {
                        UserProfileData.setUserInfo(it)
                        mUserInfo = baseData?.data
                        if (view != null) bindUserData()
                    }
                }

                override fun onError(errMessage: String?, errCode: String?) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.finishRefresh()
                    LogUtils.e("获取个人信息失败")
                }
            })
    }


    /**
     * 接收用户状态变化的消息
     */
    @Subscribe
    fun onReceivedUserStateChangedEvent(event: UserStateChangedEvent) {
        // ProfileChanged rebinds from the cached copy without a request, while Online and
        // refreshData fetch again; other states are ignored.
        if (event.state == UserState.ProfileChanged) { //用户数据改变
            LogUtils.e(TAG, "用户数据改变")
            mUserInfo = UserProfileData.getUserInfo()
            bindUserData()
        } else if (event.state == UserState.Online) {
            getUserInfo()
        } else if (event.state == UserState.refreshData) { //需要刷新用户数据
            getUserInfo()
        }
    }

    /**
     * Any RefreshMineInfoEvent triggers a full refetch.
     */
    @Subscribe
    fun onRefreshUserInfoEvent(event: RefreshMineInfoEvent) {
        getUserInfo()
    }

    /**
     * Runs on the main thread because it writes to a view. It adjusts the held follow count
     * locally instead of refetching.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun FollowChangeEvent(event: ConcernMessageEvent) {
        LogUtils.e("刷新关注数量了哦")
        // isFollow 1 or 2 subtracts one and 3 or 4 adds one, e.g. "12" with 3 becomes "13"; other
        // values or a null count leave it unchanged, but the view is still redrawn.
        event.isFollow?.also { isFollow ->
            if (isFollow == 1 || isFollow == 2) {
                mUserInfo?.let { item ->
                    item.likeUserNum = item.likeUserNum?.let {
                        Integer.parseInt(it) - 1
                    }?.toString()
                }
            } else if (isFollow == 3 || isFollow == 4) {
                mUserInfo?.let { item ->
                    item.likeUserNum = item.likeUserNum?.let {
                        Integer.parseInt(it) + 1
                    }?.toString()
                }
            }
        }
        requireView().findViewById<MineTextView>(R.id.mtv_follow)
            .setTopText(NumberUtil.formatNum(mUserInfo?.likeUserNum))
    }

    //刷新点赞数量
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeMessage(message: LikeMessageEvent) {
        // Changes only collectShortVideoNum in mUserInfo; no view is updated here.
        LogUtils.e(TAG, "刷新点赞数量 :${message.isLike}")
        mUserInfo?.let { userInfo ->
            if (message.isLike == "0") {
                val like = userInfo.collectShortVideoNum?.let { Integer.parseInt(it) - 1 }
                userInfo.collectShortVideoNum = like?.toString()
            } else {
                val like = userInfo.collectShortVideoNum?.let { Integer.parseInt(it) + 1 }
                userInfo.collectShortVideoNum = like?.toString()
            }
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }
}
