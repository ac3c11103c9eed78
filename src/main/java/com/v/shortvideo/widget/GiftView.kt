/*
 * Shows a vertical stack of gift rows keyed by a gift tag string. New gifts slide in, and a
 * repeated gift raises its row's counter with a scale pop. Each row keeps its last update time as
 * a Long tag on its icon and its count as an Int tag on its number text. showGift writes these
 * tags, and a repeating timer reads the times to fade out idle rows. The timer starts in the
 * constructor, is cancelled on detach and is recreated on reattach.
 */
package com.v.shortvideo.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ViewUtils
import com.v.common.util.loadNormalImg
import com.v.shortvideo.R
import java.util.Timer
import java.util.TimerTask

class GiftView : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }


    private fun init(context: Context, attrs: AttributeSet?) {
        removeAllViews()
        orientation = VERTICAL
        clearTiming()
        initAnim()
    }

    private var giftNumberAnim: NumberAnim? = null
    private var inAnim : TranslateAnimation? = null
    private var timer: Timer? = null

    /**
     * 显示礼物
     * @param tag 礼物的标签
     */
    fun showGift(tag : String) {
        // Rows are found by the view tag that getNewGiftView sets to the gift tag string, so a
        // repeated gift updates its row instead of adding one.
        val selectItem  = findViewWithTag<View>(tag)
        if (selectItem == null)
        {
            // With three or more rows only the first two are compared, and the one with the
            // smaller timestamp leaves; tags 1000 and 2000 make firstTag > secondTag false, so
            // index 0 goes. Removal completes only when the out animation ends, so the new row is
            // added while the old one is still a child.
            if (childCount >= 3) {
                val firstView = getChildAt(0)
                val firstIcon = firstView.findViewById<ImageView>(R.id.iv_gift)
                val firstTag = firstIcon.tag as Long
                val secondView = getChildAt(1)
                val secondIcon = secondView.findViewById<ImageView>(R.id.iv_gift)
                val secondTag = secondIcon.tag as Long
                if (firstTag > secondTag) {
                    removeGiftView(1)
                } else {
                    removeGiftView(0)
                }
            }
            val view = getNewGiftView(tag)
            addView(view)
            // inAnim is one shared instance whose listener is replaced on each new gift, so when
            // it ends the pop runs on the newest row's counter.
            view.startAnimation(inAnim)
            val numView = view.findViewById<TextView>(R.id.animation_num)
            inAnim?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    giftNumberAnim?.showAnimator(numView)
                }

                override fun onAnimationRepeat(animation: Animation) {

                }

            })

        }
        else
        {
            val iv_gift = selectItem.findViewById<ImageView>(R.id.iv_gift)
            // A fresh timestamp restarts the row's 3000 ms idle window checked by the timer.
            iv_gift.tag = System.currentTimeMillis()
            val tv_num = selectItem.findViewById<TextView>(R.id.animation_num)
            // The count starts at 1 on creation and rises by one per repeat, shown as x2, x3 and
            // so on.
            val giftNumber = tv_num.tag as Int
            tv_num.text = "x${giftNumber + 1}"
            tv_num.tag = giftNumber + 1
            giftNumberAnim?.showAnimator(tv_num)
        }
    }

    private fun getNewGiftView(tag: String): View {
        // Inflated without a parent, so the layout's root params are not applied; params are set
        // below instead.
        val view = LayoutInflater.from(context).inflate(R.layout.item_gift,null)
        view.tag = tag
        val iv_icon = view.findViewById<ImageView>(R.id.iv_gift)
        iv_icon.tag = System.currentTimeMillis()
        val tv_num = view.findViewById<TextView>(R.id.animation_num)
        tv_num.tag = 1
        tv_num.text = "x1"


        loadNormalImg(context,iv_icon,tag)

        //设置布局参数
        val params = LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        params.topMargin = 10
        view.layoutParams = params
        return view
    }

    private fun removeGiftView(index : Int)
    {
        val removeGiftView = getChildAt(index)
        // Each row gets its own out animation, so rows leaving together keep their own listeners.
        // The row itself is detached only in onAnimationEnd.
        val outAnim = AnimationUtils.loadAnimation(context, R.anim.gift_out)
        outAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                removeView(removeGiftView)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

        })
        removeGiftView.startAnimation(outAnim)
    }

    private fun clearTiming()
    {
        timer = Timer()
        // Runs at once and then every 3000 ms, removing rows not updated for at least 3000 ms. A
        // row therefore lasts between 3 and 6 s after its last update. The rows are read on the
        // UI thread, which also adds and removes them.
        timer?.schedule(object : TimerTask() {
            override fun run() = ViewUtils.runOnUiThread {
                val childCount = childCount
                val currTime = System.currentTimeMillis()
                // Indices stay valid through the loop because removeGiftView detaches a row only
                // when its out animation ends.
                for (i in 0 until childCount) {
                    val giftIconview = getChildAt(i).findViewById<ImageView>(R.id.iv_gift)
                    val getTagTime = giftIconview.tag as Long
                    if (currTime - getTagTime >= 3 * 1000) {
                        removeGiftView(i)
                    }
                }
            }

        }, 0, 3 * 1000)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The constructor already creates a timer, so this only recreates one after a detach has
        // cancelled and cleared it.
        if (timer == null) clearTiming()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer?.cancel()
        timer = null
    }

    private fun initAnim() {
        giftNumberAnim = NumberAnim()
        inAnim = AnimationUtils.loadAnimation(context, R.anim.gift_in) as TranslateAnimation
    }

    /**
     * Plays a 200 ms pop from 1.3x scale down to normal. All rows share one instance, so listeners
     * are stripped and the previous set is stopped before each new pop, leaving only one running
     * at a time.
     */
    class NumberAnim {
        private var lastAnimator: Animator? = null
        fun showAnimator(mView: View) {
            if (null != lastAnimator) {
                lastAnimator!!.removeAllListeners()
                lastAnimator!!.cancel()
                lastAnimator!!.end()
            }
            val anim1 = ObjectAnimator.ofFloat(mView, "scaleX", 1.3f, 1.0f)
            val anim2 = ObjectAnimator.ofFloat(mView, "scaleY", 1.3f, 1.0f)

            val set = AnimatorSet()
            set.playTogether(anim1, anim2)
            set.duration = 200
            lastAnimator = set
            set.start()
        }

    }

}
