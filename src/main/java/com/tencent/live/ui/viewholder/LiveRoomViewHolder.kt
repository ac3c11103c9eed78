/*
 * Runs the on-screen layer of a live room: the chat list, danmaku, floating hearts, a goods card
 * and gift animations. init finds the views and creates the chat adapter, danmaku manager, gift
 * control and a handler, then posts an enter-room line to the chat. Gifts without an effects URL
 * go to the combo layout of GiftControl. Gifts with one wait in queueGift and play one at a time
 * as a GIF or SVGA animation; each finish or error callback clears isPlaying and starts the next.
 * anchorPause schedules an end of the live, anchorResume cancels it, and onDestroy releases the
 * handler and the danmaku manager.
 */
package com.tencent.live.ui.viewholder

import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.ScreenUtils
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.live.R
import com.tencent.live.adapter.TCChatMsgListAdapter
import com.tencent.live.audience.TCFrequeControl
import com.tencent.live.bean.GiftBean
import com.tencent.live.bean.GoodsBean
import com.tencent.live.common.msg.TCChatEntity
import com.tencent.live.common.utils.GiftPlayUtil
import com.tencent.live.common.widget.RoundRectLayout
import com.tencent.live.common.widget.danmaku.TCDanmuMgr
import com.tencent.live.common.widget.like.TCHeartLayout
import com.tencent.live.dialog.AudienceInfoDialog
import com.tencent.live.playback.GiftPlayListener
import com.tencent.live.ui.live.LiveAnchorActivity
import com.tencent.live.weight.gift.CustormAnim
import com.tencent.live.weight.gift.GiftControl
import com.tencent.live.weight.gift.GiftModel
import com.v.common.CommonApplication
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.util.ClickUtil
import com.v.common.util.DensityUtils
import com.v.common.util.loadNormalImg
import com.v.common.util.LogUtils
import com.v.common.util.RouteUtil

import java.lang.ref.WeakReference
import java.net.URL
import java.util.ArrayList
import java.util.LinkedList
import java.util.Queue

import master.flame.danmaku.controller.IDanmakuView

/**
 * 直播间
 *
 */
class LiveRoomViewHolder(context: AppCompatActivity, parentView: ViewGroup?, mRoomId: String?) : BaseViewHoler(context, parentView) {

    /**
     * Passed to AudienceInfoDialog when a chat item is tapped, so whatever value is set when the
     * tap happens is the one used.
     */
    var mRoomId = mRoomId

    private var mChatMsgListAdapter: TCChatMsgListAdapter? = null
    private var mHeartLayout: TCHeartLayout? = null
    private var mLikeFrequeControl: TCFrequeControl? = null
    private var mDanmuMgr: TCDanmuMgr? = null
    private var mDanmakuView: IDanmakuView? = null
    private var mLvMessage: ListView? = null
    private var mGoodsLayout: RoundRectLayout? = null
    private var mGoodsImage: ImageView? = null
    private var mTvGoodsTitle: TextView? = null
    private var mTvGoodsPrice: TextView? = null
    private var ll_gift_group: LinearLayout? = null
    private var mSvgImageView: SVGAImageView? = null
    private var mDanmuView: IDanmakuView? = null
    private var mLiveRoomHandler: LiveRoomHandler? = null
    /**
     * The adapter is given this same list, so changes made in notifyMsg show up after
     * notifyDataSetChanged; it is only changed inside the UI-thread runnable.
     */
    private var mArrayListChatEntity: ArrayList<TCChatEntity>? = null
    /**
     * Remembers the last goods shown, so setMessageViewVisibility can tell whether the goods card
     * has anything to show again.
     */
    private var mGoodsBean: GoodsBean? = null
    private var giftControl: GiftControl? = null
    private var mGifImageView: ImageView? = null
    /**
     * True while a queued effect gift is playing. showGift checks it so a second playback never
     * starts over the first, and every finish, error or completion callback resets it.
     */
    private var isPlaying = false
    override fun getLayoutId(): Int {
        return R.layout.layout_live_room
    }

