/*
 * Robolectric UI tests of the app's "mine" screens, run against the local test server. MineBase
 * holds the shared helpers. Some create users and data through direct JSON calls, and others tap
 * views, wait for lists and dialogs, and drive pickers and screens opened for a result.
 * openForResult records each child screen's request intent in a map, and receive takes it back out
 * once the child finishes. So receive must follow openForResult for the same child. MineTest logs
 * a server-made user into the app, walks the profile, follow, report, works and footprint screens,
 * and checks both the UI and the server's records.
 */
package com.v.shortvideo

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.v.common.data.UserProfileData
import com.v.common.data.bean.UserInfo
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.ui.dialog.PersonalSettingDialog
import com.v.shortvideo.ui.dialog.ReportSuccessDialog
import com.v.shortvideo.ui.dialog.SexDialog
import com.v.shortvideo.ui.mine.DynamicActivity
import com.v.shortvideo.ui.mine.FollowActivity
import com.v.shortvideo.ui.mine.MineFragmentNew
import com.v.shortvideo.ui.mine.MyFootprintActivity
import com.v.shortvideo.ui.mine.OtherUserInfoActivity
import com.v.shortvideo.ui.mine.PersonalInfoActivity
import com.v.shortvideo.ui.mine.ReportActivity
import com.v.shortvideo.ui.mine.SettingActivity
import com.v.shortvideo.ui.mine.UpdateIntroductionActivity
import com.v.shortvideo.ui.mine.VideoListFragment
import com.v.shortvideo.ui.mine.VisitorListActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import java.io.File
import java.time.Duration
import java.util.Base64
import kotlin.random.Random

/** Shared by MineTest, AssetsTest, BusinessTest and PublishTest: a logged-in user, taps, pickers and screens opened for a result. */
abstract class MineBase : AppTest() {
    /**
     * One client serves every setup call, so test data is made outside the app's own networking.
     */
    private val http = OkHttpClient()
    /**
     * Each child screen opened by openForResult maps to the intent that started it, so receive can
     * hand its result back under the same request. The entry is removed on delivery.
     */
    private val requests = mutableMapOf<Activity, Intent>()
    /**
     * The server's SMS interval as it was before the test, put back by restoreSms.
     */
    private var smsInterval = 0L

    @Before
    fun host() {
        // Granted up front so that screens which check these permissions go on without a runtime
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // The interval is dropped to zero so register can ask for codes back to back. It is
        // restored after each test.
        smsInterval = Store.smsIntervalMs
        Store.smsIntervalMs = 0
    }

    @After
    fun restoreSms() {
        Store.smsIntervalMs = smsInterval
    }

    /** A plain JSON call to the stand-in server, for a test's own setup (as curl would). */
    fun api(path: String, token: String?, vararg params: Pair<String, Any?>): JsonObject {
        // The params are merged after the token entry, so a params pair named "token" would
        // replace it.
        val body = Gson().toJsonTree(mapOf("token" to token) + params).toString()
        val request = Request.Builder().url(server.baseUrl() + path).post(RequestBody.create(MediaType.get("application/json"), body)).build()
        // The response is closed by use. A body that is missing or not a JSON object makes this
        // throw instead of returning.
        return http.newCall(request).execute().use { JsonParser.parseString(it.body()!!.string()).asJsonObject }
    }

    /**
     * Only the request itself matters here. The body is discarded, which suits pages whose visit
     * the server records.
     */
    fun get(path: String) = http.newCall(Request.Builder().url(server.baseUrl() + path).build()).execute().close()

    /** Registers a new user on the server; returns its token. */
    fun register(): String {
        // "137" plus eight random digits gives an eleven-digit number, e.g. 13712345678. The
        // random part keeps the registrations in one run apart.
        val phone = "137" + Random.nextInt(10000000, 99999999)
        // The code sent here is read back from the server by lastSmsCode. This relies on the zero
        // SMS interval set in host.
        api("api/login/getAuthCode", null, "mobile" to phone)
        return api("api/login/accountRegister", null, "mobile" to phone, "authCode" to server.lastSmsCode(phone), "password" to "123456")
            .getAsJsonObject("data")["token"].asString
    }

