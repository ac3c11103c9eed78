/*
 * Shows another user's profile page. initView builds three list fragments for the user id from the
 * intent, puts them in a ViewPager with two tab bars, and then requests the profile from
 * api/user/info. When data arrives, bindUserData fills the header and attaches the click handlers,
 * so those handlers only exist after a successful load. The follow, block and report actions send
 * requests to the server. A follow result goes out as a ConcernMessageEvent on EventBus, and
 * onConcernMessage uses it to update mUserInfo.isLikeUser and switch between the follow and
 * followed views.
 */
package com.v.shortvideo.ui.mine

import android.net.Uri
import android.view.View

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.data.bean.StatusBean
import com.v.common.data.bean.UserInfo
import com.v.common.data.event.ConcernMessageEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewConvertListener
import com.v.common.ui.dialog.base.ViewHolder
import com.v.common.ui.fragment.BaseFragmentPagerAdapter
import com.v.common.util.ClickUtil
import com.v.common.util.LogUtils
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.loadHeadImg
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.ui.dialog.PersonalSettingDialog
import com.v.shortvideo.utils.route.RouterUtil

import kotlinx.android.synthetic.main.activity_other_userinfo.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OtherUserInfoActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_other_userinfo
    override val useEventBus: Boolean
        get() = true
    override val darkMode: Boolean
        get() = true
    /**
     * Holds the profile from the last successful api/user/info response. It stays null until then,
     * so the null-safe reads below show nothing.
     */
    private var mUserInfo: UserInfo? = null

    /**
     * Screen Y threshold in pixels, equal to the title bar's height. The scroll listener compares
     * the inline tab bar's screen position against it.
     */
    private var toolBarPositionY = 0

    private val mFragments = mutableListOf<Fragment>()
    /**
     * The order must match mFragments, because the adapter pairs titles and fragments by index.
     */
    private var mTitleList = mutableListOf("作品", "赞过", "商品")

    private lateinit var mPagerAdapter: BaseFragmentPagerAdapter
    /**
     * Read lazily from the "user_id" extra. If the extra is missing this is null, and null is
     * passed on to the fragments and requests.
     */
    private val mUserId: String? by lazy { intent?.getStringExtra("user_id") }
    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)

        // The first argument, 1 or 2, is the only thing that tells the two VideoListFragment pages
        // apart.
        mFragments.add(VideoListFragment.newInstance(1, mUserId))
        mFragments.add(VideoListFragment.newInstance(2, mUserId))
        mFragments.add(GoodsListFragment.newInstance(mUserId))
        mPagerAdapter = BaseFragmentPagerAdapter(mFragments, mTitleList, supportFragmentManager)
        vp_mine.adapter = mPagerAdapter
        // Both tab layouts are attached to the same pager, so switching tabs in either one moves
        // the pager and the other bar follows.
        tab_mine.setupWithViewPager(vp_mine)
        tab_magic.setupWithViewPager(vp_mine)
        // The view may not be measured yet, so this can read 0. The posted runnable reads the
        // height again after layout.
        toolBarPositionY = title_view.height
        title_view.post {
            toolBarPositionY = title_view.height
        }
        // Show the pinned tab bar once the inline tabs scroll under the title bar
        scrollview.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY ->
            val locations = IntArray(2)
            // locations[1] is the tab bar's top on screen. For example, if the title height is 150
            // and the tab top is at 120, the pinned bar is shown and
            // scrollview.setNeedScroll(false) is called.
            tab_mine.getLocationOnScreen(locations)
            if (locations[1] < toolBarPositionY) {
                tab_magic.visibility = View.VISIBLE
                scrollview.setNeedScroll(false)
            } else {
                tab_magic.visibility = View.GONE
                scrollview.setNeedScroll(true)
            }
        })
        vp_mine.adapter = mPagerAdapter
        // With three pages, a limit of 3 keeps every fragment alive once it has been created.
        vp_mine.offscreenPageLimit = 3
        getUserInfo()
    }

    /**
     * Called only from getUserInfo's onSuccess, and only when the response data is non-null.
     */
    private fun bindUserData() {
        loadHeadImg(this@OtherUserInfoActivity, iv_head, mUserInfo?.headUrl)
        tv_name.text = mUserInfo?.name
        // "0" shows the female icon. Any other value, null included, shows the male icon.
        iv_sex.setImageResource(if (mUserInfo?.sex == "0") R.mipmap.ic_female else R.mipmap.ic_male)
        mUserInfo?.userGrade?.let {
            tv_grade.setGrade(it.toInt())
        }
        tv_invite_code.text = mUserInfo?.inviteCode
        tv_introduction.text = mUserInfo?.introduction
        tv_introduction.visibility = if (mUserInfo?.introduction.isNullOrEmpty()) View.GONE else View.VISIBLE

        mtv_like.setTopText(mUserInfo?.likeNum)
        mtv_follow.setTopText(mUserInfo?.likeUserNum)
        mtv_fans.setTopText(mUserInfo?.fansUserNum)
        tv_city.visibility = if (mUserInfo?.city.isNullOrEmpty()) View.GONE else View.VISIBLE
        tv_city.text = mUserInfo?.city


        // "0" means not followed: the follow button is shown. Any other value shows the followed
        // label. A null value leaves both views as the layout set them.
        mUserInfo?.isLikeUser?.let {
            if (it == "0") {
                lay_follow.visibility = View.VISIBLE
                tv_is_follow.visibility = View.GONE
            } else {
                lay_follow.visibility = View.GONE
                tv_is_follow.visibility = View.VISIBLE
            }
        }
        title_view.setForwardListener {
            showSettingDialog(mUserInfo?.id, mUserInfo?.inviteCode, mUserInfo?.name)
        }
        // Both buttons call the same endpoint, and the status the server returns decides whether
        // it counted as a follow or an unfollow (see showFollowStatus).
        lay_follow.setOnClickListener {
            UserProfileData.judgeUserIsLogged(this, {
                mUserInfo?.id?.let {
                    follow(it)
                }
            })
        }
        tv_is_follow.setOnClickListener {
            UserProfileData.judgeUserIsLogged(this, {
                mUserInfo?.id?.let {
                    follow(it)
                }
            })
        }
        //聊天
        btn_chat.setOnClickListener {
            if (ClickUtil.canClick()) {
                // Builds the chat URL from the vlsdIm base, the user token, and the URI-encoded
                // user id and name.
                RouteUtil.startWebActivity(
                    this,
                    "${UserProfileData.getShopUrlInfo()?.vlsdIm}?_t=${UserDao.getUserToken()}&_k=${Uri.encode(mUserId)}&name=${Uri.encode(mUserInfo?.name.orEmpty())}"
                )
            }
        }

        tab_mine.getTabAt(0)?.text = "作品"
        tab_mine.getTabAt(1)?.text = "赞过"
        tab_mine.getTabAt(2)?.text = "商品"
        tab_magic.getTabAt(0)?.text = "作品"
        tab_magic.getTabAt(1)?.text = "赞过"
        tab_mine.getTabAt(2)?.text = "商品"
    }

    /**
     * 展示用户设置
     */
    private fun showSettingDialog(
        userId: String?,
        inviteCode: String?,
        nickname: String?
    ) {
        // Builds a bottom dialog with report and blacklist items. Each handler asks for a login
        // check, then dismisses the dialog.
        PersonalSettingDialog.newInstance(userId, inviteCode, nickname).setConvertListener(object : ViewConvertListener {
            override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
                holder?.setOnClickListener(R.id.tv_jb, View.OnClickListener {
                    UserProfileData.judgeUserIsLogged(this@OtherUserInfoActivity, {
                        // Report uses mUserId from the intent, while blacklist uses the userId
                        // argument, which comes from mUserInfo.id.
                        RouterUtil.startReportActivity(
                            this@OtherUserInfoActivity,
                            mUserId
                        )
                    })
                    // Runs right after judgeUserIsLogged returns, so the dialog closes whatever
                    // the login check decides.
                    dialog?.dismiss()
                })
                holder?.setOnClickListener(R.id.tv_hmd, View.OnClickListener {
                    UserProfileData.judgeUserIsLogged(this@OtherUserInfoActivity, {
                        userId?.let { it1 -> addBlock(it1) }
                    })
                    dialog?.dismiss()
                })
            }

        })?.setMargin(15)?.setOutCancel(true)?.setShowBottom(true)
            ?.setAnimStyle(R.style.BottomDialog)?.show(supportFragmentManager)
    }


    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        val map = mutableMapOf<String, Any?>()
        // Sent as is, even when mUserId is null.
        map["userId"] = mUserId
        RetrofitClient.getInstance()
            .invokePost(this@OtherUserInfoActivity, "api/user/info", map)
            .subscribe(object : CommonSubscriber<BaseResponse<UserInfo>>(
                this@OtherUserInfoActivity, false, false
            ) {
                override fun onSuccess(t: BaseResponse<UserInfo>?) {
                    // A null response or null data leaves the page unbound. Errors are only
                    // logged, with no toast.
                    t?.data?.let {
                        mUserInfo = it
                        bindUserData()
                    }
                }

                override fun onError(msg: String, code: String) {
                    LogUtils.e("获取个人信息失败")
                }
            })
    }

    /**
     * 加入黑名单
     */
    internal fun addBlock(userId: String) {
        // The blocked user goes in under the key byUserId. No page state changes; a toast reports
        // the result.
        val map = mutableMapOf<String, Any?>()
        map["byUserId"] = userId
        RetrofitClient.getInstance()
            .invokePost(this@OtherUserInfoActivity, "api/blacklist/add", map)
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(
                this@OtherUserInfoActivity, true, false
            ) {
                override fun onSuccess(t: BaseResponse<Any>?) {
                    showCenterToast("已加入黑名单")
                }

                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }
            })
    }

    /**
     * 关注
     */
    internal fun follow(userId: String) {
        RetrofitClient.getInstance()
            .invokePost(this, "api/user/likeToUser", mutableMapOf("userId" to userId))
            .subscribe(object : CommonSubscriber<BaseResponse<StatusBean>>(
                this, false, false
            ) {
                override fun onSuccess(t: BaseResponse<StatusBean>?) {
                    // Posted rather than applied directly, so this activity's onConcernMessage and
                    // any other subscriber get the same update. The status may be null.
                    EventBus.getDefault().post(ConcernMessageEvent(userId, t?.data?.status))
                }

                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }
            })
    }

    /**
     * Must run on the main thread because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConcernMessage(message: ConcernMessageEvent) {
        showFollowStatus(message.uid, message.isFollow)
    }

    private fun showFollowStatus(uuid: String?, status: Int?) {
        // Ignores events about other users. If both ids are null the check still passes.
        if (mUserId != uuid) return
        // Status 1 or 2 means unfollowed, and isLikeUser becomes "0". Status 3 or 4 means
        // followed, and it becomes "1". For example, status 3 sets "1", which hides lay_follow and
        // shows tv_is_follow. Null or any other status changes nothing but still reapplies the
        // current state.
        if (status == 1 || status == 2) {
            showCenterToast("取消关注成功")
            mUserInfo?.isLikeUser = "0"
        } else if (status == 3 || status == 4) {
            showCenterToast("关注成功")
            mUserInfo?.isLikeUser = "1"
        }
        // Uses the same visibility rule as bindUserData, so both paths show matching views.
        mUserInfo?.isLikeUser?.let {
            if (it == "0") {
                lay_follow.visibility = View.VISIBLE
                tv_is_follow.visibility = View.GONE
            } else {
                lay_follow.visibility = View.GONE
                tv_is_follow.visibility = View.VISIBLE
            }
        }
    }
}
