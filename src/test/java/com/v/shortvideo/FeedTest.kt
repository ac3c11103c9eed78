/*
 * Drives the main feed, the comments sheet, the live list, the nearby and shopping tabs and the
 * video detail pager against the StubServer. Its top-level helpers act as a second client: they
 * post plain JSON with OkHttp to make users, videos, comments and rooms that the app then loads.
 * signIn puts the app in the logged-in state before any activity starts. The FeedTest cases launch
 * MainActivity or VideoDetailActivity, click through the feed, and check both the views (through
 * waitFor, row and text) and the records in server.store. videoDetail builds the same extras the
 * app's callers pass, so the detail pager's paging and refresh can be tested on their own.
 */
package com.v.shortvideo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.v.common.data.UserProfileData
import com.v.common.data.bean.UserInfo
import com.tencent.map.geolocation.TencentLocationManager
import com.v.shortvideo.bean.VideoBean
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.ui.dialog.CommentBottomDialogFragment
import com.v.shortvideo.ui.dynamic.DynamicFragment
import com.v.shortvideo.ui.index.VideoFragment
import com.v.shortvideo.ui.mine.VideoDetailActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.Serializable
import java.time.Duration

// ---- helpers shared with NavigationTest: other users act on the stand-in server as a second client (plain JSON)

private val http = OkHttpClient()
/**
 * Seeds the phone counter from the clock, kept below 90,000,000, so numbers differ between runs as
 * well as within one.
 */
private var lastPhone = System.currentTimeMillis() % 90_000_000

/** Posts [params] as plain JSON to the stand-in server; returns the reply's data, failing on any other code. */
fun api(path: String, vararg params: Pair<String, Any?>): JsonElement {
    // The params go out as one JSON object keyed by name; null values are passed to Gson like any
    // other.
    val body = RequestBody.create(MediaType.get("application/json"), Gson().toJson(params.toMap()))
    val reply = http.newCall(Request.Builder().url(StubServer.get().baseUrl() + path).post(body).build()).execute()
        .use { JsonParser.parseString(it.body()!!.string()).asJsonObject }
    // Any reply code other than "0" fails with the path and the whole reply.
    check(reply["code"].asString == "0") { "$path: $reply" }
    // A reply with no data yields JsonNull, so callers that ignore the result do not fail.
    return reply["data"] ?: com.google.gson.JsonNull.INSTANCE
}

/**
 * Lets replies be read as reply["key"]; it throws if the element is not an object.
 */
operator fun JsonElement.get(key: String): JsonElement = asJsonObject[key]

/** A fresh user (SMS login of a new number); returns its token. */
fun newUser(): String {
    // "139" plus eight zero-padded digits gives an 11-digit mobile, for example counter 12345678 →
    // "13912345678".
    val mobile = "139%08d".format(++lastPhone)
    api("api/login/getAuthCode", "mobile" to mobile)
    // Asks for a code and logs in with the code the server recorded, which registers the new
    // number.
    return api("api/login/authCode", "mobile" to mobile, "authCode" to StubServer.get().lastSmsCode(mobile))["token"].asString
}

/**
 * Logs in an existing seeded account by password.
 */
fun login(mobile: String) = api("api/login/account", "mobile" to mobile, "password" to "123456")["token"].asString

fun userId(token: String) = api("api/user/info", "token" to token)["id"].asString

/**
 * Publishes a video by [author token] with [extra] fields added. The new id is found as the last
 * stored video with this description, so a repeated description gives the newest one.
 */
fun pushVideo(token: String, description: String, vararg extra: Pair<String, Any?>) = api(
    "api/shortVideo/pushShortVideo", "token" to token, "description" to description, "openStatus" to 1,
    "shortVideoUrl" to StubServer.get().baseUrl() + "files/seed/v.mp4", *extra
).let { StubServer.get().store.videos.values.last { it.s("descrip") == description }.s("videoId") }

/** The app's state after a login as the user of [token], with the profile the main screen stores. */
fun signIn(token: String) {
    // The token is stored first, so the user-info call below runs for this user.
    UserProfileData.login(token)
    UserProfileData.userInfo = Gson().fromJson(api("api/user/info", "token" to token), UserInfo::class.java)
}