    /** A fresh user's store, created by step one and approved by the operator. */
    fun approvedStore(token: String): String {
        // Only the new store's id is kept from the reply. The request fields make up the store as
        // registered.
        val id = api("api/offlineStore/offlineStoreAuth", token, "storeName" to "视频小店", "address" to "春熙路3号", "province" to "四川省",
            "city" to "成都市", "district" to "锦江区", "linkName" to "李四", "storeMobile" to "13900000001", "money" to "50",
            "timeQuantum" to "09:00-21:00", "businessHours" to "周一", "storeClassifyId" to "101").getAsJsonObject("data")["offlineStoreId"].asString
        // Writing checkStatus into the server's store directly marks the store approved without an
        // operator step.
        server.store.offlineStores[id]!!["checkStatus"] = "1"
        return id
    }

    /**
     * The token is looked up through the server's sessions to a user id and then to the record. An
     * unknown token throws.
     */
    fun user(token: String): Store.Rec = server.store.users[server.store.sessions[token]]!!

    fun id(token: String) = server.store.sessions[token]!!

    /** The app logged in with [token], its profile cached as after the main screen's start. */
    fun login(token: String): Store.Rec {
        // The token comes first, and then the profile the server returns for it is cached. mine()
        // later waits for this cached name to appear.
        UserProfileData.login(token)
        UserProfileData.setUserInfo(Gson().fromJson(api("api/user/info", token)["data"], UserInfo::class.java))
        return user(token)
    }

    /** The main screen on its "mine" tab, the profile loaded. */
    fun mine(): MainActivity {
        val main = launch(MainActivity::class.java)
        click(main.findViewById<RadioButton>(R.id.rb_mine))
        // The tab fills in its name only after its own load, so the wait compares it with the
        // cached profile name.
        waitUntil { main.myName() == UserProfileData.getUserInfo()?.name }
        return main
    }

    /** The name the "mine" tab shows (the other tabs' lists have views of the same id). */
    fun MainActivity.myName() = supportFragmentManager.fragments.firstOrNull { it is MineFragmentNew }?.view?.findViewById<TextView>(R.id.tv_name)?.text?.toString()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps [id] and launches the screen it opens. */
    fun Activity.open(id: Int): Activity {
        // next() returns the screen the tap started, launched.
        click(id)
        return next()
    }

    /** Opens what [id] opens once the screen has set its click listener (after its data came). */
    fun Activity.openWhenReady(id: Int): Activity {
        // A tap before the listener is set would do nothing, so the wait keeps the click from
        // being lost.
        waitUntil { findViewById<View>(id).hasOnClickListeners() }
        return open(id)
    }

    /**
     * The shadow's toast text is preferred. For a toast with a custom view, the first text found
     * in that view is used instead. With no toast shown this returns null.
     */
    fun toast(): String? = ShadowToast.getLatestToast()?.let { ShadowToast.getTextOfLatestToast() ?: it.view?.let(::texts)?.firstOrNull() }

    /** Waits for a toast saying [text]. */
    fun toasted(text: String) = waitUntil { toast() == text }

