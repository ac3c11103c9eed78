/*
 * Drives the whole publish flow through the app's screens and then checks the stored result on the
 * server. It first sets up server state over HTTP: a publisher, two friends who like the publisher
 * and are liked back, and two goods. It also marks the publisher as an anchor on the stored user
 * record. The UI part feeds a picked file into the publish dialog and gives the location SDK's
 * LocationManager a fix. It then picks a visibility, mentions both friends and selects one good,
 * each from its own result screen. Finally it reads back the single video the server stored for
 * the publisher.
 */
package com.v.shortvideo

import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.tencent.live.adapter.SelectGoodsAdapter
import com.tencent.map.geolocation.TencentLocationManager
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.ui.adapter.FriendListAdapter
import com.v.shortvideo.ui.dialog.PublishDialog
import com.v.shortvideo.ui.dialog.VisibleDialog
import com.v.shortvideo.ui.publish.PublishVideoActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Publish a short video: picked on the host, with the device's location, visibility, friends and goods, uploaded. */
class PublishTest : MineBase() {
    @Test
    fun publishAPickedVideoWithLocationVisibilityFriendsAndGoods() {
        val token = register()
        val friends = listOf(register(), register())
        // Each friend and the publisher like each other in both directions. The friend picker
        // later waits for exactly these two rows.
        friends.forEach { api("api/user/likeToUser", token, "userId" to id(it)); api("api/user/likeToUser", it, "userId" to id(token)) }
        // Adds two goods under the publisher's token. The goods picker waits for two rows and
        // takes the one at index 1.
        listOf("腊肠" to "58", "茶叶" to "88").forEach { (t, p) -> get("h5/addGoods?_t=$token&title=$t&price=$p") }
        user(token).put("isAnchor", "1")
        login(token)
        val main = launch(MainActivity::class.java)
        main.click(R.id.rb_open_camera)
        // The camera tab opens a popup window, and the publish entry is found in the content view
        // of the latest popup.
        click(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.tv_publish_video))
        val file = video("clip.mp4")
        click(main.dialog(PublishDialog::class.java).requireView().findViewById(R.id.tv_edit))
        val picker = next()
        picker.answer(shadowOf(app).nextStartedActivityForResult, file) // the host picker it asks (the latest start)
        val pub = next() as PublishVideoActivity

        // the device's fix, on the LocationManager the location SDK reads
        val host = TencentLocationManager::class.java.getDeclaredField("locationManager").apply { isAccessible = true }
            .get(TencentLocationManager.getInstance(app)) as LocationManager
        // The field is read by reflection so that the simulated fix lands on the very
        // LocationManager instance the SDK uses. The provider is the best enabled one for an empty
        // Criteria. The stored lat and lng are later expected as "30.65" and "104.07".
        shadowOf(host).simulateLocation(Location(host.getBestProvider(Criteria(), true)).apply { latitude = 30.65; longitude = 104.07 })

        pub.click(R.id.lay_who_see)
        // Row 1 of the visibility list shows 好友可见, and the server later stores it as openStatus
        // "2".
        click(pub.dialog(VisibleDialog::class.java).requireView().findViewById<RecyclerView>(R.id.rv_visible).row(1))
        assertEquals("好友可见", pub.text(R.id.tv_visible))

        val title = pub.findViewById<EditText>(R.id.et_title)
        title.setText("家乡的味道")
        // The cursor goes to the end of the title so that the mentions follow it. The stored
        // description is the title and then the names.
        title.setSelection(title.length())
        // Each pass opens the friend picker for a result, waits for both friends, taps row i and
        // hands the result back to the publish screen. Passes 0 and 1 give "@name0 @name1 ",
        // trailing space included.
        val names = (0..1).map { i ->
            val call = pub.openForResult(R.id.tv_call_friend)
            waitUntil { call.rows(R.id.rv_friends) == 2 }
            click(call.row(R.id.rv_friends, i))
            pub.receive(call)
            call.findViewById<RecyclerView>(R.id.rv_friends).let { (it.adapter as FriendListAdapter).data[i].name }
        }

        val select = pub.openForResult(R.id.tv_select_goods)
        waitUntil { select.rows(R.id.recycler) == 2 }
        // Pressing forward with nothing selected only shows 请选择商品, and the picker stays open.
        select.click(R.id.tv_forward)
        toasted("请选择商品")
        click(select.row(R.id.recycler, 1))
        // The selected good is read from the adapter, so that its title and id can be compared
        // with what the publish screen shows and the server stores.
        val chosen = (select.findViewById<RecyclerView>(R.id.recycler).adapter as SelectGoodsAdapter).data[1]
        select.click(R.id.tv_forward)
        pub.receive(select)
        assertEquals(chosen.title, pub.text(R.id.tv_goods_title))

        pub.click(R.id.lay_publish)
        toasted("发布视频成功")
        waitUntil { pub.isFinishing } // back to the main screen
        // single throws unless this user has exactly one stored video.
        val v = server.store.videos.values.single { it.s("userId") == id(token) }
        // The bytes served at the stored videoUrl must equal the picked file.
        assertArrayEquals(file.readBytes(), served(v.s("videoUrl")))
        assertEquals("家乡的味道@${names[0]} @${names[1]} ", v.s("descrip"))
        assertEquals(listOf("2", "30.65", "104.07"), listOf(v.s("openStatus"), v.s("lat"), v.s("lng")))
        // alertUserIds is a comma-separated list. It is compared as a set, so the order of the
        // mentions does not matter.
        assertEquals(friends.map { id(it) }.toSet(), v.s("alertUserIds")!!.split(",").toSet())
        assertEquals(chosen.id, v.s("goodsId"))
    }
}
