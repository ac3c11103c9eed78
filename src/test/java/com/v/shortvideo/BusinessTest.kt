/*
 * Walks the business applications through their screens against the StubServer: the online shop
 * form, the three-step physical store form and its later edit, the anchor upgrade with its payment
 * and review form, and store videos. Each test fills fields with type, attaches files with pick
 * and confirms pickers through their dialogs or activity results. It then asserts on the records
 * the server stored (shops, offlineStores, orders, the user's anchorAuth) and on what the screens
 * show when reopened. The store form's checkStatus moves through "3", "4" and "0" step by step,
 * and the test itself sets "1" to stand for approval.
 */
package com.v.shortvideo

import android.app.Activity
import android.app.TimePickerDialog
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.v.shortvideo.bean.BusinessVideoBean
import com.v.shortvideo.pay.CallbackState
import com.v.shortvideo.pay.PayCallbackEvent
import com.v.shortvideo.ui.dialog.PayMethodDialog
import com.v.shortvideo.ui.mine.AnchorUpgradeActivity
import com.v.shortvideo.ui.mine.EditForAnchorActivity
import com.v.shortvideo.ui.mine.business.ApplyForBusinessActivity
import com.v.shortvideo.ui.mine.business.ApplyForSolidBusinessActivity
import com.v.shortvideo.ui.mine.business.ApplyForSolidBusinessStepOneActivity
import com.v.shortvideo.ui.mine.business.ApplyForSolidBusinessStepThreeActivity
import com.v.shortvideo.ui.mine.business.ApplyForSolidBusinessStepTwoActivity
import com.v.shortvideo.ui.mine.business.BusinessVideoActivity
import com.v.shortvideo.ui.mine.business.SolidBusinessActivity
import com.v.shortvideo.ui.mine.business.UploadSolidBusinessVideoActivity
import com.v.shortvideo.ui.navigation.SolidStoreDetailActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import stubserver.Store

/** Business: anchor application, online shop, physical store in three steps and its edit, store videos. */
class BusinessTest : MineBase() {
    /**
     * The text a screen shows while an application waits for review; both reopen checks compare
     * against it.
     */
    private val reviewing = "资料审核中，平台会在1-3个工作日进行审核"

    /**
     * The record's images whose "kind" matches, for example "shop", "license" or "store".
     */
    private fun Store.Rec.images(kind: String) = recs("images").filter { it.s("kind") == kind }

    @Suppress("UNCHECKED_CAST")
    private fun Store.Rec.recs(key: String) = get(key) as? List<Store.Rec> ?: emptyList()

    /**
     * The newest offline store of [me]; it throws if [me] has none.
     */
    private fun storeOf(me: Store.Rec) = server.store.offlineStores.values.last { it.s("userId") == me.s("id") }