    /**
     * Order matters: the list and adapter must exist before notifyEnterRoomMsg runs last,
     * otherwise the null-safe add would silently drop the entry message.
     */
    override fun init() {
        mLvMessage = findViewById(R.id.im_msg_listview) as ListView
        mDanmakuView = findViewById(R.id.anchor_danmaku_view) as IDanmakuView
        mGoodsLayout = findViewById(R.id.lay_goods) as RoundRectLayout?
        mGoodsImage = findViewById(R.id.iv_goods) as ImageView?
        mTvGoodsTitle = findViewById(R.id.tv_goods_title) as TextView?
        mTvGoodsPrice = findViewById(R.id.tv_price) as TextView?
        mHeartLayout = findViewById(R.id.heart_layout) as TCHeartLayout

        ll_gift_group = findViewById(R.id.ll_gift_group) as LinearLayout
        mSvgImageView = findViewById(R.id.svg_view) as SVGAImageView
        mGifImageView = findViewById(R.id.iv_gif) as ImageView
        giftControl = GiftControl(mContext)
        giftControl?.setGiftLayout(ll_gift_group, 3)?.setHideMode(false)?.setCustormAnim(CustormAnim())
        mArrayListChatEntity = ArrayList<TCChatEntity>()
        mChatMsgListAdapter = TCChatMsgListAdapter(mContext, mLvMessage, mArrayListChatEntity)
        mChatMsgListAdapter?.setClickListener(object : TCChatMsgListAdapter.ClickItemListener {
            override fun onClick(uid: String) {
                // The uid comes from the tapped chat item; the dialog opens only while the
                // activity and its fragment manager are available.
                mContext?.supportFragmentManager?.let { AudienceInfoDialog.newInstance(uid, mRoomId, false).show(it, null) }
            }
        })
        mLvMessage?.setAdapter(mChatMsgListAdapter)
        mDanmuMgr = TCDanmuMgr(mContext)
        mDanmuMgr?.setDanmakuView(mDanmakuView)

        // The handler keeps only a weak reference to this holder, so a pending message cannot keep
        // it alive.
        mLiveRoomHandler = LiveRoomHandler(this)

        notifyEnterRoomMsg()
    }

    /**
     * 收到消息添加至消息列表
     * @param entity Chat实体
     */
    fun notifyMsg(entity: TCChatEntity) {
        // Posting to the UI thread lets callers on any thread add messages while the list and
        // adapter are only touched on the main thread.
        mContext?.runOnUiThread(
                object : Runnable {
                    override fun run() {
                        // The trim runs before the add, so the list can reach 1001 entries.
                        // Example: at 1001 the loop removes the 101 oldest to reach 900, then the
                        // new entry makes 901.
                        if (mArrayListChatEntity != null && mArrayListChatEntity!!.size > 1000) {
                            while (mArrayListChatEntity!!.size > 900) {
                                mArrayListChatEntity!!.removeAt(0)
                            }
                        }
                        mArrayListChatEntity?.add(entity)
                        mChatMsgListAdapter?.notifyDataSetChanged()
                    }
                }
        )
    }

    /**
     * 显示弹幕
     */
    fun notifyDanmu(headUrl: String?, name: String?, text: String?) {
        mDanmuMgr?.addDanmu(headUrl, name, text)
    }

