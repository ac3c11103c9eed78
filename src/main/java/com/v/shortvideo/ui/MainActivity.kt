/*
 * Hosts the app's four bottom tabs and starts the signed-in session work when the screen opens.
 * Tab switches from the radio group, new intents and saved state all go through replaceFragment,
 * using one shared list of fragment instances. If the user is logged in, startup runs a chain of
 * steps: fetch the profile, post UserInitCompleteEvent, fetch a live-room signature, then log in
 * to MLVBLiveRoom. An EventBus subscriber sends the screen back to the first tab when the user
 * goes offline, and re-runs the profile fetch and push registration when the user comes online.
 * Location, a version check delayed by five seconds, and push registration are also started from
 * initView.
 */
package com.v.shortvideo.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.RadioButton
import android.widget.Toast
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.AppUtils
import com.lxj.xpopup.XPopup
import com.tencent.live.liveroom.IMLVBLiveRoomListener
import com.tencent.live.liveroom.MLVBLiveRoom
import com.tencent.live.liveroom.roomutil.commondef.LoginInfo
import com.tencent.live.socket.WebSocketClient
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.data.bean.UserInfo
import com.v.common.data.event.UserState
import com.v.common.data.event.UserStateChangedEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.fragment.BaseFragment
import com.v.common.util.DensityUtils
import com.v.common.util.LogUtils
import com.v.common.util.RouteUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.LiveSignBean
import com.v.shortvideo.bean.VersionBean
import com.v.shortvideo.data.event.UserInitCompleteEvent
import com.v.shortvideo.ui.adapter.TestAdapter
import com.v.shortvideo.ui.dynamic.DynamicFragment
import com.v.shortvideo.ui.mine.MineFragmentNew
import com.v.shortvideo.ui.navigation.NavigationFragment
import com.v.shortvideo.ui.pop.MainPublishPop
import com.v.shortvideo.utils.MyCommonUtil
import com.v.shortvideo.utils.PickViewUtil
import com.v.shortvideo.utils.replaceFragment
import com.v.shortvideo.utils.route.RouterUtil
import com.v.shortvideo.utils.showPublishShortVideoDialog
import com.v.shortvideo.widget.ManualRadioGroup
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainActivity : BaseActivity() {

    /**
     * Time of the last back press that did not leave, in milliseconds; 0 means no press is
     * pending, so the next press only shows the hint.
     */
    private var lastBackTime = 0L

    /**
     * Shared across the process so other screens can read the last known coordinates;
     * startLocation writes them as strings, and they stay "0" until it reports a position.
     */
    companion object {
        var mLat = "0"
        var mLng = "0"
        var mCity = "重庆"
    }
    /**
     * Current tab position from 0 to 3; it is saved in onSaveInstanceState and read back in
     * initView so a recreated activity reopens the same tab.
     */
    private var mIndex = 0
    private val TAG = "MainActivity"
    private val mHandler = Handler()

    private val mAdapter: TestAdapter by lazy { TestAdapter() }

    /**
     * Holds one fragment instance per tab, and each switch reuses it; positions 0 to 3 match
     * rb_index, rb_active, rb_chat and rb_mine.
     */
    private var mFragmentList: List<BaseFragment> = mutableListOf(NavigationFragment(),
            DynamicFragment(), WebFragment.newInstance(1), MineFragmentNew())

    override val useEventBus = true

    override val layoutId = R.layout.activity_main

    override val translucentStatus = true

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtils.e(TAG, "newintent")
        // Only a SHOW_INDEX of 3 has an effect here, switching to the Mine tab; any other value,
        // or no extra at all, leaves the current tab as it is.
        val showIndex = intent?.getIntExtra("SHOW_INDEX", 4)
        if (showIndex != null && showIndex == 3) {
            rb_mine.isChecked = true
            replaceFragment(R.id.fl_main_container, mFragmentList[3], supportFragmentManager)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("tab_position", mIndex)
    }

    override fun initView() {
        if (UserProfileData.isLogin) {
            getUserInfo()
        }
        // Saved state takes priority over the launch intent, so after recreation the intent's
        // SHOW_INDEX is not looked at again.
        if (savedInstanceState != null) {
            mIndex = savedInstanceState!!.getInt("tab_position", 0)
        } else if (intent.getIntExtra("SHOW_INDEX", 0) == 3) {
            mIndex = 3
        }
        // -1 is passed as home_type, the same value a manual tab click sends.
        loadFragment(mIndex, -1)
        rg_main.setOnChildRadioButtonClickedListener(mRadioButtonClickedListener)
        rb_open_camera.setOnClickListener {
            UserProfileData.judgeUserIsLogged(this@MainActivity) {
                if (UserProfileData.userInfo?.isAnchor == "1") {
                    // Anchors get a popup menu above the button; any other user, or a profile not
                    // yet loaded, gets the plain short-video publish dialog.
                    XPopup.Builder(this@MainActivity)
                        .atView(rb_open_camera)
                        .offsetX(
                            -(DensityUtils.getDip2px(173) - rb_open_camera.width) / 2
                        )
                        .hasShadowBg(false) // 去掉半透明背景
                        .asCustom(MainPublishPop(this))
                        .show()
                } else {
                    showPublishShortVideoDialog()
                }
            }
        }
        // Posted right away so listeners can start without a profile; getUserInfo posts the same
        // event again once the profile has arrived.
        EventBus.getDefault().post(UserInitCompleteEvent())

        RouteUtil.startLocation(this@MainActivity) {
            mLat = it?.latitude.toString()
            mLng = it?.longitude.toString()
        }
        MyCommonUtil.deleteApk(this@MainActivity)
        // The version check runs five seconds after start; onDestroy clears the handler, so the
        // check is dropped if the activity closes first.
        mHandler.postDelayed({
            getAppVersion()
        }, 5000)
        registerId()
    }

    override fun onDestroy() {
        // Removes the pending delayed version check so it cannot run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun initSocket() {
        WebSocketClient().connect()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to every attached fragment, which checks the result code itself.
        if (supportFragmentManager.fragments.isNotEmpty()) {
            supportFragmentManager.fragments.forEach {
                it.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Clicking the tab that is already checked does nothing; only a click on a new tab, or on a
     * tab when none is checked, switches fragments.
     */
    private val mRadioButtonClickedListener = object : ManualRadioGroup.OnChildRadioButtonClickedListener {
        override fun onRadioButtonClickedWhenCheckedNone(radioButton: RadioButton?) {
            if (radioButton != null) {
                changeFragmentSelect(radioButton)
            }
        }

        override fun onRadioButtonCheckedClicked(clickedRadioButton: RadioButton?) {
        }

        override fun onRadioButtonDifferentFromCheckedClicked(clickedRadioButton: RadioButton?, checkedRadioButton: RadioButton?) {
            if (clickedRadioButton != null) {
                changeFragmentSelect(clickedRadioButton)
            }
        }
    }

    /**
     * Public entry for switching tabs: it checks the matching radio button, then passes childIndex
     * to the fragment as the home_type argument; an index outside 0 to 3 still checks nothing but
     * fails on the list lookup.
     */
    fun loadFragment(index: Int, childIndex: Int = 0) {
        mIndex = index
        when (index) {
            0 -> rb_index.isChecked = true
            1 -> rb_active.isChecked = true
            2 -> rb_chat.isChecked = true
            3 -> rb_mine.isChecked = true
        }
        val bundle = Bundle()
        bundle.putInt("home_type", childIndex)
        val targetFragment = mFragmentList[index]
        targetFragment.arguments = bundle
        replaceFragment(R.id.fl_main_container, targetFragment, supportFragmentManager)
    }

    private fun showChooseCityDialog() {
        val pickViewUtil = PickViewUtil()
        pickViewUtil.showCustomPickView(
            this,
            object : PickViewUtil.OnSelectListener {
                override fun onSelect(pro: String, city: String, county: String) {
                    // Province, city and county are joined with single spaces, for example "A B
                    // C", and saved as the user's city field.
                    val address = "$pro $city $county"
                    postUserInfo(city = address)
                }
            }
        )
    }

    override fun onBackPressed() {
        val nowTime = System.currentTimeMillis()
        // Two presses less than a second apart open the launcher and then finish the activity; for
        // example, a press at 5000 ms followed by one at 5600 ms leaves, while one at 6200 ms only
        // shows the hint again and restarts the window from 6200.
        if (nowTime - lastBackTime < 1000) {
            lastBackTime = 0
            val home = Intent()
            home.action = Intent.ACTION_MAIN
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
            super.onBackPressed()
            return
        }
        lastBackTime = nowTime
        Toast.makeText(this, "再按一次回到桌面", Toast.LENGTH_SHORT).show()
    }

    private fun changeFragmentSelect(clickedRadioButton: RadioButton) {
        when (clickedRadioButton.id) {
            R.id.rb_index -> setFragmentSelect(clickedRadioButton, 0)
            R.id.rb_active -> setFragmentSelect(clickedRadioButton, 1)
            R.id.rb_chat -> setFragmentSelect(clickedRadioButton, 2)
            // The Mine tab switch is passed as a block to judgeUserIsLogged, so the tab only
            // changes through that login check.
            R.id.rb_mine -> {
                UserProfileData.judgeUserIsLogged(this@MainActivity) {
                    setFragmentSelect(clickedRadioButton, 3)
                }
            }
        }
    }

    /**
     * Unlike loadFragment, this always sends home_type -1, and it checks the button only after the
     * fragment has been replaced.
     */
    private fun setFragmentSelect(button: RadioButton, postion: Int) {
        mIndex = postion
        val bundle = Bundle()
        bundle.putInt("home_type", -1)
        val targetFragment = mFragmentList[postion]
        targetFragment.arguments = bundle
        replaceFragment(R.id.fl_main_container, targetFragment, supportFragmentManager)
        button.isChecked = true
    }

    private fun getUserInfo() {
        RetrofitClient.getInstance().invokePost(this, "api/user/info")
            .subscribe(object : CommonSubscriber<BaseResponse<UserInfo>>(this, false, false) {
                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<UserInfo>?) {
                    // A response without data keeps the cached profile, but the completion event
                    // and the signature request still run.
                    t?.data?.let {
                        UserProfileData.userInfo = it
                    }

                    LogUtils.e(TAG, "获取个人信息完成 ")
                    EventBus.getDefault().post(UserInitCompleteEvent())
                    getSign()
                    // The city picker appears only when UserDao.isAgree is true and the fetched
                    // profile has a null or empty city; if data is missing, the comparison with
                    // true fails and no dialog is shown.
                    if (UserDao.isAgree && (t?.data?.let { it.city.isNullOrEmpty() } == true)) {
                        showChooseCityDialog()
                    }
                }
            })
    }

    private fun getSign() {
        RetrofitClient.getInstance().invokePost(this, "api/live/getImUserSig")
            .subscribe(object : CommonSubscriber<BaseResponse<LiveSignBean?>>(this, false, false) {
                override fun onError(msg: String?, code: String?) {
                    LogUtils.e("获取签名失败")
                }

                override fun onSuccess(t: BaseResponse<LiveSignBean?>?) {
                    // The live-room login runs only when a non-null userSig comes back; if it is
                    // missing or the request fails, no login is tried.
                    t?.data?.userSig?.let {
                        loginMLVB(it)
                    }
                }
            })

    }

    /**
     * Sends the local version code and asks the updater to run only when the server's
     * appVersionNum, converted with toInt, is strictly greater; for example, a server value of 12
     * against a local 11 starts the update route, but 11 against 11 does nothing.
     */
    private fun getAppVersion() {
        RetrofitClient.getInstance().invokePostNoToken(this, "api/down/getAppVersion",
                mutableMapOf("appVersionNum" to AppUtils.getAppVersionCode()))
                .subscribe(object : CommonSubscriber<BaseResponse<VersionBean>?>(this, false, false) {
                    override fun onError(msg: String?, code: String?) {
                        if (msg != null) LogUtils.e(msg)
                    }

                    override fun onSuccess(t: BaseResponse<VersionBean>?) {
                        val appVersionNum = t?.data?.appVersionNum
                        if (appVersionNum != null) {
                            if (appVersionNum.toInt() > AppUtils.getAppVersionCode()) {
                                t?.data?.let {
                                    RouterUtil.startCheckApkVersion(this@MainActivity, it)
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Sends the JPush registration id to the server on start and on each Online event; errors are
     * only logged and a success is ignored.
     */
    private fun registerId() {
        val reqBody = mutableMapOf<String, String?>()
        reqBody["registrationId"] = JPushInterface.getRegistrationID(applicationContext)
        RetrofitClient.getInstance().invokePost(this, "api/jpush/registerJPush", reqBody)
                .subscribe(object : CommonSubscriber<BaseResponse<VersionBean>?>(this, false, false) {
                    override fun onError(msg: String?, code: String?) {
                        if (msg != null) LogUtils.e(msg)
                    }

                    override fun onSuccess(t: BaseResponse<VersionBean>?) {
                    }
                })
    }

    /**
     * Every key is sent, and the ones not given are sent as null; on success only the non-null
     * arguments are copied into the cached profile.
     */
    private fun postUserInfo(
        name: String? = null,
        sex: String? = null,
        city: String? = null
    ) {
        val reqBody = mutableMapOf<String, String?>()
        reqBody["name"] = name
        reqBody["sex"] = sex
        reqBody["city"] = city
        RetrofitClient.getInstance().invokePost(this, "api/user/modifyUserInfo", reqBody)
            .subscribe(object : CommonSubscriber<BaseResponse<Any?>>(this, true, false) {
                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }
                override fun onSuccess(t: BaseResponse<Any?>?) {
                    val userInfo = UserProfileData.userInfo
                    if (name != null && userInfo != null) {
                        userInfo.name = name
                    }
                    if (sex != null && userInfo != null) {
                        userInfo.sex = sex
                    }
                    if (city != null && userInfo != null) {
                        userInfo.city = city
                    }
                    if (userInfo != null) {
                        // Assigning the same object back to UserProfileData.userInfo runs whatever
                        // that setter does, so the changed fields go through it.
                        UserProfileData.userInfo = userInfo
                    }

                    // Other screens refresh through this ProfileChanged event; this activity's own
                    // subscriber handles only Offline and Online.
                    EventBus.getDefault().post(UserStateChangedEvent(UserState.ProfileChanged))
                    showCenterToast("保存成功")
                }
            })
    }

    private fun loginMLVB(sign: String) {
        val loginInfo = LoginInfo()
        // placeholder for the live room SDK app id
        loginInfo.sdkAppID = 0
        // The user id, name and avatar come from the cached profile, which getUserInfo fills just
        // before it asks for the signature.
        loginInfo.userID = UserProfileData.userInfo?.id
        loginInfo.userSig = sign
        loginInfo.userName = UserProfileData.userInfo?.name
        loginInfo.userAvatar = UserProfileData.userInfo?.headUrl
        MLVBLiveRoom.sharedInstance(this).login(
            loginInfo, object : IMLVBLiveRoomListener.LoginCallback {
                override fun onSuccess() {
                    LogUtils.e("onSuccess: ")
                }

                override fun onError(errorCode: Int, info: String) {
                    LogUtils.e("onError: errorCode = $errorCode info = $info")
                }
            })
    }

    @Subscribe
    fun onReceivedUserStateChangedEvent(event: UserStateChangedEvent) {
        // Going offline shows the first tab again; coming online refreshes the profile, which
        // leads on to the signature and live-room login, and registers the push id again.
        if (event.state == UserState.Offline) {
            rb_index.isChecked = true
            replaceFragment(R.id.fl_main_container, mFragmentList[0], supportFragmentManager)
        } else if (event.state == UserState.Online) {
            getUserInfo()
            registerId()
        }
    }
}