    /**
     * For each (hour, minute) pair in order, waits for a shown time picker, sets it and presses
     * OK. times(10 to 0, 22 to 30) sets the opening time and then the closing time, stored as
     * "10:00-22:30".
     */
    private fun times(vararg hm: Pair<Int, Int>) = hm.forEach { (h, m) ->
        lateinit var dialog: TimePickerDialog
        waitUntil { (ShadowDialog.getLatestDialog() as? TimePickerDialog)?.takeIf { it.isShowing }?.also { dialog = it } != null }
        dialog.updateTime(h, m)
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    /** Waits until [screen]'s first call is answered (its loading dialog shown, then closed). */
    private fun loaded(screen: Activity) = waitUntil {
        // A dialog belongs to [screen] when its context wraps that activity. The wait ends only
        // once at least one such dialog was shown and none is still showing, so it cannot pass
        // before the loading dialog appears.
        ShadowDialog.getShownDialogs().filter { (it.context as ContextWrapper).baseContext == screen }.let { it.isNotEmpty() && it.none { d -> d.isShowing } }
    }



    @Test
    fun applyForAnOnlineShop() {
        val me = login(register())
        // Opens the online-shop form from the shop page once that page is ready.
        val form = mine().open(R.id.tv_shop).openWhenReady(R.id.iv_network_shop) as ApplyForBusinessActivity
        form.type(R.id.et_name, "张三")
        form.type(R.id.et_phone, me.s("mobile")!!)
        form.click(R.id.tv_send_code)
        // The code arrives asynchronously, so the wait runs until the server has recorded one for
        // this mobile.
        waitUntil { server.lastSmsCode(me.s("mobile")) != null }
        form.type(R.id.et_code, server.lastSmsCode(me.s("mobile"))!!)
        form.type(R.id.et_shop_name, "张三小店")
        // Catches the intent the address click starts; the result below answers it with an address
        // and coordinates in the extras.
        val location = request { form.click(R.id.tv_address) } // the map picker's answer
        shadowOf(form).receiveResult(location.intent, Activity.RESULT_OK,
            Intent().putExtra("extra_address", "成都市锦江区春熙路").putExtra("extra_lat", "30.65").putExtra("extra_lng", "104.07"))
        form.type(R.id.et_detail_address, "8号")
        form.type(R.id.et_introduce, "手工小吃")
        form.pick(R.id.iv_logo, image("logo.png"))
        // Row 0 of each picture list is its add cell; two shop pictures are added there and one
        // licence picture.
        form.pick(form.row(R.id.recycler_shop, 0), image("shop1.png"), image("shop2.png"))
        form.pick(form.row(R.id.recycler_license, 0), image("license.png"))
        form.pick(R.id.iv_font, image("front.png"))
        form.pick(R.id.iv_reverse_side, image("back.png"))
        form.click(R.id.tv_submit)
        waitUntil { form.isFinishing }
        val shop = server.store.shops.values.last { it.s("userId") == me.s("id") }
        // A new shop is stored with checkStatus "0", under review, and takes its address and
        // latitude from the picker's result.
        assertEquals(listOf("张三", "张三小店", "成都市锦江区春熙路", "8号", "30.65", "0"),
            listOf("userName", "name", "address", "detailAddress", "lat", "checkStatus").map { shop.s(it) })
        assertEquals(listOf(2, 1), listOf(shop.images("shop").size, shop.images("license").size))
        // Each single image was uploaded, and the server serves non-empty bytes at its stored URL.
        assertTrue(listOf(shop.s("logo"), shop.s("icardFrontImg"), shop.s("icardRearImg")).all { served(it)!!.isNotEmpty() })

        val again = mine().open(R.id.tv_shop).openWhenReady(R.id.iv_network_shop)
        // Reopening shows the review notice and fills the form from the stored shop.
        waitUntil { again.text(R.id.tv_status) == reviewing }
        assertEquals("张三小店", again.text(R.id.et_shop_name))
    }

    @Test
    fun applyForAPhysicalStoreInThreeStepsThenEditIt() {
        val me = login(register())
        val one = mine().open(R.id.tv_shop).openWhenReady(R.id.iv_solid_shop) as ApplyForSolidBusinessStepOneActivity
        // Submitting the empty form toasts the first missing field and does not move on.
        one.click(R.id.tv_submit)
        toasted("请输入门店名称")
        one.type(R.id.et_shop_name, "张三火锅")
        val types = one.openForResult(R.id.tv_type)
        // The first tap on row 0 changes the list, which then shows 火锅. The second tap on row 0
        // picks it, stored as classify id "101".
        click(types.row(R.id.rv_type, 0))
        waitUntil { texts(types).contains("火锅") }
        click(types.row(R.id.rv_type, 0))
        one.receive(types)
        one.type(R.id.et_name, "张三")
        one.type(R.id.et_phone, "13900000000")
        one.click(R.id.tv_address)
        // The address click shows an alert; its positive button accepts the location, and province
        // and district are then filled.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE))
        one.type(R.id.et_detail_address, "春熙路2号")
        val days = one.openForResult(R.id.tv_time)
        // Rows 0 and 5 come back as the business hours "周一、周六".
        click(days.row(R.id.recycler, 0))
        click(days.row(R.id.recycler, 5))
        days.click(R.id.tv_forward)
        one.receive(days)
        one.click(R.id.tv_time_slot)
        times(10 to 0, 22 to 30)
        one.type(R.id.et_per_capita, "80")
        one.click(R.id.tv_submit)
        val two = next() as ApplyForSolidBusinessStepTwoActivity
        // Waits for step two's first load, so the store created by step one can be read from the
        // server.
        loaded(two)
        val store = storeOf(me)
        // After step one the store holds the first-step fields with checkStatus "3".
        assertEquals(listOf("张三火锅", "101", "周一、周六", "10:00-22:30", "80", "3"),
            listOf("storeName", "storeClassifyId", "businessHours", "timeQuantum", "money", "checkStatus").map { store.s(it) })
        assertTrue(store.s("province")!!.isNotEmpty() && store.s("district")!!.isNotEmpty())

        two.pick(R.id.iv_face, image("face.png"))
        two.pick(two.row(R.id.recycler_shop, 0), image("in1.png"), image("in2.png"))
        two.pick(R.id.iv_logo, image("logo.png"))
        two.click(R.id.tv_submit)
        val three = next() as ApplyForSolidBusinessStepThreeActivity
        loaded(three)
        // Step two sets checkStatus "4" and stores one front picture, two shop pictures and one
        // logo.
        assertEquals(listOf("4", "1", "2", "1"), listOf(store.s("checkStatus"), store.images("storeImage").size, store.images("store").size, store.images("logo").size).map { "$it" })
        three.pick(three.row(R.id.recycler_license, 0), image("license.png"))
        three.pick(R.id.iv_legal, image("legal.png"))
        three.click(R.id.tv_submit)
        // Finishing step three closes all three step screens.
        waitUntil { three.isFinishing && two.isFinishing && one.isFinishing }
        // Step three sets checkStatus "0", under review, with one licence and one ID-card picture.
        assertEquals(listOf("0", "1", "1"), listOf(store.s("checkStatus"), store.images("license").size, store.images("idCard").size).map { "$it" })

        store["checkStatus"] = "1" // the operator approves
        val solid = mine().open(R.id.tv_shop).openWhenReady(R.id.iv_solid_shop) as SolidBusinessActivity
        val edit = solid.openWhenReady(R.id.tv_shop_info) as ApplyForSolidBusinessActivity
        waitUntil { edit.text(R.id.et_shop_name) == "张三火锅" && edit.rows(R.id.recycler_shop) == 2 }
        // The name field starts disabled. The first save press comes before typing, and the second
        // one sends the change.
        assertTrue(!edit.findViewById<EditText>(R.id.et_shop_name).isEnabled)
        edit.click(R.id.btn_save)
        edit.type(R.id.et_shop_name, "张三老火锅")
        edit.click(R.id.btn_save)
        waitUntil { edit.isFinishing }
        // Only the name changed; the time slot and the two shop pictures keep their values.
        assertEquals(listOf("张三老火锅", "10:00-22:30", "2"), listOf(store.s("storeName"), store.s("timeQuantum"), "${store.images("store").size}"))
    }


    @Test
    fun applyForAnchorUpgradeLeftUnpaidThenTheFormGoesToReview() {
        val me = login(register())
        val apply = mine().openWhenReady(R.id.tv_anchor)
        val upgrade = apply.open(R.id.tv_apply) as AnchorUpgradeActivity
        // The upgrade screen shows the price and the period it lasts.
        assertEquals(listOf("500", "1年"), listOf(upgrade.text(R.id.tv_money), upgrade.text(R.id.tv_time))) // the price and how long it holds
        upgrade.click(R.id.cb_agree)
        upgrade.click(R.id.tv_upgrade)
        click(upgrade.dialog(PayMethodDialog::class.java).requireView().findViewById(R.id.lay_alipay))
        toasted("您已取消支付") // the payment stand-in answers unpaid
        val order = server.store.orders.single { it.s("userId") == me.s("id") }
        // The order is stored with payType 2, rechargeType 3, money 500 and payStatus 0, and the
        // user is not marked as paid.
        assertEquals(listOf("2", "3", "500", "0"), listOf("payType", "rechargeType", "money", "payStatus").map { order.s(it) })
        assertTrue(!upgrade.isFinishing && me.s("anchorIsPay") == "0")

        // The app reacts to this event as to a finished payment and opens the anchor form.
        EventBus.getDefault().post(PayCallbackEvent(CallbackState.SUCCEED, "支付成功")) // paid, by the test only
        val edit = next() as EditForAnchorActivity
        edit.click(R.id.tv_submit)
        // Submitting the empty form toasts for the missing name.
        toasted("请输入姓名")
        edit.type(R.id.et_name, "王五")
        edit.type(R.id.et_phone, me.s("mobile")!!)
        edit.type(R.id.et_id_card, "510104199001011234")
        edit.click(R.id.rbtn_female)
        edit.pick(R.id.iv_font, image("front.png"))
        edit.pick(R.id.iv_reverse_side, image("back.png"))
        edit.click(R.id.tv_submit)
        // The success dialog's button closes both the form and the screen that opened it.
        click(waitFor { dialogView().findViewById<View>(R.id.tv_apply_success_sure) }) // submitted: the dialog ends the application
        waitUntil { edit.isFinishing && apply.isFinishing }
        val auth = me["anchorAuth"] as Store.Rec
        // Choosing female stores sex "0". The application waits with checkStatus "0", and isAnchor
        // stays "0" until review.
        assertEquals(listOf("王五", "0", me.s("mobile"), "510104199001011234", "0", "0"),
            listOf(auth.s("name"), auth.s("sex"), auth.s("mobile"), auth.s("identityCard"), auth.s("checkStatus"), me.s("isAnchor")))
        assertTrue(listOf(auth.s("icardFrontImg"), auth.s("icardRearImg")).all { served(it)!!.isNotEmpty() })

        val again = mine().openWhenReady(R.id.tv_anchor) as EditForAnchorActivity
        waitUntil { again.text(R.id.tv_status) == reviewing }
        // While under review the form shows the stored name and hides its submit button.
        assertEquals(listOf("王五", View.GONE), listOf(again.text(R.id.et_name), again.findViewById<View>(R.id.tv_submit).visibility))
    }

    @Test
    fun storeVideosUploadedShowInTheGridAndThePlayer() {
        val token = register()
        login(token)
        val storeId = approvedStore(token)
        // Seeds one video through the API, so the upload screen starts with one entry.
        api("api/offlineStore/upLoadOfflineStoreVideo", token, "offlineStoreId" to storeId, "videoUrl" to "${server.baseUrl()}files/seed/a.mp4")
        val solid = mine().open(R.id.tv_shop).openWhenReady(R.id.iv_solid_shop) as SolidBusinessActivity
        val upload = solid.openWhenReady(R.id.tv_shop_video) as UploadSolidBusinessVideoActivity
        waitUntil { upload.mShopPathList.size == 1 }
        // Registers a 4×4 frame at time 0 for this file, so a first-frame thumbnail can be made
        // and uploaded as the banner.
        val file = video("shop.mp4").also { ShadowMediaMetadataRetriever.addFrame(it.path, 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)) }
        // With one video shown, row 1 is the add cell.
        upload.pick(upload.row(R.id.recycler_shop, 1), file)
        val videos = server.store.offlineStores[storeId]!!.recs("videos")
        // The screen's list must match the server's list id for id, and in the same order, once
        // both hold two videos.
        waitUntil { upload.mShopPathList.map { it.offlineStoreVideoId } == videos.map { it.s("offlineStoreVideoId") } && videos.size == 2 }
        // The uploaded bytes come back unchanged from the stored URL.
        assertArrayEquals(file.readBytes(), served(videos[1].s("videoUrl")))
        assertTrue(served(videos[1].s("banner"))!!.isNotEmpty())
        assertEquals(3, upload.rows(R.id.recycler_shop)) // two videos and the add cell
        upload.click(R.id.tv_submit)
        waitUntil { upload.isFinishing }

        // Opens the store's public detail page straight from an intent carrying the store id.
        val detail = launch(SolidStoreDetailActivity::class.java, Intent(app, SolidStoreDetailActivity::class.java).putExtra("offlineStoreId", storeId))
        waitUntil { detail.rows(R.id.rv_shop_video) == 2 }
        click(detail.row(R.id.rv_shop_video, 1))
        val player = next() as BusinessVideoActivity
        @Suppress("UNCHECKED_CAST")
        val list = player.intent.getSerializableExtra("video_list") as List<BusinessVideoBean>
        // The player gets both videos in server order and starts at position 1, the row that was
        // clicked.
        assertEquals(listOf(videos.map { it.s("videoUrl") }, 1), listOf(list.map { it.videoUrl }, player.intent.getIntExtra("video_position", -1)))
    }

