/*
 * Tests the app's start, login, registration, password, messaging, settings, logout and push
 * screens under Robolectric. State is set up and checked directly in the stub server's Store. Each
 * test starts logged out with the agreement accepted and the static Store.smsIntervalMs set to 0,
 * and the value is put back after the test. Setup that is not under test goes straight to the
 * server through api (a JSON POST with the token in the body) and get. freshUser uses these to
 * make a registered user and return its phone and token. Screens are reached through mainAs, which
 * logs in and waits for the profile, and through mineTab and settingsOf. Results are read back
 * from server.store or from Robolectric's shadows.
 */
package com.v.shortvideo

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.data.bean.UserInfo
import com.v.shortvideo.receiver.JPushReceiver
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.ui.SplashActivity
import com.v.shortvideo.ui.login.FindPasswordActivity
import com.v.shortvideo.ui.login.LoginActivity
import com.v.shortvideo.ui.login.RegisterActivity
import com.v.shortvideo.ui.message.MessageActivity
import com.v.shortvideo.ui.message.SystemMessageActivity
import com.v.shortvideo.ui.mine.FollowActivity
import com.v.shortvideo.ui.mine.ForgetPayPasswordActivity
import com.v.shortvideo.ui.mine.MineFragmentNew
import com.v.shortvideo.ui.mine.NoticeSettingActivity
import com.v.shortvideo.ui.mine.SettingActivity
import com.v.shortvideo.ui.mine.UpdatePasswordActivity
import com.v.shortvideo.ui.mine.myassets.MyAccountDetailListActivity
import com.v.shortvideo.ui.navigation.NavigationFragment
import com.v.shortvideo.widget.CountDownButton
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import java.time.Duration
import kotlin.random.Random

/** Start, login, register, find password, logout, messages, settings and push messages. */
class SessionTest : AppTest() {
    /**
     * One client serves both api and get. These calls reach the server without going through the
     * app.
     */
    private val http = OkHttpClient()
    /**
     * Holds the value of the static Store field during a test, so that restore can put it back for
     * the tests that follow.
     */
    private var smsInterval = 0L

    @Before
    fun loggedOut() {
        // The interval is static and shared by every test, so it is saved before it is zeroed.
        smsInterval = Store.smsIntervalMs
        Store.smsIntervalMs = 0
        UserDao.setUserToken("")
        // The first-run agreement counts as accepted here. The splash test sets it back to false
        // itself.
        UserDao.setAgree(true)
        UserDao.setUserAgreement(false)
    }

    @After
    fun restore() {
        Store.smsIntervalMs = smsInterval
    }

    @Test
    fun splashShowsAgreementOnFirstRunThenMainTabs() {
        UserDao.setAgree(false)
        val splash = launch(SplashActivity::class.java)
        // The dialog is found by the view it contains, not by its class.
        waitUntil { dialogWith(R.id.tv_confirm) != null }
        assertTrue(texts(dialogWith(R.id.tv_confirm)!!.window!!.decorView).contains("服务协议和隐私政策"))
        click(dialogWith(R.id.tv_confirm)!!.findViewById<View>(R.id.tv_confirm))
        assertTrue(UserDao.isAgree() && splash.isFinishing)
        val main = next() as MainActivity
        // Lets the main screen lay out its tabs before their texts are collected.
        settle(500)
        val shown = texts(main)
        assertTrue(shown.toString(), shown.containsAll(listOf("首页", "动态", "商城", "我的")))
        assertTrue(visibleTab(main) is NavigationFragment)
        // The shop URL is expected to be the stub server's base URL followed by h5/mall.
        assertEquals(server.baseUrl() + "h5/mall", UserProfileData.getShopUrlInfo()?.shopH5Url)
    }

