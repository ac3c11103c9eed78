/*
 * Runs the asset screens end to end against the StubServer. Each test first seeds users, ledger
 * entries, stores or withdrawal accounts straight into server.store or through its API. It then
 * opens the screens from the mine page, usually from MyAssetsActivity, and drives them with clicks
 * and typing. It checks both the texts the screens show and the records the server keeps
 * afterwards: orders, withdrawals, balances and accounts. Every screen loads over the network, so
 * each step waits with waitUntil instead of asserting at once.
 */
package com.v.shortvideo

import android.content.ContextWrapper
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.v.common.ui.dialog.LoadingDialog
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
import com.v.shortvideo.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import java.io.File

/** Assets: balances and earnings with their details, recharge, withdrawal and accounts, team, promotion QR code. */
class AssetsTest : MineBase() {
    /**
     * Appends one ledger record for [userId]. The id is "L" plus the ledger size before the add,
     * so ids run L0, L1, … and stay unique while records are only added. [amount] carries the
     * sign, as with -5.0 for a withdrawal. [from] names the user the earning came from, or null.
     * The base, rate and time fields get the same fixed values in every record.
     */
    private fun entry(userId: String, cur: String, amount: Double, kind: String, from: String?) = server.store.ledger.add(Store.Rec().apply {
        putAll(mapOf("id" to "L${server.store.ledger.size}", "userId" to userId, "cur" to cur, "amount" to amount, "kind" to kind,
            "fromUserId" to from, "base" to "100", "rate" to "10%", "time" to System.currentTimeMillis().toDouble()))
    })

    /** A fresh user with balances (diamond, withdrawable diamond, integral), logged in. */
    private fun rich(diamond: String, getDiamond: String, integral: String = "0", vararg flags: Pair<String, String>): Store.Rec {
        // The balances are written into the stored user record before login, so the first screen
        // load already sees them. [flags] are merged last and can override any of these keys, as
        // "isAgent" or "wxPay" do below.
        val token = register()
        user(token).putAll(mapOf("diamond" to diamond, "getDiamond" to getDiamond, "integral" to integral, "getIntegral" to integral, "vMoney" to "8") + flags)
        return login(token)
    }