    // ---- rules and error paths

    @Test
    fun storeStepsTwoAndThreeAskForTheirPictures() {
        val token = register()
        login(token)
        val storeId = approvedStore(token)
        // Setting checkStatus back to "3" lets step two open for an already approved store.
        server.store.offlineStores[storeId]!!["checkStatus"] = "3"
        val two = launch(ApplyForSolidBusinessStepTwoActivity::class.java, Intent(app, ApplyForSolidBusinessStepTwoActivity::class.java).putExtra("storeId", storeId))
        loaded(two)
        two.click(R.id.tv_submit)
        // Each submit without the next required picture only toasts. Step two asks for the front
        // picture and then the shop pictures; step three asks for the licence and then the legal
        // person's photo.
        toasted("请上传门脸图")
        two.pick(R.id.iv_face, image("face.png"))
        two.click(R.id.tv_submit)
        toasted("请上传店铺照片")
        val three = launch(ApplyForSolidBusinessStepThreeActivity::class.java, Intent(app, ApplyForSolidBusinessStepThreeActivity::class.java).putExtra("storeId", storeId))
        loaded(three)
        three.click(R.id.tv_submit)
        toasted("请上传营业执照照片")
        three.pick(three.row(R.id.recycler_license, 0), image("license.png"))
        three.click(R.id.tv_submit)
        toasted("请上传法人手持身份证照")
        // None of the rejected submits reached the server, since checkStatus is still "3".
        assertEquals("3", server.store.offlineStores[storeId]!!.s("checkStatus"))
    }
}