    @Test
    fun loginBySmsCodeAfterAWrongCode() {
        val login = openLoginFromMine()
        val phone = freshPhone()
        login.type(R.id.et_phone, phone)
        login.click(R.id.tv_send_code)
        waitUntil { server.lastSmsCode(phone) != null }
        login.click(R.id.cb_agree)
        // Takes whichever of "0000" and "1111" differs from the code that was sent, so the first
        // attempt is always wrong.
        val wrong = if (server.lastSmsCode(phone) == "0000") "1111" else "0000"
        login.type(R.id.et_code, wrong)
        // The button must already be enabled with a code typed, so the failing attempt really
        // reaches the server.
        assertTrue(login.findViewById<View>(R.id.tv_login).isEnabled)
        login.click(R.id.tv_login)
        waitUntil { toast() == "验证码错误" }
        assertFalse(UserProfileData.isLogin())
        login.type(R.id.et_code, server.lastSmsCode(phone)!!)
        assertTrue(login.findViewById<View>(R.id.tv_login).isEnabled)
        login.click(R.id.tv_login)
        waitUntil { UserProfileData.getUserInfo()?.mobile == phone }
        assertTrue(UserProfileData.isLogin() && login.isFinishing)
        // The id in the app's stored profile must match the server's record for this phone.
        assertEquals(UserProfileData.getUserInfo()?.id, user(phone).s("id"))
    }

    @Test
    fun sendCodeButtonShowsTheColoursItsLayoutGives() {
        // The two colours come only from this attribute set: red before the countdown and grey
        // while it runs.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.normalColor, "#FF0000").addAttribute(R.attr.countDownColor, "#CCCCCC").build()
        val button = CountDownButton(launch(FragmentActivity::class.java), attrs)
        assertEquals(0xFFFF0000.toInt(), (button.background as ColorDrawable).color)
        button.start()
        settle(100)
        // After 100 ms of countdown the background has switched to the countdown colour. The
        // cancel on the next line stops the timer before the test ends.
        assertEquals(0xFFCCCCCC.toInt(), (button.background as ColorDrawable).color)
        button.cancel()
    }

    @Test
    fun registerMakesANewUser() {
        val login = openLoginFromMine()
        login.click(R.id.tv_register)
        val register = next() as RegisterActivity
        val phone = freshPhone()
        register.type(R.id.et_phone, phone)
        register.click(R.id.tv_send_code)
        waitUntil { server.lastSmsCode(phone) != null }
        register.type(R.id.et_check_code, server.lastSmsCode(phone)!!)
        register.type(R.id.et_pwd, "abc123")
        register.click(R.id.cb_agree)
        register.click(R.id.tv_choose_address)
        // Accepts the city chooser with its positive button. The city it puts in tv_choose_address
        // is what the server must store.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE))
        settle(100)
        register.click(R.id.tv_register)
        waitUntil { UserProfileData.getUserInfo()?.mobile == phone }
        assertTrue(register.isFinishing)
        assertEquals(register.findViewById<TextView>(R.id.tv_choose_address).text, user(phone).s("city"))
    }

    @Test
    fun findPasswordThenLoginByPassword() {
        val (phone, _) = freshUser()
        val before = user(phone).s("password")
        val login = openLoginFromMine()
        // In password mode the same tv_register button opens FindPasswordActivity, unlike in
        // registerMakesANewUser, where it opens registration.
        login.click(R.id.tv_pwd)
        login.click(R.id.tv_register)
        val find = next() as FindPasswordActivity
        find.type(R.id.et_phone, phone)
        find.click(R.id.tv_send_code)
        // Waits for both the code on the server and the send button turning disabled as its
        // countdown starts.
        waitUntil { server.lastSmsCode(phone) != null && !find.findViewById<View>(R.id.tv_send_code).isEnabled }
        find.type(R.id.et_check_code, server.lastSmsCode(phone)!!)
        find.type(R.id.et_pwd, "newpass1")
        find.click(R.id.tv_submit)
        waitUntil { toast() == "密码设置成功" }
        assertNotEquals(before, user(phone).s("password"))
        // Closing the find-password screen returns to the login screen, which stayed open in
        // password mode.
        find.finish()
        login.type(R.id.et_phone, phone)
        login.type(R.id.et_pwd, "newpass1")
        login.click(R.id.cb_agree)
        login.click(R.id.tv_login)
        waitUntil { UserProfileData.getUserInfo()?.mobile == phone }
        assertTrue(UserProfileData.isLogin())
    }

