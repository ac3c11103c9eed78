/*
 * Drives the PK overlay of a live room. showView reads a PkTimeDataBean and picks one of three
 * layouts from its nowStatus string. It then maps winLoseData so the current room's side is always
 * drawn on the left, fills the gift-value progress bar and audience rows, and sets the win, lose
 * or draw icons. The in-PK and punishment layouts share the one timer field: each cancels the old
 * countdown before starting a new one, and onDestroy cancels it. init must run first, because
 * every view field stays null until it does.
 */
package com.tencent.live.ui.viewholder

import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.tencent.live.R
import com.tencent.live.adapter.PkAudienceListAdapter
import com.tencent.live.bean.PkBean
import com.tencent.live.bean.PkTimeDataBean
import com.tencent.live.common.msg.TCSimpleUserInfo
import com.tencent.live.common.widget.HProgressBar
import com.tencent.live.ui.live.LiveAnchorActivity
import com.v.common.util.DateUtil
import com.v.common.util.LogUtils
import com.v.common.util.loadHeadImg

class LiveRoomPkViewHolder (context: AppCompatActivity, parentView: ViewGroup?) : BaseViewHoler(context, parentView) {

    protected var mPKLayout: View? = null
    private var mEmptyView: View? = null
    protected var mPkTimeLayout: LinearLayout? = null
    protected var mPkProgressLayout: RelativeLayout? = null
    protected var mPkResultLayout: LinearLayout? = null
    private var mPkProgressBar: HProgressBar? = null

    private var mIvOtherAnchorHead: ImageView? = null
    private var mTvOtherAnchorName: TextView? = null

    private var mIvPkTime: ImageView? = null
    private var mIvPkLeft: ImageView? = null
    private var mIvPkRight: ImageView? = null
    private var mTvPkTime: TextView? = null
    private var mTvGiftValue: TextView? = null
    private var mTvOtherGiftValue: TextView? = null

    protected var mTvAgainPk: TextView? = null
    private var mRvLeftAudience: RecyclerView? = null
    private var mRvRightAudience: RecyclerView? = null
    private var mPkLeftAudienceAdapter: PkAudienceListAdapter? = null
    private var mPkRightAudienceAdapter: PkAudienceListAdapter? = null

    private var mPkRootLayout: ConstraintLayout? = null

    override fun getLayoutId(): Int {
        return R.layout.view_pk_info
    }


    override fun init() {
        mIvPkTime = findViewById(R.id.iv_show_pk_time) as ImageView
        mTvPkTime = findViewById(R.id.tv_pk_time) as TextView
        mIvPkLeft = findViewById(R.id.iv_pk_result_left) as ImageView
        mIvPkRight = findViewById(R.id.iv_pk_result_right) as ImageView
        mTvAgainPk = findViewById(R.id.tv_again_pk) as TextView
        mPKLayout = findViewById(R.id.layout_pk)
        mPkTimeLayout = findViewById(R.id.lay_pk_time) as LinearLayout
        mPkResultLayout = findViewById(R.id.lay_pk_result) as LinearLayout
        mPkProgressLayout = findViewById(R.id.lay_progress) as RelativeLayout
        mPkProgressBar = findViewById(R.id.progress_bar) as HProgressBar

        mEmptyView = findViewById(R.id.view_empty) as View
        mIvOtherAnchorHead = findViewById(R.id.iv_other_anchor) as ImageView
        mTvOtherAnchorName = findViewById(R.id.tv_other_anchor_name) as TextView



        mRvLeftAudience = findViewById(R.id.rv_left_audience) as RecyclerView
        mRvRightAudience = findViewById(R.id.rv_right_audience) as RecyclerView

        mTvGiftValue = findViewById(R.id.tv_gift_value) as TextView
        mTvOtherGiftValue = findViewById(R.id.tv_other_gift_value) as TextView

        mPkRootLayout = findViewById(R.id.lay_pk_root) as ConstraintLayout


        // The left row lays items out from its start, while the right row uses reverseLayout so
        // its items fill from the far edge, mirroring the left side around the centre.
        val leftAudienceManager = LinearLayoutManager(mContext)
        leftAudienceManager.orientation = LinearLayoutManager.HORIZONTAL
        mRvLeftAudience?.layoutManager = leftAudienceManager

        val rightAudienceManager = LinearLayoutManager(mContext)
        rightAudienceManager.orientation = LinearLayoutManager.HORIZONTAL
        rightAudienceManager.reverseLayout = true
        mRvRightAudience?.layoutManager = rightAudienceManager

        mPkLeftAudienceAdapter = PkAudienceListAdapter()
        mPkRightAudienceAdapter = PkAudienceListAdapter()

        mRvLeftAudience?.adapter = mPkLeftAudienceAdapter
        mRvRightAudience?.adapter = mPkRightAudienceAdapter

        // Integer math gives half the screen width at a 16:9 portrait height. For example, a width
        // of 1080 gives 540 * 16 / 9 = 960 px.
        val screenWidth = ScreenUtils.getScreenWidth()

        //设置16:9 空白view
        mEmptyView?.layoutParams?.height = (screenWidth / 2) * 16 / 9

        // showInEnd and the punishment countdown's onFinish make this button visible only when
        // mContext is a LiveAnchorActivity, which is the case this cast assumes.
        mTvAgainPk?.setOnClickListener {
            (mContext as LiveAnchorActivity).surePk()
        }
    }