/** Runs the main looper (clock included, for animations and frames) until [get] gives a value. */
fun <T> AppTest.waitFor(timeoutMs: Long = 15_000, get: () -> T?): T {
    var value: T? = null
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // An exception counts as no value yet, so lookups on views or dialogs that are not there
        // keep waiting instead of failing.
        value = runCatching(get).getOrNull()
        // Both null and false keep the loop going, so a Boolean block waits for true.
        if (value != null && value != false) return value
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(10)
    }
}

/**
 * All visible texts under [view], joined by spaces.
 */
fun AppTest.text(view: View) = texts(view).joinToString(" ")

/**
 * The latest toast's text, or, for a toast with a custom view, the texts in that view.
 */
fun AppTest.toast(): String? = ShadowToast.getTextOfLatestToast() ?: ShadowToast.getLatestToast()?.view?.let { text(it) }

/**
 * The decor view of the latest dialog; it throws when no dialog was shown, which waitFor treats as
 * not yet.
 */
fun dialogView(): View = ShadowDialog.getLatestDialog().window!!.decorView

/** The item view of [list] showing [text]. */
fun AppTest.row(list: RecyclerView, text: String): View? = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in text(it) }

/**
 * The first fragment of type [F], searched depth-first through the activity's fragments and their
 * children.
 */
inline fun <reified F : Fragment> FragmentActivity.fragment(): F? = fragments(supportFragmentManager.fragments).filterIsInstance<F>().firstOrNull()

fun fragments(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + fragments(it.childFragmentManager.fragments) }

/** The extras VideoDetailActivity gets from its callers (RouterUtil.startVideoDetailActivity). */
fun AppTest.videoDetail(list: List<String>, token: String?, type: Int, map: Map<String, Any?>, url: String, page: Int = 1, comment: Boolean = false) =
    launch(VideoDetailActivity::class.java, Intent(app, VideoDetailActivity::class.java)
        .putExtra("video_list", ArrayList(list.map { Gson().fromJson(api("api/shortVideo/singleShortVideo", "token" to token, "videoId" to it), VideoBean::class.java) }) as Serializable)
        .putExtra("video_position", 0).putExtra("video_page", page).putExtra("video_page_size", map["size"] as? Int ?: 0)
        .putExtra("my_video_type", type).putExtra("extra_map", HashMap(map) as Serializable).putExtra("extra_api_url", url)
        .putExtra("is_show_comment", comment))

class FeedTest : AppTest() {

    // The ViewPager2 with id vp2, which both MainActivity's feed and the detail pager use.
    private fun pager(activity: Activity) = activity.findViewById<ViewPager2>(R.id.vp2)

    // ViewPager2 holds its pages in a RecyclerView child, so a page view exists only while that
    // position is bound.
    private fun page(activity: Activity, position: Int): View? =
        (pager(activity).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)?.itemView

    // The stored record of video [id]; it throws if the server has no such video.
    private fun video(id: String) = server.store.videos[id]!!

