package com.v.shortvideo

import android.app.Activity
import android.content.Intent
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.ui.dialog.PublishDialog
import com.v.shortvideo.ui.dialog.VisibleDialog
import com.v.shortvideo.ui.publish.PublishVideoActivity
import com.v.shortvideo.xiaoshipin.videorecord.TCVideoRecordActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Publishing a short video: record or pick, location, visibility, friends, goods, upload. */
class PublishTest : MineBase() {
    /** The main screen's publish sheet, and the screen its entry [entry] opens after the host's camera or picker answers with [file]. */
    private fun publishFrom(entry: Int, file: File): PublishVideoActivity {
        val main = launch(MainActivity::class.java)
        main.tap(R.id.rb_open_camera)
        lateinit var record: Activity
        val capture = request {
            tap(main.dialog(PublishDialog::class.java).requireView().findViewById(entry))
            record = next()
        }
        record.answer(capture, file)
        return next() as PublishVideoActivity
    }

    @Test
    fun publishAShortVideoWithLocationVisibilityFriendAndGoods() {
        val token = register()
        val friend = register()
        api("api/user/likeToUser", token, "userId" to id(friend))
        api("api/user/likeToUser", friend, "userId" to id(token))
        get("h5/addGoods?_t=$token&title=自制辣酱&price=20&bannerUrl=${server.baseUrl()}files/seed/goods1.png")
        val me = login(token)
        val file = video("clip.mp4")
        val publish = publishFrom(R.id.tv_shot, file)
        assertArrayEquals(file.readBytes(), File(publish.intent.getStringExtra("key_video_editer_path")!!).readBytes())

        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).simulateLocation(Location(locations.getBestProvider(Criteria(), true)).apply { latitude = 30.66; longitude = 104.06 })
        publish.tap(R.id.lay_who_see)
        tap(publish.dialog(VisibleDialog::class.java).requireView().findViewById<RecyclerView>(R.id.rv_visible).row(1))
        assertEquals("好友可见", publish.text(R.id.tv_visible))

        publish.type(R.id.et_title, "自制辣酱上新 ")
        publish.findViewById<TextView>(R.id.et_title).let { (it as android.widget.EditText).setSelection(it.text.length) }
        val friends = publish.openForResult(R.id.tv_call_friend)
        tap(friends.row(R.id.rv_friends, 0))
        publish.receive(friends)
        assertEquals("自制辣酱上新 @${user(friend).s("name")} ", publish.text(R.id.et_title))

        val goods = publish.openForResult(R.id.tv_select_goods)
        tap(goods.row(R.id.recycler, 0))
        goods.tap(R.id.tv_forward)
        publish.receive(goods)
        assertEquals("自制辣酱", publish.text(R.id.tv_goods_title))

        publish.tap(R.id.lay_publish)
        waitUntil { server.store.videos.values.any { it.s("userId") == me.s("id") } }
        val v = server.store.videos.values.last { it.s("userId") == me.s("id") }
        assertEquals(listOf("2", id(friend), "30.66", "104.06"), listOf("openStatus", "alertUserIds", "lat", "lng").map { v.s(it) })
        assertEquals("自制辣酱", server.store.goods[v.s("goodsId")]!!.s("title"))
        assertTrue(v.s("descrip")!!.startsWith("自制辣酱上新"))
        assertArrayEquals(file.readBytes(), served(v.s("videoUrl")))
        assertTrue(server.store.systemMessages.any { it.s("userId") == id(friend) && it.s("extData") == v.s("videoId") })
        toasted("发布视频成功")
    }

    // ---- rules and error paths

    @Test
    fun aPickedVideoOpensPublishingAndACancelledRecordingNothing() {
        login(register())
        val file = video("picked.mp4")
        val publish = publishFrom(R.id.tv_edit, file)
        assertArrayEquals(file.readBytes(), File(publish.intent.getStringExtra("key_video_editer_path")!!).readBytes())

        val main = launch(MainActivity::class.java)
        main.tap(R.id.rb_open_camera)
        lateinit var record: Activity
        val capture = request {
            tap(main.dialog(PublishDialog::class.java).requireView().findViewById(R.id.tv_shot))
            record = next()
        }
        assertTrue(record is TCVideoRecordActivity)
        shadowOf(record).receiveResult(capture.intent, Activity.RESULT_CANCELED, Intent())
        assertTrue(record.isFinishing)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
