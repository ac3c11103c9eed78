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

}