    @Test
    fun recommendFeedPlaysLikesFollowsAndDeletesBlocksReportsThroughTheMenu() {
        val author = newUser()
        val theirs = pushVideo(author, "晨跑打卡")
        val me = newUser()
        val mine = pushVideo(me, "我的第一条")
        signIn(me)
        val (myId, authorId) = userId(me) to userId(author)
        val main = launch(MainActivity::class.java)
        click(main.findViewById<View>(R.id.rb_active))
        // My video comes first in the feed, then the other author's.
        waitFor { "我的第一条" in text(page(main, 0)!!) && "晨跑打卡" in text(page(main, 1)!!) }
        val menu = main.fragment<VideoFragment>()!!.requireView().findViewById<View>(R.id.iv_menu)

        click(menu) // my own video: only delete
        // On the user's own video the menu hides the report option.
        assertEquals(View.GONE, waitFor { dialogView().findViewById<View>(R.id.tv_report) }.visibility)
        click(dialogView().findViewById<View>(R.id.tv_delete))
        // Delete marks the video's "deleted" field on the server.
        waitFor { video(mine)["deleted"] == "1" }

        pager(main).setCurrentItem(1, false) // the next video plays
        // Paging to the other video plays it, and the play is counted on the server.
        waitFor { video(theirs).s("playNum") == "1" }
        click(page(main, 1)!!.findViewById<View>(R.id.tv_like))
        waitFor { video(theirs).s("likeNum") == "1" && page(main, 1)!!.findViewById<View>(R.id.tv_like).isSelected }
        click(page(main, 1)!!.findViewById<View>(R.id.iv_follow))
        // Following records the author under my id and hides the follow button.
        waitFor { server.store.follows[myId]!!.contains(authorId) && page(main, 1)!!.findViewById<View>(R.id.iv_follow).visibility == View.GONE }

        click(menu)
        click(waitFor { dialogView().findViewById<View>(R.id.tv_report).takeIf { it.isShown } })
        click(waitFor { row(dialogView().findViewById(R.id.rv_visible), "违法犯罪") }!!)
        // Choosing 违法犯罪 in the report list files a report of type "3".
        waitFor { server.store.reports.any { it.s("shortVideoId") == theirs && it.s("type") == "3" } }
        click(menu)
        click(waitFor { dialogView().findViewById<View>(R.id.tv_block).takeIf { it.isShown } })
        // The block option stays hidden until its dialog lays out, so the click waits for it to
        // show.
        waitFor { server.store.blacklist[myId]?.contains(authorId) }

        val layout = main.fragment<VideoFragment>()!!.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // autoLoadMore returns false while the layout cannot start a load, so waitFor repeats it
        // until one starts.
        waitFor { layout.autoLoadMore() } // a next page; then, from the last video, the first page again (shorter than the list shown)
        waitFor { layout.state == RefreshState.None }
        val shown = pager(main).adapter!!.itemCount
        signIn(me) // logging in reloads the feed from its first page
        // After the new login the feed is reloaded from page 1, so it holds at least one item and
        // fewer than were shown before.
        waitFor { pager(main).adapter!!.itemCount in 1 until shown }
        pager(main).setCurrentItem(pager(main).adapter!!.itemCount - 1, false)
        // Refreshing from the last video must also end back in the idle state.
        waitFor { layout.autoRefresh() }
        waitFor { layout.state == RefreshState.None }
    }

    @Test
    fun commentsListPostReplyAndLike() {
        val author = newUser()
        val video = pushVideo(author, "评论区")
        // A first comment by another user, whose id the replies and likes below refer to.
        val first = api("api/comment/shortVideoComment", "token" to newUser(), "videoId" to video, "content" to "沙发")["commentId"].asString
        val me = newUser()
        signIn(me)
        // as a system message opens a commented video
        val detail = videoDetail(listOf(video), me, 6, mapOf(), "api/vlsdHomePage/list", page = 0, comment = true)
        val sheet = detail.fragment<CommentBottomDialogFragment>()!!
        val list = { sheet.requireView().findViewById<RecyclerView>(R.id.rv_lists) }
        waitFor { row(list(), "沙发") }

        click(sheet.requireView().findViewById<View>(R.id.rl_comment))
        send("第一次来")
        waitFor { row(list(), "第一次来") }
        // Posting from the sheet's bottom bar makes a top-level comment, with no rootId.
        assertTrue(server.store.comments.values.any { it.s("content") == "第一次来" && it["rootId"] == null && it.s("userId") == userId(me) })

        // Tapping a comment's group area makes the next post a reply, stored with that comment as
        // rootId.
        click(row(list(), "沙发")!!.findViewById<View>(R.id.rl_group))
        send("同意")
        waitFor { row(list(), "同意") }
        assertTrue(server.store.comments.values.any { it.s("content") == "同意" && it.s("rootId") == first })
        // The video counts every comment, replies included: the first comment, the new one and the
        // reply make 3.
        assertEquals("3", video(video).s("commentNum"))

        click(row(list(), "沙发")!!.findViewById<View>(R.id.ll_like))
        // The like count on that row reads 1, and the server lists this user among the comment's
        // likers.
        waitFor { "1" in text(row(list(), "沙发")!!.findViewById(R.id.ll_like)) }
        assertTrue(server.store.commentLikes[first]!!.contains(userId(me)))

        click(sheet.requireView().findViewById<View>(R.id.rl_comment))
        // Done on the keyboard sends the text just as the confirm button does.
        dialogView().findViewById<EditText>(R.id.et_input_message).apply { setText("回车发送"); onEditorAction(EditorInfo.IME_ACTION_DONE) } // the keyboard's Done
        waitFor { row(list(), "回车发送") }
    }

