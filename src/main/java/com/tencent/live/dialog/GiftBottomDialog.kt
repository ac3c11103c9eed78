/*
 * Shows a bottom sheet that fetches the gift list from the server, lays it out in a paged grid
 * with a row of page-indicator dots, and posts one gift to the room when a send button is tapped.
 * convertView wires the pager, the page listener and the adapter, then starts the fetch. The page
 * listener calls setOvalLayout to build the dots and moves the highlight, and a private page index
 * is shared between these steps. A successful send goes to the listener registered through
 * setOnGiftSendListener; error code "5" instead opens the recharge screen and closes the dialog.
 */
package com.tencent.live.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.tencent.live.R
import com.tencent.live.adapter.GiftAdapter
import com.tencent.live.bean.GiftBean
import com.tencent.live.bean.SendGiftBean
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder
import com.v.common.util.DensityUtils
import com.v.common.util.LogUtils
import com.v.common.util.RouteUtil
import com.v.common.util.showCenterToast
import com.v.common.weight.pagerecyelerview.PagerGridLayoutManager
import com.v.common.weight.pagerecyelerview.PagerGridSnapHelper

class GiftBottomDialog(var mActivity: Activity? = null) : BaseDialog() {

    companion object {
        /**
         * The room id is put into the arguments only when it is non-null, so a null roomId leaves
         * mRoomId null when a gift is sent later.
         */
        fun newInstance(activity: Activity, roomId: String?): GiftBottomDialog {
            val dialog = GiftBottomDialog(activity)
            val bundle = Bundle()
            roomId?.let {
                bundle.putString("roomId", roomId)
            }
            dialog.arguments = bundle
            return dialog
        }
    }

