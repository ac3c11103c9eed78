/*
 * Shows an end-of-live summary as a full-height dialog. When its view is built, it sets up the
 * rank list, the close button and the back key, then posts the room id to the exit endpoint and
 * fills the stat labels, cover, duration and ranking list from the reply. Both close paths dismiss
 * the dialog and finish the host activity. The ranking switch listener is attached only once data
 * arrives.
 */
package com.tencent.live.dialog

import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.tencent.live.R
import com.tencent.live.adapter.RankListAdapter
import com.tencent.live.bean.LiveFinishBean
import com.tencent.live.common.utils.TCUtils
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder
import com.v.common.util.RouteUtil
import com.v.common.util.loadNormalImg
import kotlinx.android.synthetic.main.dialog_publish_detail.*

class FinishDetailDialogFragment : BaseDialog() {
    // Read lazily from the fragment arguments; it can be null and is then sent as a null value.
    private val mRoomId by lazy { arguments?.getString("roomId") }
    private val mAdpater by lazy { RankListAdapter() }
    override fun setUpLayoutId(): Int {
        return R.layout.dialog_publish_detail
    }

    override fun onStart() {
        super.onStart()
        // A zero color makes the window background transparent, so only the layout's own drawing
        // shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))

    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        recyclerview.layoutManager = LinearLayoutManager(context)
        recyclerview.adapter = mAdpater
        // Uses the clicked position to pick the row's user from the adapter data and open that
        // user's profile.
        mAdpater.setOnItemClickListener { adapter, view, position ->
            RouteUtil.forwardUserInfoActivity((mAdpater.data[position]).userId)
        }
        iv_close.setOnClickListener {
            dismiss()
            activity?.finish()
        }

        // Back key closes the dialog together with its host activity
        this.dialog?.setOnKeyListener { dialog, keyCode, event ->

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                activity?.finish()
                return@setOnKeyListener true
            } else {
                // Returning false lets every other key keep its default handling.
                return@setOnKeyListener false
            }
        }
        getRoomEarning()
    }


    private fun getRoomEarning() {
        val params = mutableMapOf<String, String?>()
        params["roomId"] = mRoomId
        RetrofitClient.getInstance()
                .invokePost(context, "api/live/exitLiveRoom", params)
                .subscribe(object : CommonSubscriber<BaseResponse<LiveFinishBean>>(context, false, false) {
                    // Errors are ignored, so the views keep their layout defaults.
                    override fun onError(msg: String?, code: String?) {
                    }
                    override fun onSuccess(t: BaseResponse<LiveFinishBean>?) {
                        mtv_diamond.setTopText(t?.data?.diamond)
                        mtv_integral.setTopText(t?.data?.integral)
                        mtv_members.setTopText(t?.data?.watchNum)
                        mtv_admires.setTopText(t?.data?.likeNum)
                        mtv_order.setTopText(t?.data?.goodsOrderNum)
                        mtv_v_count.setTopText(t?.data?.goodsOrderVMoney)
                        mContext?.let {
                            it.loadNormalImg(iv_cover, t?.data?.liveBanner)
                        }

                        // The time value is divided by 1000 before formatting, for example 90000
                        // becomes 90, and a missing time counts as zero.
                        tv_time.text = TCUtils.formattedTime((t?.data?.time
                                ?: "0").toLong() / 1000)

                        group_live.setOnCheckedChangeListener { group, checkedId ->
                            if (checkedId == R.id.rbtn_diamonds) {
                                mAdpater.setList(t?.data?.diamondRanking)
                            } else if (checkedId == R.id.rbtn_integral) {
                                mAdpater.setList(t?.data?.integralRanking)
                            }
                        }
                        // Checking this button after the listener is attached makes the listener
                        // load the diamond ranking as the first list.
                        rbtn_diamonds.isChecked = true
                    }

                })

    }

    // Makes the dialog take the full parent height.
    override var mHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT
}
