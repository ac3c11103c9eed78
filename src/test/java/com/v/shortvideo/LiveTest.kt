/*
 * Drives the live-streaming screens against the server's in-memory store: anchors going live and
 * closing, anchor tools, audience management, PK invitations both ways, and the audience's chat,
 * likes and gifts. Logins, rooms and balances are written straight into server.store, always
 * inside synchronized(server.store). Other users' actions run on the server through the private
 * Live.handle, called reflectively. Screen state is read from private fields by reflection. setUp
 * must run before any live screen starts, and leave releases the socket singleton so the next test
 * starts without it.
 */
package com.v.shortvideo

import android.Manifest
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.tencent.live.common.widget.TCInputTextMsgDialog
import com.tencent.live.dialog.AnchorCloseLiveDialog
import com.tencent.live.dialog.FinishDetailDialogFragment
import com.tencent.live.dialog.GiftBottomDialog
import com.tencent.live.ui.live.LiveAnchorActivity
import com.tencent.live.ui.live.PrepareLiveActivity
import com.tencent.live.ui.live.TCAudienceActivity
import com.tencent.live.ui.live.TCCameraAnchorActivity
import com.tencent.live.R
import com.tencent.live.common.msg.TCChatEntity
import com.v.common.data.UserProfileData
import com.v.common.data.bean.ShopUrlBean
import com.v.common.data.bean.UserInfo
import com.v.shortvideo.utils.route.startLiveAudienceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.Live
import stubserver.Store
import com.tencent.live.socket.WebSocketClient
import com.tencent.live.dialog.LiveMoreSettingDialog
import com.tencent.live.dialog.SelectGoodsBottomDialog
import com.tencent.live.dialog.SearchMusicListDialog
import com.tencent.live.dialog.PkBottomDialog
import com.tencent.live.dialog.InvitationReceivedDialog
import com.tencent.live.dialog.CloseLiveDialog
import com.tencent.live.dialog.AudienceListBottomDialog
import com.tencent.live.dialog.AudienceInfoDialog
import com.tencent.live.dialog.AudienceManagerDialog