    /**
     * These codes are compared with nowStatus in showView. "4" has no branch there, so it falls
     * into the empty else. time() compares against the literals "1" and "2", which equal the in-PK
     * and punishment codes.
     */
    private val STATE_PK_ING = "1"
    private val STATE_PK_PUNISH = "2"
    private val STATE_PK_END = "3"
    private val STATE_PK_NORMAL = "4"


    /**
     * When roomId matches beginRoomId, the begin side is our room and goes on the left. Any other
     * roomId swaps the sides, so the viewer's own room is always on the left. Two null room ids
     * count as a match. A null pkBean changes nothing.
     */
    private fun handlePkMsg(roomId: String?, pkBean: PkBean?) {
        if (pkBean != null) {
            if (roomId == pkBean.beginRoomId) {
                showPkInfo(
                    pkBean.beginGiftValue,
                    pkBean.endGiftValue,
                    pkBean.beginMaps,
                    pkBean.endMaps
                )
            } else {
                showPkInfo(
                    pkBean.endGiftValue,
                    pkBean.beginGiftValue,
                    pkBean.endMaps,
                    pkBean.beginMaps
                )
            }
        }
    }

    /**
     * The listener removes itself on its first callback, so result fires at most once per call,
     * after the next layout pass. If mPkRootLayout is null, no listener is added and result is
     * never called. The value passed may be null.
     */
    fun getPkViewHeight(result: (Int?) -> Unit) {

        //布局完成后再读取高度
        val viewTreeObserver = mPkRootLayout?.viewTreeObserver
        viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mPkRootLayout?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
                LogUtils.e("高度：" + mPkRootLayout?.height + "," + mPkRootLayout?.width)
                result(mPkRootLayout?.height)
            }
        })
    }

    protected var timer: CountDownTimer? = null

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    /**
     * Callers pass the left side's data first. handlePkMsg already swaps it so the current room
     * comes first.
     */
    fun showPkInfo(
        beginGiftValue: String?,
        endGiftValue: String?,
        beginMaps: List<TCSimpleUserInfo>?,
        endMaps: List<TCSimpleUserInfo>?
    ) {
        mTvGiftValue?.text = beginGiftValue
        mTvOtherGiftValue?.text = endGiftValue


        // The bar moves only when both values are non-empty. Otherwise it keeps its previous
        // progress while the texts still update. A non-numeric value makes toFloat throw.
        if (!beginGiftValue.isNullOrEmpty() && !endGiftValue.isNullOrEmpty()) {
            val beginFloat = beginGiftValue.toFloat()
            val sum = beginFloat + endGiftValue.toFloat()

            val beginRate: Float
            // A zero total would divide by zero, so a 0 vs 0 score shows an even 50. For example,
            // 30 vs 70 gives 30 / 100 * 100 = 30. Also, 1 vs 2 gives 33.3, and toInt truncates
            // that to 33.
            if (sum == 0f) {
                beginRate = 50f
            } else {
                beginRate = (beginFloat / sum) * 100
            }

            mPkProgressBar?.setProgress(beginRate.toInt())
        }

        mPkLeftAudienceAdapter?.setList(beginMaps)
        mPkRightAudienceAdapter?.setList(endMaps)
    }


    /**
     * The layout switch runs first. The scores and the win/lose icons are then applied for every
     * status, including "4" and unknown values, which leave the visibilities untouched.
     */
    fun showView(timeBean: PkTimeDataBean, roomId: String?) {
        LogUtils.e("展示pk数据")
        //pk信息
        mIvOtherAnchorHead?.let { view ->
            mContext?.let { context ->
                loadHeadImg(context, view, timeBean.byAnchorInfo?.headUrl)
            }
        }

        mTvOtherAnchorName?.text = timeBean.byAnchorInfo?.name

        when (timeBean.nowStatus) {
            STATE_PK_ING -> {
                //pk中
                showInPkView(timeBean)
            }
            STATE_PK_PUNISH -> {
                //惩罚中
                showInPunish(timeBean)
            }
            STATE_PK_END -> {
                showInEnd()
            }
            else -> {

            }
        }


        handlePkMsg(
            roomId, timeBean.winLoseData
        )

        handlePkEndMsg(
            roomId, timeBean.winLoseData?.winRoom, timeBean.winLoseData?.loseRoom, timeBean.winLoseData?.status
        )
    }

    /**
     * Shows the countdown icon and hides the result layout, so the win/lose icons are not shown
     * while the PK is running.
     */
    private fun showInPkView(timeBean: PkTimeDataBean) {
        mPkTimeLayout?.visibility = View.VISIBLE
        mIvPkTime?.visibility = View.VISIBLE
        mPkResultLayout?.visibility = View.GONE
        mPkProgressBar?.visibility = View.VISIBLE
        mPkProgressLayout?.visibility = View.VISIBLE
        mTvAgainPk?.visibility = View.GONE
        mTvGiftValue?.visibility = View.VISIBLE
        mTvOtherGiftValue?.visibility = View.VISIBLE
        mRvLeftAudience?.visibility = View.VISIBLE
        mRvRightAudience?.visibility = View.VISIBLE
        // The old countdown is cancelled before the new one starts, so only one timer writes
        // mTvPkTime. If surplusTime is null, no new timer starts and the last text stays.
        timer?.cancel()
        timeBean.surplusTime?.let {
            time(it.toLong(), timeBean.nowStatus)
        }
    }

    /**
     * Differs from the in-PK layout by hiding the countdown icon and showing the result layout, so
     * the outcome icons stay visible during the punishment countdown.
     */
    private fun showInPunish(timeBean: PkTimeDataBean) {
        mPkTimeLayout?.visibility = View.VISIBLE
        mTvGiftValue?.visibility = View.VISIBLE
        mTvOtherGiftValue?.visibility = View.VISIBLE
        mIvPkTime?.visibility = View.GONE
        mPkResultLayout?.visibility = View.VISIBLE
        mPkProgressBar?.visibility = View.VISIBLE
        mPkProgressLayout?.visibility = View.VISIBLE
        mTvAgainPk?.visibility = View.GONE
        mRvLeftAudience?.visibility = View.VISIBLE
        mRvRightAudience?.visibility = View.VISIBLE
        timer?.cancel()
        timeBean.surplusTime?.let {
            time(it.toLong(), timeBean.nowStatus)
        }
    }

    /**
     * Collapses the overlay to the end state and clears both audience rows. The again-PK button
     * appears only for the anchor's own activity. Any running countdown is stopped, so it cannot
     * later change these views.
     */
    private fun showInEnd() {
        mPkTimeLayout?.visibility = View.GONE
        mPkResultLayout?.visibility = View.GONE
        mPkProgressBar?.visibility = View.GONE
        mPkProgressLayout?.visibility = View.GONE

        mTvGiftValue?.visibility = View.GONE
        mTvOtherGiftValue?.visibility = View.GONE

        mRvLeftAudience?.visibility = View.GONE
        mRvRightAudience?.visibility = View.GONE

        mPkLeftAudienceAdapter?.setList(null)
        mPkRightAudienceAdapter?.setList(null)

        if (mContext is LiveAnchorActivity) {
            mTvAgainPk?.visibility = View.VISIBLE
        } else {
            mTvAgainPk?.visibility = View.GONE
        }
        timer?.cancel()
    }

    //PK结束，处理pk结果的展示
    fun handlePkEndMsg(roomId: String?, winRoom: String?, loseRoom: String?, status: String?) {

        // status "1" means a decided result. The left icon belongs to roomId: if roomId is the
        // winner, the left shows win and the right shows lose, and the reverse when roomId is the
        // loser. If roomId is neither room, both icons are hidden. Null and any other status also
        // hide both icons.
        when (status) {
            "1" -> {//1分出胜负

                if (roomId == winRoom) {
                    mIvPkLeft?.visibility = View.VISIBLE
                    mIvPkRight?.visibility = View.VISIBLE
                    mIvPkLeft?.setImageResource(R.mipmap.ic_pk_win)
                    mIvPkRight?.setImageResource(R.mipmap.ic_pk_lose)
                } else if (roomId == loseRoom) {
                    mIvPkLeft?.visibility = View.VISIBLE
                    mIvPkRight?.visibility = View.VISIBLE
                    mIvPkLeft?.setImageResource(R.mipmap.ic_pk_lose)
                    mIvPkRight?.setImageResource(R.mipmap.ic_pk_win)
                } else {
                    mIvPkLeft?.visibility = View.GONE
                    mIvPkRight?.visibility = View.GONE
                }
            }
            "0" -> {//0平局
                mIvPkLeft?.visibility = View.VISIBLE
                mIvPkRight?.visibility = View.VISIBLE
                mIvPkLeft?.setImageResource(R.mipmap.ic_pk_a_draw)
                mIvPkRight?.setImageResource(R.mipmap.ic_pk_a_draw)
            }
            else -> {
                mIvPkLeft?.visibility = View.GONE
                mIvPkRight?.visibility = View.GONE
            }
        }
    }

    /**
     * l is in seconds and is turned into milliseconds with a one-second tick. The status is
     * captured when the timer is created, so a later showView does not change how this timer
     * labels or finishes.
     */
    private fun time(l: Long, status: String?) {
        timer = object : CountDownTimer(l * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (status == "1") {
                    // Integer division floors the remainder. For example, 89,999 ms left shows as
                    // 89 seconds.
                    mTvPkTime?.text = DateUtil.getTimeFromInt((millisUntilFinished / 1000).toInt())
                } else {
                    // Any status other than "1", which in practice is the punishment state, gets
                    // the prefixed label before the remaining time.
                    mTvPkTime?.text =
                        "惩罚 " + DateUtil.getTimeFromInt((millisUntilFinished / 1000).toInt())
                }
            }

            override fun onFinish() {
                // Only the end of punishment changes the layout here. Unlike showInEnd, it keeps
                // the gift values shown and the audience lists filled. When the in-PK countdown
                // ends, nothing changes until the next showView call.
                if (status == "2") {
                    if (mContext is LiveAnchorActivity) mTvAgainPk?.visibility = View.VISIBLE
                    mPkTimeLayout?.visibility = View.GONE
                    mPkProgressLayout?.visibility = View.GONE
                    mPkResultLayout?.visibility = View.GONE
                    mRvLeftAudience?.visibility = View.GONE
                    mRvRightAudience?.visibility = View.GONE
                }
            }
        }
        // start() is called on the new instance just assigned to timer, so onDestroy and the next
        // showIn call can cancel it.
        timer?.start()
    }
}
