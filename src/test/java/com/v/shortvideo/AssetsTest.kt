package com.v.shortvideo

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.google.gson.JsonObject
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.v.shortvideo.ui.dialog.PaymentMethodDialog
import com.v.shortvideo.ui.dialog.ShareDialog
import com.v.shortvideo.ui.mine.ExtensionActivity
import com.v.shortvideo.ui.mine.MyTeamActivity
import com.v.shortvideo.ui.mine.myassets.AgentListActivity
import com.v.shortvideo.ui.mine.myassets.MyAccountDetailListActivity
import com.v.shortvideo.ui.mine.myassets.MyAssetsActivity
import com.v.shortvideo.ui.mine.myassets.MyQrCodeActivity
import com.v.shortvideo.ui.mine.myassets.RechargeActivity
import com.v.shortvideo.ui.mine.myassets.TeamProfitListActivity
import com.v.shortvideo.ui.mine.myassets.WithdrawalActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import stubserver.Store
import java.io.File

/** Assets: balances and earnings with their details, recharge, withdrawal and accounts, team, promotion QR code. */
class AssetsTest : MineBase() {
    private fun entry(userId: String, cur: String, amount: Double, kind: String, from: String?) = server.store.ledger.add(Store.Rec().apply {
        putAll(mapOf("id" to "L${server.store.ledger.size}", "userId" to userId, "cur" to cur, "amount" to amount, "kind" to kind,
            "fromUserId" to from, "base" to "100", "rate" to "10%", "time" to System.currentTimeMillis().toDouble()))
    })

    /** A fresh user with balances (diamond, withdrawable diamond, integral), logged in. */
    private fun rich(diamond: String, getDiamond: String, integral: String = "0", vararg flags: Pair<String, String>): Store.Rec {
        val token = register()
        user(token).putAll(mapOf("diamond" to diamond, "getDiamond" to getDiamond, "integral" to integral, "getIntegral" to integral, "vMoney" to "8") + flags)
        return login(token)
    }