    /**
     * 显示商品
     */
    fun notifyGoods(goodsBean: GoodsBean) {
        mGoodsBean = goodsBean
        mGoodsLayout?.visibility = View.VISIBLE
        mGoodsImage?.let {
            mContext?.let { it1 ->
                loadNormalImg(it1, it, goodsBean.bannerUrl)
            }
        }
        mTvGoodsTitle?.text = goodsBean.title
        // The price is shown after a fixed currency label; a null price would print as the text
        // "null".
        mTvGoodsPrice?.text = "V点 " + goodsBean.price
        // The listener is replaced on each call and captures this goodsBean, so taps always open
        // the latest goods. ClickUtil.canClick filters repeated taps, and a null id does nothing.
        mGoodsLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ClickUtil.canClick()) {
                    if (goodsBean.id != null) {
                        goGoodsDetail(goodsBean.id!!)
                    }
                }
            }
        })
    }

    /**
     * 点燃点赞
     */
    fun notifyPraise() {
        mHeartLayout?.addFavor()
    }


    /**
     * Toggles the chat list. The goods card turns VISIBLE only when it is INVISIBLE and goods have
     * been shown; from any other state, GONE included, it becomes INVISIBLE.
     */
    fun setMessageViewVisibility() {
        if (mLvMessage != null) {
            mLvMessage?.visibility = if (mLvMessage != null && mLvMessage!!.visibility == View.VISIBLE) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        }
        if (mGoodsLayout != null) {
            mGoodsLayout!!.visibility = if (mGoodsLayout!!.visibility == View.INVISIBLE && mGoodsBean != null) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }
    }

    /**
     * The height is in pixels. The params are assigned back so the ListView lays out again with
     * the new height.
     */
    fun setMessageViewHeight(height: Int) {
        val lp = if (mLvMessage != null) mLvMessage?.getLayoutParams() else null
        lp?.height = height
        if (lp != null) mLvMessage?.layoutParams = lp
    }

    /**
     * Builds a system-style chat entry with an empty sender name from a string resource; it goes
     * through notifyMsg like any other message.
     */
    private fun notifyEnterRoomMsg() {
        val entity = TCChatEntity()
        entity.senderName = ""
        entity.content = mContext?.resources?.getString(R.string.enter_room_msg)
        entity.type = 4
        notifyMsg(entity)
    }

    override fun onResume() {
        super.onResume()
        if (mDanmuMgr != null) mDanmuMgr!!.resume()
    }

    override fun onPause() {
        super.onPause()
        if (mDanmuMgr != null) mDanmuMgr!!.pause()
    }

    /**
     * Releasing the handler drops any pending pause message, so endLive cannot fire after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mDanmuMgr != null) {
            mDanmuMgr?.destroy()
            mDanmuMgr = null
        }
        mLiveRoomHandler?.release()
        mLiveRoomHandler = null
    }

    /**
     * A null giftBean has a null effects URL and so takes the small-gift path; the queue branch
     * only ever receives non-null beans.
     */
    fun showGift(giftBean: GiftBean?, userId: String?, userName: String?, headUrl: String?) {
        if (giftBean?.giftEffectsUrl.isNullOrEmpty()) {
            showSmallGift(giftBean, userId, userName, headUrl)
        } else {
            LogUtils.e("礼物加入队列")
            // If an animation is already playing, the gift waits until the current animation's
            // callback polls it.
            queueGift.offer(giftBean!!)
            if (!isPlaying) {
                startPlayGift()
            }
        }
    }

    /**
     * Each small gift is sent as a single count stamped with the current wall-clock time; any
     * combining is left to GiftControl.
     */
    private fun showSmallGift(giftBean: GiftBean?, userId: String?, userName: String?, headUrl: String?) {
        val giftModel = GiftModel()
        giftModel.setGiftName(giftBean?.giftName).setGiftPic(giftBean?.giftUrl).setGiftId(giftBean?.giftId)
                .setSendUserId(userId)
                .setSendUserName(userName)
                .setSendUserPic(headUrl)
                .setSendGiftTime(System.currentTimeMillis())
                .setGiftCount(1)
                .setCurrentStart(true)
                .jumpCombo = 0
        giftControl?.loadGift(giftModel)
    }

    /**
     * 等待播放特效的礼物队列
     */
    var queueGift: Queue<GiftBean> = LinkedList()

    /**
     * Expects a non-empty queue, since poll would return null. showGift calls it right after an
     * offer, and the callbacks check size first. Type "1" plays as a GIF; any other type plays as
     * SVGA.
     */
    protected fun startPlayGift() {
        isPlaying = true
        val giftBean = queueGift.poll()
        if (giftBean.type == "1") {
            com.blankj.utilcode.util.LogUtils.e("播放gif动画")
            mSvgImageView?.visibility = View.GONE
            mGifImageView?.visibility = View.VISIBLE
            mGifImageView?.let {
                mContext?.let { ctx ->
                    GiftPlayUtil.loadOneTimeGif(ctx, giftBean.giftEffectsUrl, it, object : GiftPlayListener {
                        override fun playComplete() {
                            isPlaying = false
                            mGifImageView?.visibility = View.GONE
                            if (queueGift.size > 0) {
                                startPlayGift()
                            }
                        }
                    })
                }
            }
        } else {
            mSvgImageView?.visibility = View.VISIBLE
            mGifImageView?.visibility = View.GONE
            // The callback is set before decoding starts, so the finish event of this animation is
            // always handled.
            mSvgImageView?.callback = object : SVGACallback {
                override fun onFinished() {
                    mSvgImageView?.visibility = View.GONE
                    isPlaying = false
                    if (queueGift.size > 0) {
                        startPlayGift()
                    }
                }

                override fun onPause() {
                }

                override fun onRepeat() {

                }

                override fun onStep(frame: Int, percentage: Double) {
                }

            }
            // The parser is built on the application instance, not the activity.
            var svgaParser = SVGAParser(CommonApplication.instance)
            // Decoding from the URL reports back by callback. A malformed URL string makes the URL
            // constructor throw here, before any callback is set up.
            svgaParser.decodeFromURL(URL(giftBean?.giftEffectsUrl), object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    mSvgImageView?.setVideoItem(videoItem)
                    //设置重复次数
                    mSvgImageView?.loops = 1
                    mSvgImageView?.startAnimation()
                }

                // A failed decode is handled like a finished animation so the queue does not stall
                // with isPlaying left true.
                override fun onError() {
                    mSvgImageView?.visibility = View.GONE
                    isPlaying = false
                    if (queueGift.size > 0) {
                        startPlayGift()
                    }
                }

            })
        }
    }

    /**
     * The top margin is a 16:9 area at half the screen width plus 126dp. Example: width 1080 gives
     * 540*16/9 = 960 px, then 126dp converted to px is added; width/2 is divided first, in integer
     * math.
     */
    fun changeMessageViewSmall() {
        val width = ScreenUtils.getScreenWidth()
        val layoutParams = mLvMessage?.getLayoutParams()
        val rlp = RelativeLayout.LayoutParams(layoutParams)
        rlp.setMargins(0, width / 2 * 16 / 9 + DensityUtils.getDip2px(126), 0, 0)
        mLvMessage?.layoutParams = rlp
    }

    /**
     * 主播切到后台，定时结束直播
     */
    fun anchorPause() {
        if (mLiveRoomHandler != null) {
            mLiveRoomHandler?.let {
                //50s后没有执行则停止直播
                it.sendEmptyMessageAtTime(LiveRoomHandler.WHAT_ANCHOR_PAUSE, getNextTime(50000))
            }
        }
    }

    /**
     * Delays of 1000 ms or more land on a whole second of uptime. Example: now=12345, delay=50000
     * gives 12345+50000-345 = 62000; shorter delays are just now+delay.
     */
    private fun getNextTime(delay: Int): Long {
        val now = SystemClock.uptimeMillis()
        return if (delay < 1000) now + delay else now + delay - now % 1000
    }

    /**
     * Removes every pending pause message, so the scheduled end of the live does not happen.
     */
    fun anchorResume() {
        if (mLiveRoomHandler != null) {
            mLiveRoomHandler?.let { it.removeMessages(LiveRoomHandler.WHAT_ANCHOR_PAUSE) }
        }
    }

    /**
     * Only the anchor screen can end the live; in any other context the message has no effect.
     */
    private fun anchorEndLive() {
        if (mContext is LiveAnchorActivity) {
            (mContext as LiveAnchorActivity).endLive()
        }
    }

    /**
     * The no-argument Handler() binds to the looper of the thread that creates it, here the thread
     * that runs init.
     */
    private class LiveRoomHandler(liveRoomViewHolder: LiveRoomViewHolder) : Handler() {
        private val mHolderRef = WeakReference<LiveRoomViewHolder>(liveRoomViewHolder)
        private val mLiveRoomViewHolder: LiveRoomViewHolder?
            get() = mHolderRef.get()

        /**
         * Once the holder has been collected or release has cleared the reference, messages are
         * ignored.
         */
        override fun handleMessage(msg: Message) {
            if (mLiveRoomViewHolder != null) {
                when (msg.what) {
                    WHAT_ANCHOR_PAUSE -> {
                        mLiveRoomViewHolder?.anchorEndLive()
                    }
                }
            }
        }

        /**
         * Clears all pending messages and the reference; after this, handleMessage does nothing
         * even if a message slips through.
         */
        fun release() {
            removeCallbacksAndMessages(null)
            mHolderRef.clear()
        }

        companion object {
            const val WHAT_ANCHOR_PAUSE = 0x0000001 //主播后台状态太久，自动结束直播
        }
    }

    /**
     * 跳转到商品详情
     */

    private fun goGoodsDetail(id: String) {
        if (mContext !is LiveAnchorActivity) {
            // The detail page opens only from the audience screens and only when a shop detail URL
            // is configured. The id and user token are appended as query parameters, giving a URL
            // ending "?id=<id>&_t=<token>".
            if (UserProfileData.getShopUrlInfo()?.goodsDetailUrl != null) {
                mContext?.let {
                    RouteUtil.startWebActivity(it,
                            UserProfileData.getShopUrlInfo()!!.goodsDetailUrl + "?id=" + id + "&_t="
                                    + UserDao.getUserToken()) }
            }
        }
    }
}
