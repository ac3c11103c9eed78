/*
 * Robolectric tests of the home, search, store list and detail, scan-to-pay, shop tab and web page
 * screens, run against the local test server. AppTest supplies the helpers for logging in seeded
 * phones, calling the API, signing the app in, waiting and finding rows. The tests share static
 * state: MainActivity.mCity is reset to its starting city after the city test, and the payer
 * helper puts the server's SMS interval back after lowering it. Amounts are checked in both the UI
 * and the server's user records, for example a 30 V点 payment taking a 100 balance to 70.
 */
package com.v.shortvideo

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.tencent.smtt.sdk.WebView
import com.v.common.data.UserDao
import com.v.common.ui.WebViewActivity
import com.v.shortvideo.bean.PayStoreBean
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.ui.SplashActivity
import com.v.shortvideo.ui.WebFragment
import com.v.shortvideo.ui.mine.myassets.PayActivity
import com.v.shortvideo.ui.navigation.SearchActivity
import com.v.shortvideo.ui.navigation.SearchResultActivity
import com.v.shortvideo.ui.navigation.SolidStoreDetailActivity
import com.v.shortvideo.ui.navigation.SolidStoreListActivity
import com.v.shortvideo.utils.QRCodeUtil
import com.v.shortvideo.widget.scan.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.io.Serializable