    //当前所在页码
    private var curIndex = 0
    override var mDimAmount: Float = 0f
    private val mAdapter: GiftAdapter by lazy { GiftAdapter() }
    /**
     * Read lazily from the arguments on first use, which happens in sendGift after newInstance has
     * set the bundle.
     */
    private val mRoomId: String? by lazy { arguments?.getString("roomId") }
    private var mOnGiftSendListener: OnGiftSendListener? = null
    override var mShowBottomEnable: Boolean = true
    override var mAnimStyle: Int = R.style.BottomDialog

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_gift_list
    }


    /**
     * Order matters here: the layout manager and its listener are attached before the adapter, and
     * getAllGift runs last so the fetched list fills a fully configured RecyclerView.
     */
    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }

        val manager = PagerGridLayoutManager(
            2, 4,
            PagerGridLayoutManager.HORIZONTAL
        )
        manager.setChangeSelectInScrolling(true)
        manager.setPageListener(object : PagerGridLayoutManager.PageListener {
            override fun onPageSizeChanged(pageSize: Int) {
                setOvalLayout(pageSize)
            }

            // Resets the dot at the previously stored index to normal, highlights the dot at
            // pageIndex, then stores pageIndex for the next switch; nothing changes while no dots
            // exist.
            override fun onPageSelect(pageIndex: Int) {
                val childCount = view!!.findViewById<LinearLayout>(R.id.ll_dot).childCount
                if (childCount > 0) {
                    view!!.findViewById<LinearLayout>(R.id.ll_dot).getChildAt(curIndex)
                        .findViewById<View>(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal)
                    view!!.findViewById<LinearLayout>(R.id.ll_dot).getChildAt(pageIndex)
                        .findViewById<View>(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected)
                    curIndex = pageIndex
                }
            }
        })
        // BaseQuickAdapter only sends child clicks for view ids registered here, so both the gift
        // cell and its send button must be listed.
        mAdapter?.addChildClickViewIds(R.id.lay_gift, R.id.tv_send)
        mAdapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
            when (view.id) {
                R.id.lay_gift -> {
                    // Tapping a gift cell only records the selection on the adapter; it sends
                    // nothing.
                    mAdapter.selectedIndex = i
                }
                R.id.tv_send -> {
                    // Sends the gift at the tapped position directly, whichever gift is currently
                    // selected.
                    sendGift(mAdapter.data[i])
                }
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        PagerGridSnapHelper().attachToRecyclerView(view!!.findViewById(R.id.recyclerView))
        (view!!.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations =
            false
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        getAllGift()
    }

    /**
     * Reuses the dot views instead of removing them. For example, with 5 dots and pageCount 3,
     * children 4 and 3 are hidden. With 2 dots and pageCount 4, children 0 and 1 are shown again,
     * and two new 12×8 dp dots are inflated. With equal counts, all dots are shown and reset to
     * the normal background.
     */
    private fun setOvalLayout(pageCount: Int) {
        LogUtils.e("removeAllViews = $pageCount")
        //添加小圆点
        val childCount = view!!.findViewById<LinearLayout>(R.id.ll_dot).childCount
        view!!.findViewById<LinearLayout>(R.id.ll_dot).visibility = View.VISIBLE
        if (childCount > pageCount) {
            //隐藏多出页数的子view
            for (i in 0 until childCount - pageCount) {
                // Counts back from the last child, so the surplus dots at the end are the ones
                // hidden.
                view!!.findViewById<LinearLayout>(R.id.ll_dot).getChildAt(childCount - 1 - i).visibility =
                    View.GONE
            }
        } else if (childCount < pageCount) {
            //不足的话动态添加
            for (i in 0 until pageCount) {
                if (i <= childCount - 1) {
                    view!!.findViewById<LinearLayout>(R.id.ll_dot).getChildAt(i).visibility =
                        View.VISIBLE
                } else {
                    // The dot is inflated with no root, so its layout params come from addView,
                    // and that makes the cast to LinearLayout.LayoutParams below valid.
                    val v: View = LayoutInflater.from(activity).inflate(R.layout.dot, null, true)
                    val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    v.measure(w, h)
                    view!!.findViewById<LinearLayout>(R.id.ll_dot).addView(v)
                    val lp = v.layoutParams as LinearLayout.LayoutParams
                    lp.height = DensityUtils.getDip2px(8)
                    lp.width = DensityUtils.getDip2px(12)
                    v.layoutParams = lp
                }
                LogUtils.e("添加 = $i")
            }
            view!!.findViewById<LinearLayout>(R.id.ll_dot).gravity =
                Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
        } else {
            //相等
            LogUtils.e("childCount === pageCount = ")
            for (i in 0 until childCount) {
                view!!.findViewById<LinearLayout>(R.id.ll_dot).getChildAt(i).visibility =
                    View.VISIBLE
                LogUtils.e("j.setBackgroundResource:$i")
                //重新设置背景
                view!!.findViewById<LinearLayout>(R.id.ll_dot).getChildAt(i)
                    .findViewById<View>(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal)
            }
        }
        //默认选中第一页
        if (view!!.findViewById<LinearLayout>(R.id.ll_dot).childCount > 1) {
            (view!!.findViewById<LinearLayout>(R.id.ll_dot).getChildAt(0)
                .findViewById<View>(R.id.v_dot)).setBackgroundResource(R.drawable.dot_selected)
        }
        // Asks both the dot row and its parent to lay out again, so a change in the number of
        // visible dots resizes the surrounding area.
        view!!.findViewById<LinearLayout>(R.id.ll_dot).requestLayout()
        view!!.findViewById<LinearLayout>(R.id.ll_dot).parent.requestLayout()
    }


    /**
     * 获取礼物列表
     */
    private fun getAllGift() {
        // Posts to the gift-list endpoint; on success the adapter's whole list is replaced with
        // the response data, and on failure only the server message is toasted.
        RetrofitClient.getInstance().invokePost(
            this.context,
            "api/live/giftList"
        )
            .subscribe(object :
                CommonSubscriber<BaseResponse<List<GiftBean>>>(this.context, false, false) {
                override fun onSuccess(t: BaseResponse<List<GiftBean>>?) {
                    mAdapter.setList(t?.data)
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }
            })
    }

    /**
     * 发送礼物到房间
     */
    private fun sendGift(bean: GiftBean) {
        // Each send posts a quantity of 1 together with the gift id and the room id from the
        // arguments.
        RetrofitClient.getInstance().invokePost(
            this.context,
            "api/live/liveGiveGifts",
            mutableMapOf(
                "giftsId" to bean.giftId,
                "roomId" to mRoomId,
                "num" to 1
            )
        ).subscribe(object :
            CommonSubscriber<BaseResponse<SendGiftBean>>(this.context, false, false) {
            override fun onSuccess(t: BaseResponse<SendGiftBean>?) {
                // The listener is told only after the server accepts the gift, and the dialog
                // stays open for further sends.
                mOnGiftSendListener?.onGiftSend(bean)
            }

            override fun onError(msg: String?, code: String?) {
                showCenterToast(msg)
                // Code "5" opens the recharge screen only when the gift has a rechargeType, but
                // the dialog is dismissed either way; every other code just shows the toast.
                when (code) {
                    "5" -> {
                        bean.rechargeType?.let {
                            val moneyType = it.toInt()
                            RouteUtil.forwardRechargeActivity(moneyType)
                        }
                        dismiss()
                    }
                    else -> {
                    }
                }

            }
        })
    }

    /**
     * Only one listener is held, and each call replaces the previous one.
     */
    fun setOnGiftSendListener(onGiftSendListener: OnGiftSendListener) {
        mOnGiftSendListener = onGiftSendListener
    }

    /**
     * Receives the gift object that was sent, after a successful server response.
     */
    interface OnGiftSendListener {
        fun onGiftSend(giftBean: GiftBean?)
    }
}