    private fun qr(view: ImageView): String {
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    private fun addAccount(me: Store.Rec, num: String) {
        api("api/login/getAuthCode", null, "mobile" to me.s("mobile"))
        val token = server.store.sessions.entries.first { it.value == me.s("id") }.key
        api("api/withdraw/addWithdrawAccount", token, "accountType" to "1", "withdrawAccountName" to "张三", "withdrawAccountNum" to num,
            "authCode" to server.lastSmsCode(me.s("mobile")))
    }

    @Test
    fun myAssetsShowsBalancesEarningsAndDetails() {
        val team = register()
        val me = rich("300", "200", "50", "isAgent" to "1")
        entry(me.s("id")!!, "diamond", 12.0, "team", id(team))
        entry(me.s("id")!!, "integral", 7.0, "agent", id(team))
        entry(me.s("id")!!, "diamond", -5.0, "withdraw", null)
        val assets = mine().open(R.id.tv_assets) as MyAssetsActivity
        waitUntil { assets.text(R.id.tv_diamonds) == "300" && assets.text(R.id.tv_team_diamonds) == "12" && assets.text(R.id.tv_agent_integral) == "7" }
        assertEquals(listOf("50", "8", "0"), listOf(R.id.tv_integral, R.id.tv_v_coin, R.id.tv_team_integral).map { assets.text(it) })
        assets.tap(R.id.rbtn_team_yesterday)
        assertEquals("0", assets.text(R.id.tv_team_diamonds))

        val details = assets.open(R.id.tv_detailed) as MyAccountDetailListActivity
        waitUntil { texts(details).containsAll(listOf("钻石", "积分", "V点", "- 5", "+ 12", "+ 7")) }

        val profit = assets.open(R.id.tv_team_revenue_detailed) as TeamProfitListActivity
        waitUntil { texts(profit).containsAll(listOf("收入（元）：12", user(team).s("name")!!)) }

        val agents = assets.open(R.id.tv_agent_revenue_detailed) as AgentListActivity
        waitUntil { texts(agents).containsAll(listOf("钻石：0", "积分：7", user(team).s("name")!!)) }
    }



    @Test
    fun myTeam() {
        val me = login(register())
        val member = register()
        user(member)["parentId"] = me.s("id")
        val team = mine().open(R.id.tv_team) as MyTeamActivity
        val mobile = user(member).s("mobile")!!
        waitUntil { texts(team).containsAll(listOf("我的团队（1）", mobile.take(3) + "****" + mobile.substring(7))) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a device's drawing cache: the saved copy outlives it
    fun promotionQrCodeCarriesTheInviteLink() {
        val me = login(register())
        val promotion = mine().open(R.id.tv_promotion) as ExtensionActivity
        waitUntil { File(promotion.getExternalFilesDir(null), "qrcode.jpg").exists() }
        assertEquals("${server.baseUrl()}h5/share?inviteCode=${me.s("inviteCode")}", qr(promotion.findViewById(R.id.iv_code)))
        promotion.tap(R.id.tv_copy)
        promotion.dialog(ShareDialog::class.java)
    }

    // ---- rules and error paths

    @Test
    fun withdrawalPreviewRoundsDownAndNeedsAnAccountAndTheBalance() {
        val ratio = (Store::class.java.getDeclaredField("seed").apply { isAccessible = true }.get(server.store) as JsonObject).getAsJsonObject("ratio")
        ratio.addProperty("rechargeDiamond", "7")
        try {
            val me = rich("20", "5")
            val assets = mine().open(R.id.tv_assets)
            waitUntil { assets.text(R.id.tv_diamonds) == "20" }
            val first = assets.open(R.id.tv_withdrawal)
            waitUntil { first.text(R.id.tv_condition) == "1元=7钻石" }
            first.type(R.id.et_num, "1")
            assertEquals("0.12元", first.text(R.id.tv_rmb))
            first.type(R.id.et_num, "")
            assertEquals(View.GONE, first.findViewById<View>(R.id.tv_rmb).visibility)
            first.type(R.id.et_num, "3")
            first.tap(R.id.tv_withdrawal)
            toasted("请选择账户")

            addAccount(me, "wx_li")
            val second = assets.open(R.id.tv_withdrawal)
            waitUntil { second.text(R.id.tv_account) == "微信(wx_li)" }
            second.type(R.id.et_num, "6")
            second.tap(R.id.tv_withdrawal)
            toasted("可提现余额不足")
            assertEquals(listOf("5", "20"), listOf(me.s("getDiamond"), me.s("diamond")))
        } finally {
            ratio.addProperty("rechargeDiamond", "10")
        }
    }

    @Test
    fun assetFiguresFollowTheServerOnEveryResume() {
        val me = rich("1", "0")
        val screen = Robolectric.buildActivity(MyAssetsActivity::class.java).setup()
        waitUntil { screen.get().text(R.id.tv_diamonds) == "1" }
        assertEquals("0", screen.get().text(R.id.tv_team_diamonds))
        me["diamond"] = "2"
        entry(me.s("id")!!, "diamond", 3.0, "team", null)
        screen.pause().resume()
        waitUntil { screen.get().text(R.id.tv_diamonds) == "2" && screen.get().text(R.id.tv_team_diamonds) == "3" }
    }

    @Test
    fun collectionQrCodeNeedsAnApprovedStore() {
        rich("0", "0")
        val mine = mine().open(R.id.tv_assets)
        waitUntil { mine.findViewById<View>(R.id.tv_collection).hasOnClickListeners() }
        mine.tap(R.id.tv_collection)
        toasted("请先认证实体商家")

        val token = api("api/login/account", null, "mobile" to "13800000002", "password" to "123456").getAsJsonObject("data")["token"].asString
        login(token)
        val store = launch(MyAssetsActivity::class.java)
        waitUntil { store.findViewById<View>(R.id.tv_collection).hasOnClickListeners() }
        store.tap(R.id.tv_collection)
        val code = next() as MyQrCodeActivity
        waitUntil { code.findViewById<ImageView>(R.id.iv_code).drawable != null }
        assertEquals("store-40001", qr(code.findViewById(R.id.iv_code)))
    }
}