/**
 * Native graphics mode means bitmaps hold real pixels, which the QR code written to a file and
 * read back in the scan test needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NavigationTest : AppTest() {

    private fun home(): MainActivity = launch(MainActivity::class.java)

    private fun list(view: View, id: Int) = view.findViewById<RecyclerView>(id)

    @Test
    fun homeShowsBannerStoreClassesHotGoodsAnchorsGuessLikeAndPicksACity() {
        // A seeded user opens a live room so it shows in the hot anchors list. The finally block
        // closes the room again.
        val anchor = login("13800000001")
        val room = api("api/live/createRoom", "token" to anchor, "roomName" to "首页热门主播")["roomId"].asString
        try {
            // A different seeded user views the home screen.
            signIn(login("13800000003"))
            val main = home()
            waitFor { row(list(main.window.decorView, R.id.rv_hot_anchor), "首页热门主播") }
            val menu = list(main.window.decorView, R.id.rv_menu)
            // Only the attached children of the menu list are read, as a set, so order does not
            // matter.
            assertEquals(setOf("美食", "休闲娱乐", "酒店住宿"), (0 until menu.childCount).map { text(menu.getChildAt(it)) }.toSet())
            assertTrue(text(list(main.window.decorView, R.id.rv_hot_goods).getChildAt(0)).startsWith("手工牛肉干")) // most sold first
            assertTrue(row(list(main.window.decorView, R.id.rv_guess), "牛肉干制作全过程") != null)
            // The banner holds exactly one real page of ads, without counting any extra loop
            // pages.
            assertEquals(1, main.findViewById<com.youth.banner.Banner<*, *>>(R.id.banner_adv).realCount)

            click(main.findViewById(R.id.tv_city))
            // Confirming the picker without a change takes its first city.
            click((ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
            waitFor { main.findViewById<TextView>(R.id.tv_city).text == "北京市" } // the first of the picker's cities
            assertEquals("北京市", MainActivity.mCity)
        } finally {
            MainActivity.mCity = "重庆" // the city the app starts with, for the next tests
            // Later tests expect no leftover room in the hot list.
            api("api/live/exitLiveRoom", "token" to anchor, "roomId" to room)
        }
    }

    @Test
    fun searchShowsWhatTheServerFoundForTheKeyword() {
        signIn(newUser())
        click(home().findViewById(R.id.tv_search))
        val search = next() as SearchActivity
        // An empty keyword is refused with a toast before any search runs.
        click(search.findViewById<View>(R.id.tv_search))
        assertEquals("请输入您需要搜索的内容", toast())
        search.findViewById<EditText>(R.id.et_search).setText("火锅")
        click(search.findViewById<View>(R.id.tv_search))
        val result = next() as SearchResultActivity
        // The two lists are the results for stores and for goods, in that order.
        val (found, goods) = listOf(R.id.recycler_solid_store, R.id.recycler_network_store).map { list(result.window.decorView, it) }
        waitFor { row(found, "山城火锅") != null && row(goods, "牛油火锅底料") != null } // in the app's city, 重庆
        assertEquals(listOf(null, null), listOf(row(found, "小美火锅"), row(goods, "清油火锅底料"))) // in 成都
        // The second page is a separate fragment that runs the store search again in its own list.
        result.findViewById<ViewPager>(R.id.vp_search).currentItem = 1
        val stores = fragments(result.supportFragmentManager.fragments).first { it is com.v.shortvideo.ui.navigation.SearchSolidResultFragment }
        waitFor { row(list(stores.requireView(), R.id.recycler), "山城火锅") }
    }

    @Test
    fun storeListOfAClassOpensTheStoresDetail() {
        signIn(newUser())
        val main = home()
        // The "美食" class row appears after the menu loads, and tapping it opens that class's store
        // list.
        click(waitFor { row(list(main.window.decorView, R.id.rv_menu), "美食") }!!)
        val stores = next() as SolidStoreListActivity
        assertTrue("美食" in text(stores.findViewById(R.id.title_view)))
        val found = waitFor { row(list(stores.window.decorView, R.id.recycler), "山城火锅") }!! // a hotpot store is a food store
        assertEquals(null, row(list(stores.window.decorView, R.id.recycler), "小美火锅")) // not in the app's city
        click(found)
        val detail = next() as SolidStoreDetailActivity
        waitFor { detail.findViewById<TextView>(R.id.tv_name).text == "山城火锅" }
        assertEquals("68V点", detail.findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals("解放碑8号", detail.findViewById<TextView>(R.id.tv_address).text.toString())
        click(detail.findViewById<View>(R.id.iv_call))
        // The call button dials the store's phone through a tel: URI.
        assertEquals(Uri.parse("tel:13800000001"), shadowOf(detail).nextStartedActivity.data)
    }

    /** A payer with [vMoney] V点 and pay password 123456, signed in. */
    private fun payer(vMoney: String): String {
        // The user's mobile is read back so a code can be sent to it.
        val token = newUser()
        val mobile = api("api/user/info", "token" to token)["mobile"].asString
        // The interval is zeroed only around this one code request and restored even if the
        // request fails.
        val interval = stubserver.Store.smsIntervalMs
        stubserver.Store.smsIntervalMs = 0
        try {
            api("api/login/getAuthCode", "mobile" to mobile)
        } finally {
            stubserver.Store.smsIntervalMs = interval
        }
        // The pay password is set to 123456 through the forgot-password path, using the code just
        // sent.
        api("api/qrCode/forgetPayPassword", "token" to token, "authCode" to server.lastSmsCode(mobile), "newPayPassword" to "123456")
        // The balance is written straight into the server's record.
        server.store.users[userId(token)]!!["vMoney"] = vMoney
        signIn(token)
        return userId(token)
    }

    /**
     * The receipt code comes from seeded user 13800000002, and its "en" value is what the app
     * scans.
     */
    private fun storeCode() = api("api/qrCode/receiptQRCode", "token" to login("13800000002"))["en"].asString

    /**
     * The amount is typed and pay is tapped. Then the password is entered into the dialog that
     * opens.
     */
    private fun password(pay: PayActivity, amount: String, password: String) {
        pay.findViewById<EditText>(R.id.et_money).setText(amount)
        click(pay.findViewById<View>(R.id.btn_pay))
        waitFor { dialogView().findViewById<EditText>(R.id.password_view) }.setText(password)
    }

    /**
     * The balance is parsed from the server record's string. A user without one throws.
     */
    private fun vMoney(id: String) = server.store.users[id]!!.s("vMoney")!!.toDouble()

    @Test
    fun scanAStoresCodeAndPayItWithVPointsAndThePayPassword() {
        val me = payer("100")
        // The store owner's balance before payment, which should rise by the paid amount.
        val owner = vMoney("10002")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // The store's code is drawn as a 300 by 300 PNG file for the image picker to return.
        val image = File(app.cacheDir, "code.png").apply {
            outputStream().use { QRCodeUtil.createQRCodeBitmap(storeCode(), 300, 300)!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        click(home().findViewById(R.id.iv_scann))
        val capture = next() as CaptureActivity
        // The scanner asks for an image at once, and it is answered with the QR file.
        val pick = shadowOf(capture).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(capture).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        val pay = next() as PayActivity
        assertEquals("小美火锅", pay.findViewById<TextView>(R.id.tv_name).text.toString())
        // The amount is prefilled from the store's code data.
        assertEquals("80", pay.findViewById<EditText>(R.id.et_money).text.toString()) // the store's set amount

        password(pay, "30", "654321")
        // A wrong password leaves the balance at 100.
        waitFor { toast() == "支付密码错误" }
        assertEquals(100.0, vMoney(me), 0.0)
        password(pay, "30", "123456")
        assertEquals("com.v.shortvideo.ui.mine.myassets.PaySuccessActivity", waitFor { shadowOf(app).nextStartedActivity?.component }.className) // past the picker's request
        // 100 minus 30 leaves 70, and the owner gains the same 30.
        assertEquals(70.0, vMoney(me), 0.0)
        assertEquals(owner + 30, vMoney("10002"), 0.0)
    }

    @Test
    fun shortOfVPointsOffersWechatAndAlipayAndWechatAnswersUnpaid() {
        // A balance of 10 is short of the 30 to be paid.
        val me = payer("10")
        val en = storeCode()
        // The pay data is fetched directly with the signed-in token instead of through a scan.
        val bean = Gson().fromJson(api("api/qrCode/qRCodePayData", "token" to UserDao.getUserToken(), "en" to en), PayStoreBean::class.java)
        // as the scan hands it over
        val pay = launch(PayActivity::class.java, Intent(app, PayActivity::class.java).putExtra("data", en as String?).putExtra("bean", bean as Serializable))
        password(pay, "30", "123456")
        waitFor { toast() == "V点余额不足" }
        // The payment method dialog follows the shortfall toast and offers both WeChat and Alipay.
        val methods = waitFor { dialogView().takeIf { it.findViewById<View>(R.id.lay_wechat) != null } }
        assertEquals(View.VISIBLE, methods.findViewById<View>(R.id.lay_alipay).visibility)
        click(methods.findViewById<View>(R.id.lay_wechat)) // no WeChat app here: nothing is paid
        // Choosing WeChat still creates a server order for this user and code.
        val order = waitFor { server.store.orders.firstOrNull { it.s("userId") == me && it.s("en") == en } }
        settle(500)
        // The order has pay type 1 for 30 and stays unpaid, so the balance is still 10 and the pay
        // screen stays open.
        assertEquals(listOf("1", "30", "0"), listOf(order.s("payType"), order.s("money"), order.s("payStatus")))
        assertEquals(10.0, vMoney(me), 0.0)
        assertFalse(pay.isFinishing)
    }

    @Test
    fun shopTabLoadsTheServersShopPageWithTheToken() {
        signIn(newUser())
        val splash = launch(SplashActivity::class.java)
        // The agreement dialog shows only until it has been accepted once, so it is tapped only
        // when needed.
        if (!UserDao.isAgree()) click(waitFor { dialogView().findViewById<View>(R.id.tv_confirm) }) // the first start's agreement
        waitFor { splash.isFinishing }
        val main = next() as MainActivity
        click(main.findViewById<View>(R.id.rb_chat))
        val web = waitFor { main.fragment<WebFragment>()!!.requireView().findViewById<WebView>(R.id.web).takeIf { it.url != null } }
        // The shop tab loads the server's mall page with the user's token as _t.
        assertEquals(server.baseUrl() + "h5/mall?_t=" + UserDao.getUserToken(), web.url)
    }

    @Test
    fun webPageScreenShowsTheTitleAndUrlAndClosesOnTheBackLink() {
        val url = server.baseUrl() + "h5/userProtocol"
        val page = launch(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("extra_url", url).putExtra("extra_title", "用户协议"))
        assertTrue("用户协议" in text(page.findViewById(R.id.title_view)))
        val web = page.findViewById<android.webkit.WebView>(R.id.web)
        assertEquals(url, web.url)
        // The page's back link URL makes the client finish the screen instead of loading it.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://app-link/backclick")
        assertTrue(page.isFinishing)
    }
}