class LiveTest : AppTest() {
    @Before
    fun setUp() {
        // Granting camera, microphone and storage up front lets the live screens pass their
        // permission checks.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val base = server.baseUrl()
        UserProfileData.setShopUrlInfo(GsonUtils.fromJson("{\"appIm\":\"${base.replace("http://", "ws://")}appIm\",\"goodsDetailUrl\":\"${base}h5/goodsDetail\"}", ShopUrlBean::class.java))
    }

    @After
    fun leave() {
        // what leaving a room does (TCAudienceActivity / anchor exit): the socket singleton closes
        WebSocketClient.getInstance()?.close()
        // Release comes after close, so the next test's screen gets a fresh instance instead of
        // this closed one.
        WebSocketClient.release()
    }

    /**
     * Walks from the runtime class up through each superclass and reads the first declared field
     * with that name, so a subclass field hides a superclass one. A field holding null returns
     * null, while a missing field throws IllegalStateException carrying the name.
     */
    private fun Any.field(name: String): Any? {
        var c: Class<*>? = javaClass
        while (c != null) {
            c.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(this) }
            c = c.superclass
        }
        error(name)
    }

    /**
     * Two reflective hops; the !! fails if the push view holder or its pusher is not set yet.
     */
    private fun pusher(a: FragmentActivity) = a.field("mLivePushViewHolder")!!.field("mLivePusher")!!

    /** Goes live as [userId] on LiveAnchorActivity, or on TCCameraAnchorActivity by PrepareLiveActivity; returns the screen and the room the server made. */
    private fun goLive(userId: String, title: String, camera: Boolean = false): Pair<FragmentActivity, Live.Room> {
        loginAs(userId)
        // Closing this anchor's earlier rooms makes rooms(userId).single() below find only the
        // room this call creates.
        synchronized(server.store) { server.store.live.rooms.values.forEach { if (it.anchorId == userId) it.closed = true } }
        val p: FragmentActivity = if (camera) launch(PrepareLiveActivity::class.java) else launch(LiveAnchorActivity::class.java)
        p.findViewById<EditText>(R.id.et_live_title).setText(title)
        click(p.findViewById<android.view.View>(R.id.tv_start))
        // On the camera path, starting moves to a new TCCameraAnchorActivity; otherwise the live
        // runs on the same screen.
        val a = if (camera) next() as TCCameraAnchorActivity else p
        // the pusher began: the room views are up / the push reports its network
        waitUntil { rooms(userId).isNotEmpty() && if (camera) a.field("mLiveRoomViewHolder") != null else "网络良好" in texts(a) }
        return a to rooms(userId).single()
    }

    /**
     * Opens the more-settings dialog and clicks one option in it; the short settle lets the
     * option's action run before the caller checks.
     */
    private fun more(a: FragmentActivity, id: Int) {
        click(a.findViewById<android.view.View>(R.id.iv_more))
        click(dialog<LiveMoreSettingDialog>(a).requireView().findViewById<android.view.View>(id))
        settle(200)
    }

    /** Logs in as [userId] the way the login screen leaves it (token + profile). */
    private fun loginAs(userId: String) {
        // Registering the token in store.sessions lets the server map this token to userId on
        // every request.
        val token = "t-live-$userId"
        synchronized(server.store) { server.store.sessions[token] = userId }
        UserProfileData.login(token)
        // The profile is copied from the store's record into UserInfo by a JSON round trip.
        UserProfileData.setUserInfo(GsonUtils.fromJson(GsonUtils.toJson(server.store.users[userId]), UserInfo::class.java))
    }

    /**
     * Returns a snapshot taken under the lock, so callers can read it while server threads change
     * the rooms.
     */
    private fun rooms(anchorId: String) = synchronized(server.store) { server.store.live.rooms.values.filter { it.anchorId == anchorId && !it.closed } }

    private inline fun <reified T : DialogFragment> dialog(a: FragmentActivity): T {
        var d: T? = null
        // Waits until a fragment of type T exists and has its view, because requireView throws
        // before the view is created. The first such fragment wins.
        waitUntil { a.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()?.takeIf { it.view != null }?.also { d = it } != null }
        return d!!
    }

    /** Ends the live by the close dialog and returns the summary's texts once the server's numbers are in. */
    private fun closeAndSummary(a: FragmentActivity, room: Live.Room): List<String> {
        // Setting 7 likes on the server means the summary only shows "7" once it has loaded the
        // server's numbers.
        synchronized(server.store) { room.likeNum = 7 }
        a.onBackPressed()
        click(dialog<AnchorCloseLiveDialog>(a).requireView().findViewById<android.view.View>(R.id.tv_sure))
        val finish = dialog<FinishDetailDialogFragment>(a)
        // The wait covers both the server closing the room and the summary rendering the like
        // count above its label.
        waitUntil { room.closed && "7\n点赞" in texts(finish.requireView()) }
        return texts(finish.requireView())
    }

    @Test
    fun anchorGoesLiveAndClosesWithSummary() {
        loginAs("10001")
        rooms("10001").forEach { synchronized(server.store) { it.closed = true } }
        val a = launch(LiveAnchorActivity::class.java)
        a.findViewById<EditText>(R.id.et_live_title).setText("")
        click(a.findViewById<android.view.View>(R.id.tv_start))
        // With an empty title, the start click must create no room.
        settle(500)
        assertTrue(rooms("10001").isEmpty())
        a.findViewById<EditText>(R.id.et_live_title).setText("晚间好物")
        click(a.findViewById<android.view.View>(R.id.tv_start))
        waitUntil { rooms("10001").isNotEmpty() && "网络良好" in texts(a) }
        val room = rooms("10001").single()
        assertEquals("晚间好物", room.roomName)
        assertTrue(closeAndSummary(a, room).isNotEmpty())
        // A reconnect after the end must not open a second summary, hence the count of exactly
        // one.
        a.onConnect() // the socket opens again after the end
        settle(500)
        assertEquals(1, a.supportFragmentManager.fragments.filterIsInstance<FinishDetailDialogFragment>().size)
    }

    @Test
    fun anchorToolsCameraFlashBeautyGoodsMusic() {
        val (a, room) = goLive("10001", "工具")
        more(a, R.id.tv_flash)
        // The first flash toggle, while on the front camera, leaves flashOn false. Once the camera
        // is switched to the back one, the same toggle turns it on.
        assertEquals(false, pusher(a).field("flashOn"))
        more(a, R.id.tv_switch_cam)
        assertEquals(false, pusher(a).field("frontCamera"))
        more(a, R.id.tv_flash)
        assertEquals(true, pusher(a).field("flashOn"))
        val beauty = a.findViewById<android.view.View>(R.id.faceunity_control)
        val shown = beauty.visibility
        more(a, R.id.tv_beauty)
        // The tv_beauty option flips the beauty panel's visibility, whichever state it started in.
        assertTrue(beauty.visibility != shown)
        click(beauty) // the panel closes and gives the tool bar back

        more(a, R.id.tv_goods)
        val goods = dialog<SelectGoodsBottomDialog>(a)
        val rv = goods.requireView().findViewById<RecyclerView>(R.id.rv_goods)
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        click(rv.findViewHolderForAdapterPosition(0)!!.itemView)
        click(goods.requireView().findViewById<android.view.View>(R.id.tv_sure))
        // Picking the first goods and confirming must reach the server as the room's goodsId.
        waitUntil { room.goodsId != null }

        more(a, R.id.tv_music)
        val music = dialog<SearchMusicListDialog>(a)
        music.requireView().findViewById<EditText>(R.id.et_search).setText("晚安")
        click(music.requireView().findViewById<android.view.View>(R.id.btn_search))
        val songs = music.requireView().findViewById<RecyclerView>(R.id.rv_music)
        waitUntil { songs.findViewHolderForAdapterPosition(0) != null }
        click(songs.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.btn_download))
        // Downloading the first search result must hand the pusher a background-music path.
        waitUntil { pusher(a).field("bgmPath") != null }
    }