    @Test
    fun messagesShowServerCountsAndSystemMessages() {
        val (phone, token) = freshUser()
        val me = user(phone).s("id")
        val (phoneA, tokenA) = freshUser()
        val (phoneB, tokenB) = freshUser()
        repeat(2) { get("h5/chat?_t=$tokenA&_k=$me&text=hi$it") }
        get("h5/chat?_t=$token&_k=${user(phoneB).s("id")}&text=hello")
        // A and then B follow me. The system messages are expected newest first, so B comes before
        // A.
        api("api/user/likeToUser", tokenA, "userId" to me)
        api("api/user/likeToUser", tokenB, "userId" to me)
        val mine = mineTab(mainAs(token))
        click(mine.requireView().findViewById(R.id.lay_message))
        val messages = next() as MessageActivity
        val rv = messages.findViewById<RecyclerView>(R.id.rv_message)
        // rows leaves out the load-more footer, so the count is the two conversations.
        waitUntil { rows(rv).size == 2 }
        val byName = rows(rv).associateBy { it.findViewById<TextView>(R.id.tv_title).text.toString() }
        assertEquals(View.VISIBLE, byName.getValue(user(phoneA).s("name")).findViewById<View>(R.id.view_unread).visibility)
        assertEquals(View.INVISIBLE, byName.getValue(user(phoneB).s("name")).findViewById<View>(R.id.view_unread).visibility)
        messages.click(R.id.tv_follow)
        val system = next() as SystemMessageActivity
        val items = system.findViewById<RecyclerView>(R.id.rv_message)
        waitUntil { rows(items).size == 2 }
        assertEquals(listOf(user(phoneB).s("name") + " 关注了你", user(phoneA).s("name") + " 关注了你"),
            rows(items).map { it.findViewById<TextView>(R.id.tv_msg).text.toString() })
        click(rows(items)[0])
        assertTrue(next() is FollowActivity)
        // Opening the first system message marks it read on the server: exactly one of my messages
        // gets status "1".
        waitUntil { server.store.systemMessages.count { it.s("userId") == me && it.s("status") == "1" } == 1 }
    }

    @Test
    fun updatePassword() {
        val (phone, token) = freshUser()
        val settings = settingsOf(mainAs(token))
        val password = user(phone).s("password")
        settings.click(R.id.tv_update_pwd)
        val update = next() as UpdatePasswordActivity
        // "123456" is the password freshUser registers with by default.
        update.type(R.id.et_old_pwd, "123456")
        update.type(R.id.et_new_pwd, "654321")
        update.type(R.id.et_sure_pwd, "654321")
        update.click(R.id.tv_login)
        waitUntil { update.isFinishing }
        assertNotEquals(password, user(phone).s("password"))
    }

    @Test
    fun payPassword() {
        val (phone, token) = freshUser()
        val settings = settingsOf(mainAs(token))
        settings.click(R.id.tv_forget_pay_pwd)
        val pay = next() as ForgetPayPasswordActivity
        pay.click(R.id.tv_send_code)
        waitUntil { !pay.findViewById<View>(R.id.tv_send_code).isEnabled }
        // No phone is typed here. The code is read from the server for the logged-in user's phone.
        pay.type(R.id.et_check_code, server.lastSmsCode(phone)!!)
        pay.type(R.id.et_pwd, "246810")
        pay.type(R.id.et_pwd_again, "246810")
        pay.click(R.id.tv_submit)
        waitUntil { pay.isFinishing }
        assertTrue(user(phone).s("payPassword") != null)
    }

    @Test
    fun noticeSwitchesChangeThePushConfig() {
        val (phone, token) = freshUser()
        val settings = settingsOf(mainAs(token))
        click(settings.findViewById(R.id.tv_notice))
        val notice = next() as NoticeSettingActivity
        val system = notice.findViewById<ImageView>(R.id.iv_system_switch)
        val follow = notice.findViewById<ImageView>(R.id.iv_follow_switch)
        // Waits until the switch state has loaded from the server and the click listener is
        // attached; tapping earlier would change nothing.
        waitUntil { system.isSelected && system.hasOnClickListeners() }
        click(system)
        waitUntil { !system.isSelected }
        click(follow)
        waitUntil { !follow.isSelected }
        // A field the server never set counts as "0" through the elvis default.
        assertEquals(listOf("1", "0", "0", "1"), listOf("jpushSys", "jpushStore", "jpushComment", "jpushFriend").map { user(phone).s(it) ?: "0" })
    }