    @Test
    fun moreRepliesLoadTheNextPageAndStayAfterANewComment() {
        val video = pushVideo(newUser(), "楼中楼")
        val first = api("api/comment/shortVideoComment", "token" to newUser(), "videoId" to video, "content" to "楼主")["commentId"].asString
        val replier = newUser()
        // Twelve replies under the same parent comment, posted in order 回复0 to 回复11.
        repeat(12) { api("api/comment/shortVideoComment", "token" to replier, "videoId" to video, "content" to "回复$it", "parentId" to first) }
        val me = newUser()
        signIn(me)
        val detail = videoDetail(listOf(video), me, 6, mapOf(), "api/vlsdHomePage/list", page = 0, comment = true)
        val sheet = detail.fragment<CommentBottomDialogFragment>()!!
        val list = { sheet.requireView().findViewById<RecyclerView>(R.id.rv_lists) }
        // The reply texts held in the adapter's data, including rows not laid out on screen.
        val replies = { (list().adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.filterIsInstance<com.v.shortvideo.bean.SecondLevelBean>().map { it.content } }
        click(waitFor { row(list(), "展开查看12条评论") }!!.findViewById<View>(R.id.ll_group))
        // The first expand loads one page of 10 replies.
        waitFor { replies().size == 10 }
        click(sheet.requireView().findViewById<View>(R.id.rl_comment))
        // The new comment rebuilds the list; the replies already loaded must stay.
        send("新评论") // rebuilds the list
        waitFor { row(list(), "新评论") }
        // The "more" row sits at the end of the list, so the list is scrolled there before it is
        // looked up.
        list().scrollToPosition(list().adapter!!.itemCount - 1)
        click(waitFor { row(list(), "展开更多评论") }!!.findViewById<View>(R.id.ll_group))
        waitFor { replies().size > 10 }
        settle(300)
        // All twelve replies, in order and each once, after the second page and a short settle.
        assertEquals((0 until 12).map { "回复$it" }, replies())
    }

    private fun send(text: String) {
        dialogView().findViewById<EditText>(R.id.et_input_message).setText(text)
        // The confirm button has no width until the entered text is laid out, so the click waits
        // for it.
        click(waitFor { dialogView().findViewById<View>(R.id.tv_confirm).takeIf { it.width > 0 } }) // shown once the text is laid out
    }

    @Test
    fun liveListShowsTheServersOpenRoomsAndOpensAnotherAnchorsRoom() {
        val anchor1 = login("13800000001")
        val anchor2 = login("13800000002")
        // Each seeded anchor opens a room; the rooms stay open on the server until they are
        // exited.
        val room1 = api("api/live/createRoom", "token" to anchor1, "roomName" to "牛肉干直播间")["roomId"].asString
        val room2 = api("api/live/createRoom", "token" to anchor2, "roomName" to "火锅直播间")["roomId"].asString
        // The finally block exits both rooms even when the test fails, so later tests do not list
        // them.
        try {
            signIn(anchor2)
            val main = launch(MainActivity::class.java)
            click(waitFor { main.findViewById<View>(R.id.tv_anchor_more) }) // home "more anchors" opens the live list
            val list = { main.fragment<com.v.shortvideo.ui.dynamic.LiveListFragment>()!!.requireView().findViewById<RecyclerView>(R.id.rv_recommend) }
            waitFor { row(list(), "牛肉干直播间") != null && row(list(), "火锅直播间") != null }

            click(row(list(), "火锅直播间")!!) // my own room
            // A click on one's own room only toasts.
            waitFor { toast() == "直播不存在" }
            click(row(list(), "牛肉干直播间")!!)
            val started = waitFor { shadowOf(app).nextStartedActivity }
            // A click on another anchor's room starts an activity with that room in the roomBean
            // extra.
            assertEquals(room1, (started.getSerializableExtra("roomBean") as com.tencent.live.bean.RoomBean).roomId)
        } finally {
            api("api/live/exitLiveRoom", "token" to anchor1, "roomId" to room1)
            api("api/live/exitLiveRoom", "token" to anchor2, "roomId" to room2)
        }
    }

    @Test
    fun nearbyListsVideosNearestFirstAndOpensTheDetailPager() {
        // what an Android 11+ user grants in the location dialog: the foreground permissions only
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        signIn(newUser())
        val main = launch(MainActivity::class.java)
        // the host's fix, on the LocationManager the location SDK reads (its instance lives as long as the process)
        val host = TencentLocationManager::class.java.getDeclaredField("locationManager").apply { isAccessible = true }
            .get(TencentLocationManager.getInstance(app)) as LocationManager
        shadowOf(host).simulateLocation(Location(host.getBestProvider(Criteria(), true)).apply { latitude = 30.6; longitude = 104.1 })
        // The fix has reached the app once MainActivity.mLat reads the new latitude.
        waitFor { MainActivity.mLat == "30.6" }
        click(main.findViewById<View>(R.id.rb_active))
        // Tab 2 of the feed's top tabs is the nearby list.
        waitFor { main.findViewById<TabLayout>(R.id.tab_recommend).getTabAt(2) }!!.select()
        val list = { main.fragment<com.v.shortvideo.ui.dynamic.NearbyFragment>()!!.requireView().findViewById<RecyclerView>(R.id.rv_recommend) }
        val first = waitFor { list().getChildAt(0) }
        // The nearest video is listed first.
        assertTrue(text(first), "今天的晚霞" in text(first)) // 30003 stands at 30.6,104.1
        click(first)
        val detail = next()
        assertTrue(detail is VideoDetailActivity)
        // The detail pager from nearby pages through the same list path.
        assertEquals("api/vlsdHomePage/list", detail.intent.getStringExtra("extra_api_url"))
        assertTrue(waitFor { "今天的晚霞" in text(page(detail, 0)!!) })
    }

    @Test
    fun shoppingTabShowsClassifyTabsBannerAndEachClassifysVideos() {
        signIn(newUser())
        val main = launch(MainActivity::class.java)
        click(main.findViewById<View>(R.id.rb_active))
        val tabs = waitFor { main.findViewById<TabLayout>(R.id.tab_recommend) }
        tabs.getTabAt(3)!!.select()
        // Waits until the shopping fragment has all four classify tabs from the server.
        val shopping = waitFor { main.fragment<com.v.shortvideo.ui.dynamic.ShoppingFragment>()!!.requireView().takeIf { it.findViewById<TabLayout>(R.id.tab_shopping).tabCount == 4 } }
        val tabShopping = shopping.findViewById<TabLayout>(R.id.tab_shopping)
        assertEquals(listOf("全部", "美食", "服饰", "数码"), (0 until 4).map { tabShopping.getTabAt(it)!!.text.toString() })
        // The server sends a single banner advert.
        assertEquals(1, shopping.findViewById<com.youth.banner.Banner<*, *>>(R.id.banner_adv).realCount)
        // Each classify tab is a child fragment; only the resumed one is the shown list.
        val lists = { main.fragment<com.v.shortvideo.ui.dynamic.ShoppingFragment>()!!.childFragmentManager.fragments
            .filter { it.isResumed }.map { it.requireView().findViewById<RecyclerView>(R.id.rv_recommend) }.single() }
        waitFor { row(lists(), "牛肉干制作全过程") != null && row(lists(), "宽窄巷子探店") != null }
        tabShopping.getTabAt(1)!!.select()
        // Tab 1 lists only that classify's videos, so the second video disappears.
        waitFor { row(lists(), "牛肉干制作全过程") != null && row(lists(), "宽窄巷子探店") == null }
    }

    // ---- the video detail pager with the path and params its callers hand it

    private fun works(count: Int): Pair<String, List<String>> {
        val author = newUser()
        // Publishes 作品1 to 作品N and reverses the ids so the newest comes first. works(3) gives the
        // ids of 作品3, 作品2 and 作品1.
        return author to (1..count).map { pushVideo(author, "作品$it") }.reversed()
    }

    private fun detailOfWorks(author: String, firstPage: List<String>) =
        videoDetail(firstPage, author, 1, mapOf("size" to 2, "type" to 1, "userId" to userId(author)), "api/shortVideo/myShortVideo")

    private fun refresh(activity: Activity) = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)