    @Test
    fun anchorManagesAudienceMuteAndBlacklist() {
        val (a, room) = goLive("10001", "管理")
        // User 10003 is put in the room directly, as both a member and a watcher, so it appears in
        // the audience list.
        synchronized(server.store) { room.members["10003"] = System.currentTimeMillis(); room.watchers.add("10003") }
        fun manage(action: Int) {
            click(a.findViewById<android.view.View>(R.id.anchor_tv_member_counts))
            val rv = dialog<AudienceListBottomDialog>(a).requireView().findViewById<RecyclerView>(R.id.recycler)
            waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
            val adapter = rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
            // The row is found by the item's userid field. If 10003 is absent, the index is -1, no
            // view holder matches, and the !! below fails.
            val i = adapter.data.indexOfFirst { it!!.field("userid") == "10003" }
            click(rv.findViewHolderForAdapterPosition(i)!!.itemView)
            click(dialog<AudienceInfoDialog>(a).requireView().findViewById<android.view.View>(R.id.tv_manager))
            click(dialog<AudienceManagerDialog>(a).requireView().findViewById<android.view.View>(action))
        }
        manage(R.id.tv_forbidden_speech)
        waitUntil { synchronized(server.store) { "10003" in room.muted } }
        manage(R.id.tv_add_black_list)
        // Blacklisting must both ban the user and remove them from the room's members.
        waitUntil { synchronized(server.store) { "10003" in room.banned && "10003" !in room.members } }
    }

    /** Another anchor (10002) live in a room of its own, the only open room and no PK running. */
    private fun opponent(name: String, url: String): Live.Room {
        // A nanoTime room id keeps each call's room distinct, and the anchor counts as a member
        // from the moment the room is created.
        val other = Live.Room().apply {
            roomId = "r" + System.nanoTime(); anchorId = "10002"; roomName = name; playUrl = url
            createTime = System.currentTimeMillis(); members[anchorId] = createTime
        }
        synchronized(server.store) {
            // With every other room closed and no PK left, this room is the first row of the PK
            // dialog's anchor list.
            server.store.live.rooms.values.forEach { it.closed = true }
            server.store.live.pks.clear()
            server.store.live.rooms[other.roomId] = other
        }
        return other
    }