    @Test
    fun versionCheckShowsTheUpdateDialogOrThatTheAppIsUpToDate() {
        val (_, token) = freshUser()
        val settings = settingsOf(mainAs(token))
        settings.click(R.id.lay_version)
        waitUntil { updateDialog() != null }
        assertTrue(updateDialog()!!.containsAll(listOf("发现新版本2.0.0", "V2.0.0", "以后再说")))
        click(dialogWith(R.id.btn_update_sure)!!.findViewById(R.id.btn_update_cancel))
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 2 // the app updated to it
        // Asking again after the version code changed shows the up-to-date toast instead of the
        // dialog.
        settings.click(R.id.lay_version)
        waitUntil { toast() == "已是最新版本" }
    }

    @Test
    fun mainChecksTheVersionAndShowsTheUpdateDialog() {
        // Grants storage permissions before launch. The test then advances five seconds of
        // main-looper time so that main's own version check runs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        launch(MainActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitUntil { updateDialog() != null }
        assertTrue(updateDialog()!!.contains("1. 修复已知问题\n2. 优化直播体验"))
    }

    @Test
    fun logoutClearsTheToken() {
        val (_, token) = freshUser()
        val main = mainAs(token)
        val settings = settingsOf(main)
        val me = UserProfileData.getUserInfo()?.id
        settings.click(R.id.tv_logout)
        waitUntil { dialogWith(R.id.confirm) != null }
        click(dialogWith(R.id.confirm)!!.findViewById<View>(R.id.confirm))
        assertFalse(UserProfileData.isLogin())
        assertEquals("", UserDao.getUserToken())
        assertFalse(UserProfileData.isUserSelf(me)) // the profile went with the token
        settle(200)
        // After logout the main screen is back on the home tab, with NavigationFragment visible.
        assertTrue(main.findViewById<RadioButton>(R.id.rb_index).isChecked && visibleTab(main) is NavigationFragment)
    }