    @Test
    fun videoDetailLoadsTheNextPageFromTheHandedPathAndParamsAndRefreshReplacesIt() {
        val (author, videos) = works(3)
        signIn(newUser())
        val detail = detailOfWorks(author, videos.take(2))
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = connectivity.activeNetworkInfo
        // With no active network the load fails once and shows the no-network toast; the network
        // is then restored and the load is asked for again.
        shadowOf(connectivity).setActiveNetworkInfo(null) // the next page fails once, then is asked for again
        refresh(detail).autoLoadMore()
        waitFor { toast() == "无可用网络" && refresh(detail).state == RefreshState.None }
        shadowOf(connectivity).setActiveNetworkInfo(online)
        refresh(detail).autoLoadMore()
        // Page 2 of three videos by two adds the third, so the pager holds 3.
        waitFor { pager(detail).adapter!!.itemCount == 3 }
        pager(detail).setCurrentItem(2, false)
        // Position 2 is the oldest video, 作品1.
        waitFor { "作品1" in text(page(detail, 2)!!) }
        waitFor { refresh(detail).autoRefresh() } // page 1 again, in place of the longer list shown
        // Refresh loads page 1 again and replaces the list: two items, with 作品2 at position 1.
        waitFor { pager(detail).adapter!!.itemCount == 2 && "作品2" in text(page(detail, 1)!!) }
    }