    /** Row [pos] of a list, once the list has it. */
    fun RecyclerView.row(pos: Int): View {
        // The wait covers lists whose data comes in asynchronously.
        waitUntil { (adapter?.itemCount ?: 0) > pos }
        // A list that has not been laid out has no holder for the row yet. A forced 1080 by 6000
        // layout binds the rows that fit. A row beyond that height still has no holder, and the !!
        // below throws.
        if (findViewHolderForAdapterPosition(pos) == null) {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 6000)
        }
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }

    fun Activity.row(list: Int, pos: Int) = findViewById<RecyclerView>(list).row(pos)

    /** The rows of a list's data (without its header, footer and load-more rows). */
    fun RecyclerView.rows() = (adapter as? BaseQuickAdapter<*, *>)?.data?.size ?: adapter!!.itemCount

    fun Activity.rows(list: Int) = findViewById<RecyclerView>(list).rows()

    /** The dialog of class [T] the screen shows. */
    fun <T : DialogFragment> FragmentActivity.dialog(cls: Class<T>): T {
        // The fragment must have a view, meaning it is shown and not just added. The last match is
        // returned, so the newest dialog of that class wins.
        waitUntil { supportFragmentManager.fragments.any { cls.isInstance(it) && it.view != null } }
        return cls.cast(supportFragmentManager.fragments.last { cls.isInstance(it) })
    }

    /** The last start [action] makes (its request for a result); the started-activity records are left empty. */
    fun request(action: () -> Unit): ShadowActivity.IntentForResult {
        // The records are cleared first, so a start made before action is not taken for its
        // result.
        shadowOf(app).clearNextStartedActivities()
        action()
        var r: ShadowActivity.IntentForResult? = null
        // The wait ends at the first start. The loop then drains the queue and keeps the last
        // request, so r is never null when returned.
        waitUntil { shadowOf(app).peekNextStartedActivityForResult() != null }
        while (true) r = shadowOf(app).nextStartedActivityForResult ?: break
        shadowOf(app).clearNextStartedActivities()
        return r!!
    }

    /** Answers the host picker [r] with [files]. */
    fun Activity.answer(r: ShadowActivity.IntentForResult, vararg files: File) {
        // The first file is always the intent's data, and at least one file is required. With two
        // or more files, a ClipData lists them all, the first again as the first item.
        val data = Intent().setData(Uri.fromFile(files[0]))
        if (files.size > 1) data.clipData = ClipData.newRawUri("", Uri.fromFile(files[0])).apply { files.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) } }
        shadowOf(this).receiveResult(r.intent, Activity.RESULT_OK, data)
        // Idling the main looper runs the work that onActivityResult posts before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps [view] and answers the picker it opens with [files], as the host's picker does. */
    fun Activity.pick(view: View, vararg files: File) = answer(request { click(view) }, *files)

    fun Activity.pick(id: Int, vararg files: File) = pick(findViewById<View>(id), *files)

    /** Taps [view] and launches the screen it opens for a result. */
    fun Activity.openForResult(view: View): Activity {
        // The child is launched from the exact intent the screen asked for, so its extras match
        // what the app passes.
        val r = request { click(view) }
        @Suppress("UNCHECKED_CAST")
        val child = launch(Class.forName(r.intent.component!!.className) as Class<Activity>, r.intent)
        // receive needs this entry to reply under the original request intent.
        requests[child] = r.intent
        return child
    }

    fun Activity.openForResult(id: Int) = openForResult(findViewById<View>(id))

    /** Once [child] finishes, hands its result back to this screen as the host does. */
    fun Activity.receive(child: Activity) {
        // The result code and intent are read only after the child has finished and set them.
        waitUntil { child.isFinishing }
        shadowOf(this).receiveResult(requests.remove(child), shadowOf(child).resultCode, shadowOf(child).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each call overwrites the named file in the cache dir with the PNG bytes below.
     */
    fun image(name: String) = File(app.cacheDir, name).apply { writeBytes(PNG) }

    /**
     * The bytes count up and wrap with toByte, so byte 300 is 44 and byte 200 is -56.
     */
    fun video(name: String) = File(app.cacheDir, name).apply { writeBytes(ByteArray(2048) { it.toByte() }) }

    /** The bytes the server keeps for one of its file URLs. */
    fun served(url: String?): ByteArray? = server.store.files[url!!.removePrefix(server.baseUrl().removeSuffix("/"))]

    companion object {
        /**
         * This is decoded once and written by image() into every file it makes.
         */
        val PNG: ByteArray = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
    }
}

/** Mine: profile, editing it, follows and fans, another user's profile, works and likes, footprints and visitors. */
class MineTest : MineBase() {
    /** A new user who follows the two seeded anchors, and a new user who follows them back: their tokens. */
    private fun followingTwoAnchorsWithAFan(): Pair<String, String> {
        // Two users: the first follows the seeded users 10001 and 10002, and the second follows
        // the first. This gives the first user 2 follows and 1 fan.
        val token = register()
        val fan = register()
        api("api/user/likeToUser", token, "userId" to "10001")
        api("api/user/likeToUser", token, "userId" to "10002")
        api("api/user/likeToUser", fan, "userId" to id(token))
        return token to fan
    }

    @Test
    fun profileShowsTheServersFigures() {
        val (token, fan) = followingTwoAnchorsWithAFan()
        // The fan viewing the user's profile counts as one visit, which yields the "1 访客" figure
        // below.
        api("api/user/info", fan, "userId" to id(token))
        val me = login(token)
        val main = mine()
        assertEquals(me.s("name"), main.myName())
        assertEquals(me.s("inviteCode"), main.text(R.id.tv_invite_code))
        // The expected figures trace the setup: two follows, one fan, no works, and one visitor.
        assertEquals(listOf("2\n关注", "1\n粉丝", "0\n作品", "1\n访客"), listOf(R.id.mtv_follow, R.id.mtv_fans, R.id.mtv_dynamic, R.id.mtv_visitor).map { main.text(it) })
    }

    @Test
    fun editProfileAvatarAndIntroduction() {
        val me = login(register())
        val main = mine()
        val info = main.open(R.id.iv_setting).open(R.id.tv_basic_information) as PersonalInfoActivity
        waitUntil { info.text(R.id.tv_id) == me.s("inviteCode") }
        // A blank nickname must be refused with a toast before a real one is saved.
        info.type(R.id.et_nickname, " ")
        info.click(R.id.tv_forward)
        toasted("请输入昵称")
        info.type(R.id.et_nickname, "新昵称")
        info.click(R.id.tv_forward)
        // The wait is on the server's record, since the save is asynchronous.
        waitUntil { me.s("name") == "新昵称" }
        info.click(R.id.lay_sex)
        // Row 1 of the sex dialog is stored as "0" and shown as "女".
        click(info.dialog(SexDialog::class.java).requireView().findViewById<RecyclerView>(R.id.rv_sex).row(1))
        waitUntil { me.s("sex") == "0" }
        assertEquals("女", info.text(R.id.tv_sex))
        info.pick(R.id.lay_head, image("head.png"))
        waitUntil { me.s("headUrl") != null }
        // The avatar counts as uploaded only if the server holds non-empty bytes at the stored
        // URL.
        assertTrue(served(me.s("headUrl"))!!.isNotEmpty())
        // The mine tab shows the new name without being reopened.
        assertEquals("新昵称", main.myName())

        val intro = main.open(R.id.tv_introduction) as UpdateIntroductionActivity
        intro.type(R.id.et_iintroduction, "爱吃火锅")
        intro.click(R.id.tv_forward)
        // The screen finishes after a successful save, so the server's field is checked only after
        // that.
        waitUntil { intro.isFinishing }
        assertEquals("爱吃火锅", me.s("introduction"))
        assertEquals("爱吃火锅", main.text(R.id.tv_introduction))
    }

    @Test
    fun followsAndFans() {
        val (token, fan) = followingTwoAnchorsWithAFan()
        login(token)
        val main = mine()
        val follows = main.open(R.id.mtv_follow) as FollowActivity
        // The two follows come from the setup.
        waitUntil { follows.rows(R.id.rv_follow) == 2 }
        assertTrue(texts(follows).containsAll(listOf("关注", "小美主播", "小V主播")))
        click(follows.row(R.id.rv_follow, 0).findViewById(R.id.tv_cancel_follow))
        // Cancelling row 0 leaves only 10001, so row 0 held 10002.
        waitUntil { server.store.follows[id(token)] == setOf("10001") }
        // The row stays in the list but switches to its follow button.
        waitUntil { follows.row(R.id.rv_follow, 0).findViewById<View>(R.id.tv_follow).visibility == View.VISIBLE }

        val fans = main.open(R.id.mtv_fans) as FollowActivity
        waitUntil { fans.rows(R.id.rv_follow) == 1 }
        // The single fan is the user who followed in the setup.
        assertTrue(texts(fans).containsAll(listOf("粉丝", user(fan).s("name")!!)))
        click(fans.row(R.id.rv_follow, 0))
        // Tapping a fan opens that user's profile with their id in the "user_id" extra.
        assertEquals(id(fan), (next() as OtherUserInfoActivity).intent.getStringExtra("user_id"))
    }

    @Test
    fun anotherUsersProfileFollowReportAndBlock() {
        val token = register()
        api("api/user/likeToUser", token, "userId" to "10002")
        login(token)
        val follows = mine().open(R.id.mtv_follow) as FollowActivity
        click(follows.row(R.id.rv_follow, 0))
        val other = next() as OtherUserInfoActivity
        // The name is awaited because the profile loads from the server.
        waitUntil { other.text(R.id.tv_name) == "小美主播" }
        assertEquals("美食探店", other.text(R.id.tv_introduction))
        // The user already follows 10002, so this tap unfollows. The server's follow set ends
        // empty, and the follow button comes back.
        other.click(R.id.tv_is_follow)
        waitUntil { other.findViewById<View>(R.id.lay_follow).visibility == View.VISIBLE }
        assertTrue(server.store.follows[id(token)]!!.isEmpty())

        other.click(R.id.tv_forward)
        click(other.dialog(PersonalSettingDialog::class.java).requireView().findViewById(R.id.tv_jb))
        val report = next() as ReportActivity
        // Sending with no reason chosen is refused with a toast.
        report.click(R.id.tv_forward)
        toasted("请选择举报的内容")
        // Row 2 is recorded as report type "3".
        click(report.row(R.id.rv_report, 2))
        report.type(R.id.et_content, "发布违法内容")
        report.click(R.id.tv_forward)
        report.dialog(ReportSuccessDialog::class.java)
        val r = server.store.reports.last()
        // The report names the reporter, the reported user 10002, the chosen type and the typed
        // detail.
        assertEquals(listOf(id(token), "10002", "3", "发布违法内容"), listOf(r.s("userId"), r.s("byUserId"), r.s("type"), r.s("detail")))

        other.click(R.id.tv_forward)
        click(other.dialog(PersonalSettingDialog::class.java).requireView().findViewById(R.id.tv_hmd))
        // Blocking adds 10002 to the user's blacklist on the server.
        waitUntil { server.store.blacklist[id(token)] == setOf("10002") }
        toasted("已加入黑名单")
    }

    @Test
    fun myWorksAndLikes() {
        val token = register()
        // One work is published and one seeded video is liked, so both tabs should hold exactly
        // one row.
        api("api/shortVideo/pushShortVideo", token, "shortVideoUrl" to "${server.baseUrl()}files/seed/mine.mp4", "description" to "我的作品", "openStatus" to "3")
        api("api/shortVideo/collectShortVideo", token, "videoId" to "30002")
        login(token)
        val dynamic = mine().open(R.id.mtv_dynamic) as DynamicActivity
        // lists[1] holds video 30002, so that fragment is the liked tab.
        val lists = dynamic.supportFragmentManager.fragments.filterIsInstance<VideoListFragment>().map { it.requireView().findViewById<RecyclerView>(R.id.rv_video) }
        waitUntil { lists.all { it.rows() == 1 } }
        assertTrue(texts(dynamic).containsAll(listOf("作品", "赞过")))
        // The records are cleared so the next started activity read below is the one this tap
        // opens.
        shadowOf(app).clearNextStartedActivities()
        click(lists[1].row(0))
        val detail = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val videos = detail.getSerializableExtra("video_list") as List<com.v.shortvideo.bean.VideoBean>
        assertEquals(listOf("30002"), videos.map { it.videoId })
        // The detail screen gets the tapped list's videos and the API URL to page from.
        assertEquals("api/shortVideo/myShortVideo", detail.getStringExtra("extra_api_url"))
    }

    @Test
    fun footprintsAndVisitors() {
        val token = register()
        // Each page fetched with the user's token counts as a footprint. Goods 20002 is visited
        // first, then 20001.
        val visitor = register()
        get("h5/goodsDetail?id=20002&_t=$token")
        get("h5/goodsDetail?id=20001&_t=$token")
        // The second user viewing this user's profile makes the single visitor.
        api("api/user/info", visitor, "userId" to id(token))
        login(token)
        val main = mine()
        val footprints = main.open(R.id.tv_tracks) as MyFootprintActivity
        waitUntil { footprints.rows(R.id.rv_footprint) == 2 }
        // 20001 was visited last but is listed first, so footprints run newest first.
        assertTrue(texts(footprints).indexOf("手工牛肉干") in 0 until texts(footprints).indexOf("蜀锦围巾"))
        shadowOf(app).clearNextStartedActivities()
        click(footprints.row(R.id.rv_footprint, 0))
        // Row 0 opens the goods page for 20001, with the user's token in the URL.
        assertEquals("${server.baseUrl()}h5/goodsDetail?id=20001&_t=$token", shadowOf(app).nextStartedActivity.getStringExtra("extra_url"))

        val visitors = main.open(R.id.mtv_visitor) as VisitorListActivity
        waitUntil { visitors.rows(R.id.rv_visitor) == 1 }
        assertTrue(texts(visitors).contains(user(visitor).s("name")))
        click(visitors.row(R.id.rv_visitor, 0))
        // Tapping a visitor opens their profile with their id as "user_id".
        assertEquals(id(visitor), next().intent.getStringExtra("user_id"))
    }
}