    @Test
    fun paymentPushSaysTheAmountAndATappedNoticeOpensTheAccountDetails() {
        val played = mutableListOf<ShadowMediaPlayer>()
        // Every player reports a 100 ms duration and no preparation delay, so each clip ends well
        // within the 20 × 100 ms idle below.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        // Records each created player in creation order, which is the order the clips were queued.
        ShadowMediaPlayer.setCreateListener { _, shadow -> played += shadow }
        app.sendBroadcast(Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").addCategory(app.packageName)
            .putExtra("contentType", "1").putExtra("extra", "{\"money\":\"12.5\"}"))
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        // 12.5 is spoken as received, then ten, 2, dot, 5 and yuan, one clip each.
        assertEquals(listOf(R.raw.voice_received, R.raw.voice_ten, R.raw.voice_2, R.raw.voice_dot, R.raw.voice_5, R.raw.voice_yuan),
            played.map { it.sourceResId })
        app.sendBroadcast(Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.packageName) // a tapped notice
            .putExtra("notificationExtras", "{\"type\":\"1\"}"))
        shadowOf(Looper.getMainLooper()).idle()
        // A tapped notice of type "1" opens the account details list.
        assertEquals(MyAccountDetailListActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        app.sendBroadcast(Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.packageName) // a notice without a type
            .putExtra("notificationExtras", "{}"))
        shadowOf(Looper.getMainLooper()).idle()
        // A notice without a type opens the message list.
        assertEquals(MessageActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    // ---- rules and error paths the jobs rest on

    @Test
    fun invalidTokenLogsOutAndOpensLogin() {
        // A token the server has no session for.
        UserProfileData.login("no-such-token")
        launch(MainActivity::class.java)
        waitUntil { !UserProfileData.isLogin() }
        assertEquals("登录已失效，请重新登录", toast())
        // Drains every started activity, because the login screen need not be the last one
        // started.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(opened.toString(), opened.any { it.component?.className == LoginActivity::class.java.name })
    }

    @Test
    fun splashTokenRefreshRefusedGoesOnAsGuest() {
        UserDao.setUserToken("stale-token")
        // Sets a stale token with a stored profile. The splash screen must finish, leave the user
        // logged out and start main as its last activity.
        UserProfileData.setUserInfo(UserInfo(id = "999999999"))
        val splash = launch(SplashActivity::class.java)
        waitUntil { splash.isFinishing }
        assertFalse(UserProfileData.isLogin())
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertEquals(MainActivity::class.java.name, opened.last().component?.className)
    }

    // ---- helpers

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Uses the toast's text if it has one. Otherwise it takes the first text in the toast's custom
     * view.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.let { ShadowToast.getTextOfLatestToast() ?: it.view?.let(::texts)?.firstOrNull() }

    /** A list's item rows (without the load-more footer). */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.tv_title) != null }

    /**
     * Finds the newest shown dialog that is still showing and contains the given view.
     */
    private fun dialogWith(id: Int) = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    private fun updateDialog() = dialogWith(R.id.btn_update_sure)?.let { texts(it.window!!.decorView) }

    /**
     * The visible tab is the fragment in fl_main_container that is added and not hidden. first
     * throws if there is none.
     */
    private fun visibleTab(main: FragmentActivity) = main.supportFragmentManager.fragments.first { it.isAdded && !it.isHidden && it.id == R.id.fl_main_container }

    /**
     * "166" plus a number from 10000000 to 99999998 gives an 11-digit phone, for example
     * 16612345678.
     */
    private fun freshPhone() = "166" + Random.nextInt(10000000, 99999999)

    /**
     * first throws if no stored user has this mobile.
     */
    private fun user(phone: String) = server.store.users.values.first { it.s("mobile") == phone }

    private fun openLoginFromMine(): LoginActivity {
        val main = launch(MainActivity::class.java)
        click(main.findViewById<RadioButton>(R.id.rb_mine))
        // Tapping the Mine tab while logged out starts LoginActivity, which is taken as the next
        // started activity.
        return next() as LoginActivity
    }

    private fun mainAs(token: String): MainActivity {
        UserProfileData.login(token)
        val main = launch(MainActivity::class.java)
        // Waits until the app has loaded a profile whose id is the user the server's session maps
        // this token to.
        waitUntil { UserProfileData.getUserInfo()?.id == server.store.sessions[token] }
        return main
    }

    private fun mineTab(main: MainActivity): MineFragmentNew {
        click(main.findViewById<RadioButton>(R.id.rb_mine))
        waitUntil { (visibleTab(main) as? MineFragmentNew)?.view?.findViewById<TextView>(R.id.tv_name)?.text?.isNotEmpty() == true } // its own profile call answered
        return visibleTab(main) as MineFragmentNew
    }

    private fun settingsOf(main: MainActivity): SettingActivity {
        click(mineTab(main).requireView().findViewById(R.id.iv_setting))
        return next() as SettingActivity
    }

    /** A new user on the server (the test's own setup), with a token. */
    private fun freshUser(password: String = "123456"): Pair<String, String> {
        val phone = freshPhone()
        // Asks the server for a code first, so that lastSmsCode has one to register with.
        api("api/login/getAuthCode", null, "mobile" to phone)
        val reply = api("api/login/accountRegister", null, "mobile" to phone, "authCode" to server.lastSmsCode(phone), "password" to password, "city" to "重庆")
        // The token is taken from data.token in the registration reply.
        return phone to reply.getAsJsonObject("data")["token"].asString
    }

    private fun api(path: String, token: String?, vararg params: Pair<String, String?>): JsonObject {
        val body = JsonObject().apply { token?.let { addProperty("token", it) }; params.forEach { addProperty(it.first, it.second) } }
        val request = Request.Builder().url(server.baseUrl() + path)
            .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build()
        // use closes the response. The body must parse as a JSON object, or the call throws.
        return http.newCall(request).execute().use { JsonParser.parseString(it.body()!!.string()).asJsonObject }
    }

    /**
     * A GET whose response is closed unread; it is used only to change server state.
     */
    private fun get(path: String) = http.newCall(Request.Builder().url(server.baseUrl() + path).build()).execute().close()
}