    /** [userId]'s call from their own device. */
    private fun by(userId: String, path: String, vararg params: Pair<String, String>) {
        // Calls the private Live.handle(path, params, user) by reflection, with the user's store
        // record as the caller. This runs the request on the server as if it came from that user's
        // device, without HTTP.
        val handle = Live::class.java.getDeclaredMethod("handle", String::class.java, Store.Rec::class.java, Store.Rec::class.java).apply { isAccessible = true }
        synchronized(server.store) { handle.invoke(server.store.live, path, Store.Rec().apply { putAll(params) }, server.store.users[userId]) }
    }

    private fun pks() = synchronized(server.store) { server.store.live.pks.toList() }

    /**
     * True only when the view exists, isShown holds (it and its ancestors are visible), and, if
     * text is given, its text matches; comparing with true turns a missing view into false.
     */
    private fun FragmentActivity.shown(id: Int, text: String? = null) = findViewById<android.view.View>(id)?.let { it.isShown && (text == null || (it as TextView).text.toString() == text) } == true

    /** An audience sends roses during the PK: 30 to [mine], 10 to [theirs]; the screen shows 30:10, its own room on the left. */
    private fun scores(a: FragmentActivity, mine: Live.Room, theirs: Live.Room) {
        // 40 diamonds cover exactly the two sends: gift 2 sent 3 times counts 30 and sent once
        // counts 10, since 3 × 10 + 1 × 10 = 40.
        synchronized(server.store) { server.store.users["10003"]!!["diamond"] = "40" }
        by("10003", "api/live/liveGiveGifts", "roomId" to mine.roomId, "giftsId" to "2", "num" to "3")
        by("10003", "api/live/liveGiveGifts", "roomId" to theirs.roomId, "giftsId" to "2", "num" to "1")
        waitUntil { a.shown(R.id.tv_gift_value, "30") && a.shown(R.id.tv_other_gift_value, "10") }
    }

    /** The other anchor's device, refusing an invitation the moment it comes, before the inviter has the server's reply. */
    private fun refusesAtOnce(other: Live.Room, room: Live.Room) = object : okhttp3.WebSocket {
        // Only a push containing "status":7 triggers the refusal; every other push to 10002 is
        // swallowed as sent.
        override fun send(text: String): Boolean {
            if ("\"status\":7" !in text) return true
            by("10002", "api/chat/liveRejectPk", "roomId" to other.roomId, "byRoomId" to room.roomId, "type" to "2")
            // The sleep holds up the server's sending, so the refusal lands before the inviter
            // gets the reply to the invitation.
            Thread.sleep(300) // the server's reply to the invitation comes after the refusal
            return true
        }
        override fun send(bytes: okio.ByteString) = true
        // No request backs this socket; the other members are no-ops.
        override fun request(): okhttp3.Request = error("none")
        override fun queueSize() = 0L
        override fun close(code: Int, reason: String?) = true
        override fun cancel() {}
    }.also { synchronized(server.store) { server.store.live.sockets.getOrPut("10002") { HashSet() }.add(it) } }

    @Test
    fun pkInviteAcceptResultAndEnd() = inviting(camera = false)

    @Test
    fun pkInviteAcceptResultAndEndOnCameraAnchor() = inviting(camera = true)