    @Test
    fun pagingStopsOnAnEmptyPage() {
        val (author, videos) = works(2)
        signIn(newUser())
        val detail = detailOfWorks(author, videos.take(1))
        // Two videos with page size 2 give an empty page 2, so the app toasts and adds nothing.
        refresh(detail).autoLoadMore() // page 2 of 2 videos by 2 is empty
        waitFor { toast() == "暂无更多视频" && refresh(detail).state == RefreshState.None }
        // The pager keeps only the one video it was given.
        assertEquals(1, pager(detail).adapter!!.itemCount)
    }

    @Test
    fun likeTogglesTheCountsAndDeleteRemovesTheVideoFromTheListOnce() {
        val (me, videos) = works(3)
        signIn(me)
        val detail = detailOfWorks(me, videos)
        val like = { page(detail, 0)!!.findViewById<android.widget.TextView>(R.id.tv_like) }
        click(waitFor { like() })
        // A like sets the count to 1, selects the button and raises the server's likeNum; a second
        // press undoes all three.
        waitFor { like().text == "1" && like().isSelected && video(videos[0]).s("likeNum") == "1" }
        click(like())
        waitFor { like().text == "0" && !like().isSelected && video(videos[0]).s("likeNum") == "0" }

        click(detail.findViewById<View>(R.id.tv_forward))
        click(waitFor { dialogView().findViewById<View>(R.id.tv_delete) })
        waitFor { pager(detail).adapter!!.itemCount == 2 }
        // The settle leaves time for a second removal to happen; the count must stay 2.
        settle(300)
        assertEquals(2, pager(detail).adapter!!.itemCount)
        assertEquals("1", video(videos[0])["deleted"])
        // Only the deleted video is marked; the other two stay as they were.
        assertFalse(videos.drop(1).any { video(it)["deleted"] != null })
    }
}