    /**
     * Reads the shown bitmap back as ARGB pixels and lets zxing find and decode a QR code in their
     * luminance. It throws when no code is found, which fails the test, and the cast fails if the
     * drawable is not a BitmapDrawable.
     */
    private fun qr(view: ImageView): String {
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    /**
     * Sessions map a token to a user id, so this takes the first token logged in as [me]. It
     * throws if [me] has no session.
     */
    private fun tokenOf(me: Store.Rec) = server.store.sessions.entries.first { it.value == me.s("id") }.key

    private fun addAccount(me: Store.Rec, num: String) {
        // The code must be requested first, so that lastSmsCode below returns the one the server
        // just sent to this mobile.
        api("api/login/getAuthCode", null, "mobile" to me.s("mobile"))
        val token = tokenOf(me)
        api("api/withdraw/addWithdrawAccount", token, "accountType" to "1", "withdrawAccountName" to "张三", "withdrawAccountNum" to num,
            "authCode" to server.lastSmsCode(me.s("mobile")))
    }

    @Test
    fun assetDetailsTeamProfitAgentsAndCollectionCode() {
        // These two users only serve as the sources named in the profit and agent lists.
        val (a, b) = listOf(register(), register()).map { user(it) }
        val me = rich("300", "200", "0", "isAgent" to "1")
        val id = me.s("id")!!
        entry(id, "diamond", 12.0, "team", a.s("id"))
        entry(id, "diamond", 8.0, "team", b.s("id"))
        entry(id, "integral", 7.0, "agent", a.s("id"))
        entry(id, "integral", 3.0, "agent", b.s("id"))
        // The -5 withdrawal shows in the details list as "- 5". It is left out of both totals, so
        // team diamonds are 12 + 8 = 20 and agent integral is 7 + 3 = 10.
        entry(id, "diamond", -5.0, "withdraw", null)
        val storeId = approvedStore(tokenOf(me))
        val assets = mine().open(R.id.tv_assets) as MyAssetsActivity
        // Both figures are waited for together because the screen fills them from separate calls
        // that may answer in either order.
        waitUntil { assets.text(R.id.tv_team_diamonds) == "20" && assets.text(R.id.tv_agent_integral) == "10" }

        val details = assets.open(R.id.tv_detailed) as MyAccountDetailListActivity
        waitUntil { texts(details).containsAll(listOf("钻石", "+ 12", "+ 8", "- 5", "提现")) }
        val profit = assets.open(R.id.tv_team_revenue_detailed) as TeamProfitListActivity
        waitUntil { texts(profit).containsAll(listOf("收入（元）：20", a.s("name")!!, b.s("name")!!, "12", "8")) }
        val agents = assets.openWhenReady(R.id.tv_agent_revenue_detailed) as AgentListActivity
        waitUntil { texts(agents).containsAll(listOf("钻石：0", "积分：10", a.s("name")!!, b.s("name")!!, "积分")) }

        val code = assets.openWhenReady(R.id.tv_collection) as MyQrCodeActivity
        waitUntil { code.findViewById<ImageView>(R.id.iv_code).drawable != null }
        // The collection QR code carries "store-" followed by the id of the approved store.
        assertEquals("store-$storeId", qr(code.findViewById(R.id.iv_code)))
    }

    @Test
    fun rechargeOrderStaysUnpaid() {
        val me = rich("0", "0", "0", "wxPay" to "1")
        val recharge = mine().open(R.id.tv_assets).open(R.id.tv_recharge) as RechargeActivity
        recharge.click(R.id.tv_charge)
        // With no amount entered, the charge button only toasts and makes no order.
        toasted("请输入需要充值的数量")
        // The click sits inside the loop because a click before the ratios arrive leaves the total
        // unset. Row 1 fills 98, and the total reads 980, ten times the amount.
        waitUntil { click(recharge.row(R.id.rv_money, 1)); recharge.text(R.id.tv_total) == "980钻石" } // the ratios may come after the list
        assertEquals("98", recharge.text(R.id.et_num))
        recharge.click(R.id.rbtn_alipay)
        recharge.click(R.id.tv_charge)
        toasted("您已取消支付") // the payment stand-in answers unpaid

        recharge.click(R.id.rbtn_wechat)
        recharge.click(R.id.tv_charge)
        // The last LoadingDialog is the one the WeChat charge opened. Waiting for it to close
        // means the order reply was handled.
        val loading = ShadowDialog.getShownDialogs().last { it is LoadingDialog } // the update dialog may come before or after it
        waitUntil { !loading.isShowing } // the order came back and WechatPay.startPay ran
        ShadowToast.reset()
        // WeChat's part: the user cancels, and WeChat answers the app's pay entry through the SDK's channel
        val resp = PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }
        // The context reports WeChat's package name, so the SDK's channel sends the PayResp to
        // WXPayEntryActivity as WeChat itself would.
        MMessageActV2.send(object : ContextWrapper(app) { override fun getPackageName() = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME },
            MMessageActV2.Args().apply {
                targetPkgName = app.packageName
                targetClassName = WXPayEntryActivity::class.java.name
                content = "weixin://sendresp?appid=YOUR_WX_APP_ID"
                launchMode = 0 // a plain start (the default, 2, goes through a PendingIntent)
                bundle = Bundle().also(resp::toBundle).apply { putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG) }
            })
        // The pay entry activity handles the response and finishes at once.
        assertTrue((next() as WXPayEntryActivity).isFinishing)
        toasted("您已取消支付")
        val orders = server.store.orders.filter { it.s("userId") == me.s("id") }
        // Orders appear in creation order: the first was made with payType 2, the second with
        // payType 1. Both have rechargeType 2, money 98 and payStatus 0.
        assertEquals(listOf("98 2 2 0", "98 1 2 0"), orders.map { o -> listOf("money", "payType", "rechargeType", "payStatus").joinToString(" ") { o.s(it)!! } })
        // A cancelled payment leaves the diamond balance at its seeded "0".
        assertEquals("0", me.s("diamond"))
        assertTrue(!recharge.isFinishing)
    }

    @Test
    fun withdrawToANewBankAccount() {
        val me = rich("300", "200")
        // This first account becomes the default the withdrawal screen shows.
        addAccount(me, "wx_zhang")
        val assets = mine().open(R.id.tv_assets)
        val withdrawal = assets.openWhenReady(R.id.tv_withdrawal) as WithdrawalActivity
        waitUntil { withdrawal.text(R.id.tv_account) == "微信(wx_zhang)" }

        val accounts = withdrawal.openForResult(R.id.lay_account)
        // With one account in the list, row 1 is the footer that holds the add button.
        click(accounts.row(R.id.recycler, 1).findViewById(R.id.tv_add)) // the footer's add button
        val form = next() as FragmentActivity
        form.click(R.id.lay_payment_method)
        click(form.dialog(PaymentMethodDialog::class.java).requireView().findViewById(R.id.lay_bank))
        val banks = form.openForResult(R.id.lay_bank)
        click(banks.row(R.id.recycler, 0))
        // Hands the chosen bank back to the form as the result it asked for.
        form.receive(banks)
        form.type(R.id.et_name, "张三")
        form.type(R.id.et_account, "6222000011115678")
        form.click(R.id.tv_send_code)
        // The send-code button disables once the code request has gone out, so the SMS code exists
        // from then on.
        waitUntil { !form.findViewById<View>(R.id.tv_send_code).isEnabled }
        form.type(R.id.et_code, server.lastSmsCode(me.s("mobile"))!!)
        form.click(R.id.tv_sure)
        // Two rows means the new bank account was saved and the list reloaded.
        waitUntil { accounts.rows(R.id.recycler) == 2 }
        settle(300) // the same event has the withdrawal screen reload its default account
        click(accounts.row(R.id.recycler, 1))
        accounts.click(R.id.tv_forward)
        withdrawal.receive(accounts)
        assertEquals("中国工商银行(5678)", withdrawal.text(R.id.tv_account))

        withdrawal.type(R.id.et_num, "250")
        withdrawal.click(R.id.tv_withdrawal)
        // 250 exceeds the 200 withdrawable diamonds (getDiamond), so the app toasts and sends
        // nothing.
        toasted("可提现余额不足")
        withdrawal.type(R.id.et_num, "150")
        // 150 diamonds show as 13.50 yuan, which is 0.09 yuan per diamond.
        assertEquals("13.50元", withdrawal.text(R.id.tv_rmb))
        withdrawal.click(R.id.tv_withdrawal)
        waitUntil { withdrawal.isFinishing }
        // The withdrawal takes 150 from both balances: getDiamond goes 200 → 50 and diamond goes
        // 300 → 150.
        assertEquals(listOf("50", "150"), listOf(me.s("getDiamond"), me.s("diamond")))
        val w = server.store.withdrawals.single { it.s("userId") == me.s("id") }
        assertEquals(listOf("diamond", "150", "6222000011115678", "中国工商银行"), listOf(w.s("cur"), w.s("amount")) +
            server.store.withdrawAccounts[w.s("withdrawAccountId")]!!.let { listOf(it.s("withdrawAccountNum"), it.s("bankName")) })
    }

    @Test
    fun myTeamListsMembersWithTheirRecharges() {
        val me = login(register())
        // Both members are made the caller's team by setting their parentId directly in the store.
        val members = listOf(register(), register()).map { user(it).apply { this["parentId"] = me.s("id") } }
        entry(members[0].s("id")!!, "diamond", 30.0, "recharge", null)
        val team = mine().open(R.id.tv_team) as MyTeamActivity
        // Masks the middle of an 11-digit mobile, for example "13912345678" → "139****5678",
        // matching how the team list shows it.
        val masked = members.map { it.s("mobile")!!.let { m -> m.take(3) + "****" + m.substring(7) } }
        waitUntil { texts(team).containsAll(listOf("我的团队（2）", "30") + masked) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a device's drawing cache: the saved copy outlives it
    fun promotionQrCodeCarriesTheInviteLink() {
        val me = login(register())
        val promotion = mine().open(R.id.tv_promotion) as ExtensionActivity
        // The screen saves its QR image as qrcode.jpg in the external files folder. The file's
        // existence marks that the image is drawn and shown.
        waitUntil { File(promotion.getExternalFilesDir(null), "qrcode.jpg").exists() }
        // The QR code carries the server's h5 share link with this user's invite code.
        assertEquals("${server.baseUrl()}h5/share?inviteCode=${me.s("inviteCode")}", qr(promotion.findViewById(R.id.iv_code)))
        promotion.click(R.id.tv_copy)
        promotion.dialog(ShareDialog::class.java)
    }

    // ---- rules and error paths

    @Test
    fun assetFiguresFollowTheServerOnEveryResume() {
        val me = rich("1", "0")
        // Built as a controller rather than through launch, so the test can pause and resume it by
        // hand.
        val screen = Robolectric.buildActivity(MyAssetsActivity::class.java).setup()
        waitUntil { screen.get().text(R.id.tv_diamonds) == "1" && screen.get().text(R.id.tv_team_diamonds) == "0" } // two calls
        me["diamond"] = "2"
        entry(me.s("id")!!, "diamond", 3.0, "team", null)
        // Resuming makes the screen ask the server again, so both changed figures must show:
        // diamond 2 and team diamonds 3.
        screen.pause().resume()
        waitUntil { screen.get().text(R.id.tv_diamonds) == "2" && screen.get().text(R.id.tv_team_diamonds) == "3" }
    }

}