    private fun inviting(camera: Boolean) {
        val other = opponent("对手", "http://127.0.0.1/pk.flv")
        // pkTime "2" and punishSeconds 2 make the fight and the punishment end within the test.
        // Lines further down put both back.
        synchronized(server.store) { server.store.users["10001"]!!["pkTime"] = "2" }
        Live.punishSeconds = 2
        val (a, room) = goLive("10001", "PK", camera)
        fun invite() {
            click(a.findViewById<android.view.View>(R.id.iv_pk))
            val rv = dialog<PkBottomDialog>(a).requireView().findViewById<RecyclerView>(R.id.rv_anchor)
            waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
            click(rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.tv_invitation))
        }
        // refused at once: a refusal, not a timeout
        val device = refusesAtOnce(other, room)
        invite()
        // Matches any shown toast whose view contains the text.
        fun toasted(text: String) = shadowOf(app).shownToasts.any { it.view?.let(::texts)?.contains(text) == true }
        // and, on LiveAnchorActivity, the server's reply, which starts the invitation's wait there
        waitUntil { toasted("对方已拒绝您的PK邀请") && (camera || toasted("已发送PK请求")) }
        // Removing the refusing device lets the second invitation stay open.
        synchronized(server.store) { server.store.live.sockets["10002"]!!.remove(device) }
        // Advancing the main looper's clock by 10 seconds runs out the first invitation's wait, so
        // the PK button accepts a new invite.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10)) // the invitation's wait ends
        invite()
        // Invitations are keyed "inviterRoom>invitedRoom", so this key is this room inviting the
        // opponent.
        waitUntil { synchronized(server.store) { server.store.live.invites.containsKey(room.roomId + ">" + other.roomId) } }
        // the other anchor agrees on their device, and gifts come in before this screen hears of it (its answer must not restart the PK)
        by("10002", "api/chat/liveRejectPk", "roomId" to other.roomId, "byRoomId" to room.roomId, "type" to "1")
        scores(a, room, other)
        // punishment (this room won), then the end (again-PK offered), as the server's timers move on
        waitUntil { a.shown(R.id.lay_pk_result) }
        // With scores of 30 to 10, the server records this room as the winner.
        assertEquals(room.roomId, pks().single().winRoom)
        waitUntil { a.shown(R.id.tv_again_pk) }
        // nowStatus "3" marks the PK's end, and "1" below marks a running fight.
        assertEquals("3", pks().single().nowStatus)
        // A long punishment keeps the second fight from moving on while the close path is checked.
        Live.punishSeconds = 60
        // again: a new fight; then the close dialog quits the PK only, on the server and on screen
        click(a.findViewById<android.view.View>(R.id.tv_again_pk))
        waitUntil { a.shown(R.id.iv_show_pk_time) && pks().single().nowStatus == "1" }
        click(a.findViewById<android.view.View>(R.id.btn_close))
        click(dialog<CloseLiveDialog>(a).requireView().findViewById<android.view.View>(R.id.tv_close_pk))
        // Quitting the PK must clear it on the server, drop mPkAnchorInfo, and hide the timer,
        // while the room itself stays open.
        waitUntil { pks().isEmpty() && a.field("mPkAnchorInfo") == null && !a.shown(R.id.tv_pk_time) }
        assertTrue(!room.closed)
        // Removing pkTime restores 10001's default PK length for later tests.
        synchronized(server.store) { server.store.users["10001"]!!.remove("pkTime") }
    }

    @Test
    fun pkInvitedRefusesThenAccepts() = invited(camera = false)

    @Test
    fun pkInvitedRefusesThenAcceptsOnCameraAnchor() = invited(camera = true)

    private fun invited(camera: Boolean) {
        // This time the opponent is the inviter, so invitation keys read other>room.
        val other = opponent("邀请方", "http://127.0.0.1/pk2.flv")
        val (a, room) = goLive("10001", "被邀", camera)
        fun invited(answer: Int) {
            // the other anchor invites from their device
            by("10002", "api/chat/liveRequestPk", "roomId" to other.roomId, "byRoomId" to room.roomId)
            click(dialog<InvitationReceivedDialog>(a).requireView().findViewById<android.view.View>(answer))
            // Either answer must remove the invitation from the server.
            waitUntil { synchronized(server.store) { !server.store.live.invites.containsKey(other.roomId + ">" + room.roomId) } }
        }
        invited(R.id.tv_cancel)
        settle(300)
        assertTrue(pks().isEmpty())
        invited(R.id.tv_confirm)
        // The accepted PK lists this room as the invited side.
        assertEquals(room.roomId, pks().single().byRoomId)
        // the PK shows with the opponent's name, and the close dialog knows of it
        waitUntil { a.field("mPkAnchorInfo") != null && a.shown(R.id.tv_other_anchor_name, server.store.users["10002"]!!.s("name")) }
        scores(a, room, other)
        // the inviter ends it: the PK leaves this screen too
        by("10002", "api/livePK/closePk", "roomId" to other.roomId)
        waitUntil { a.field("mPkAnchorInfo") == null && !a.shown(R.id.tv_pk_time) }
    }

    @Test
    fun prepareThenCameraAnchorGoesLiveAndCloses() {
        val (a, room) = goLive("10002", "开播啦", camera = true)
        assertEquals("开播啦", room.roomName)
        // The camera screen carries the room id the server made in its room_id extra.
        assertEquals(room.roomId, a.intent.getStringExtra("room_id"))
        closeAndSummary(a, room)
    }

    /** A room of anchor 10002 as the live list shows it; the audience (10003) joins from its extras. */
    private fun watch(): Pair<TCAudienceActivity, Live.Room> {
        val room = Live.Room().apply {
            roomId = "r" + System.nanoTime(); anchorId = "10002"; roomName = "room"; playUrl = "http://127.0.0.1/live.flv"
            // goodsId "20002" is the goods the audience screen is expected to show.
            createTime = System.currentTimeMillis(); members[anchorId] = createTime; goodsId = "20002"
        }
        synchronized(server.store) { server.store.live.rooms[room.roomId] = room }
        loginAs("10003")
        // A bare FragmentActivity serves only as a context to call startLiveAudienceActivity from,
        // the way the live list would.
        val host = launch(FragmentActivity::class.java)
        host.startLiveAudienceActivity(com.v.shortvideo.bean.LiveBean(roomId = room.roomId, playUrl = room.playUrl, userId = "10002"))
        val a = next() as TCAudienceActivity
        // The join is complete once the server lists 10003 among the room's members.
        waitUntil { synchronized(server.store) { "10003" in room.members } }
        return a to room
    }

    @Test
    fun audienceChatsAndLikes() {
        val (a, room) = watch()
        waitUntil { "蜀锦围巾" in texts(a) } // the goods the anchor put in the room
        click(a.findViewById<android.view.View>(R.id.btn_message_input))
        // The input box is a plain dialog, so it is taken as the latest dialog shown.
        val input = ShadowDialog.getLatestDialog() as TCInputTextMsgDialog
        input.findViewById<EditText>(R.id.et_input_message)!!.setText("你好主播")
        click(input.findViewById<android.view.View>(R.id.tv_send)!!)
        val list = a.findViewById<ListView>(R.id.im_msg_listview)
        waitUntil { (0 until list.adapter.count).any { (list.adapter.getItem(it) as TCChatEntity).content == "你好主播" } }
        // three quick likes: all count on the server, the room sees at most two hearts a second
        val likes = room.likeNum
        val hearts = a.field("mHeartCount") as Long
        repeat(3) { click(a.findViewById<android.view.View>(R.id.btn_like)); settle(100) }
        waitUntil { room.likeNum == likes + 3 && a.field("mHeartCount") as Long == hearts + 2 }
        settle(500)
        assertEquals(hearts + 2, a.field("mHeartCount"))
    }

    @Test
    fun audienceSendsGiftsUntilBalanceRunsOut() {
        val (a, _) = watch()
        val me = server.store.users["10003"]!!
        synchronized(server.store) { me["diamond"] = "600" }
        click(a.findViewById<android.view.View>(R.id.btn_gift))
        val gifts = dialog<GiftBottomDialog>(a)
        val rv = gifts.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Three gifts are expected, and the rocket is the one at position 2.
        waitUntil { rv.adapter!!.itemCount == 3 && rv.findViewHolderForAdapterPosition(2) != null }
        fun sendRocket() {
            click(rv.findViewHolderForAdapterPosition(2)!!.itemView) // picks the gift: its cover shows 赠送
            // The send button is clicked only once it has a width, meaning the selected cover has
            // been laid out.
            click(waitFor { rv.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<android.view.View>(R.id.tv_send).takeIf { it.width > 0 } })
        }
        sendRocket()
        // 600 falling to 100 means a rocket costs 500.
        waitUntil { me.s("diamond").toDouble() == 100.0 }
        val list = a.findViewById<ListView>(R.id.im_msg_listview)
        waitUntil { (0 until list.adapter.count).any { (list.adapter.getItem(it) as TCChatEntity).content == "送了火箭" } }
        sendRocket()
        // With 100 left, which is less than 500, the second send must open a recharge screen
        // instead of sending.
        assertTrue(next().javaClass.simpleName.contains("Recharge"))
        settle(500)
        // No other screen starts, and the balance stays 100.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertEquals(100.0, me.s("diamond").toDouble(), 0.0)
    }
}
