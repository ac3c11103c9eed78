/*
 * Lets the anchor view and change PK settings. When the layout is bound, it fetches the current
 * config from the server, shows the PK duration and the on/off switch, and wires the duration
 * label to a SelectPkTimeDialog. Each change is posted to the server, and the view changes only in
 * the success callback, so a failed request keeps the old value and shows the error message as a
 * centred toast. Every success callback checks isAdded first because a response can arrive after
 * the dialog is gone, when requireView would throw.
 */
package com.tencent.live.dialog

import android.widget.ImageView
import android.widget.TextView
import com.tencent.live.R
import com.tencent.live.bean.AnchorPkConfig
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder
import com.v.common.util.showCenterToast

class AnchorSettingDialog : BaseDialog() {

    override var mShowBottomEnable: Boolean = true
    override fun setUpLayoutId(): Int {
        return R.layout.dialog_anchor_setting
    }

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        getAnchorConfig()

        requireView().findViewById<ImageView>(R.id.iv_switch).setOnClickListener {
            updatePkConfig()
        }

        requireView().findViewById<TextView>(R.id.tv_back).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The time label gets its click listener only after a successful fetch, so the listener
     * captures the fetched pkTime. If the request fails, the label never gets this listener.
     */
    private fun getAnchorConfig() {
       RetrofitClient.getInstance().invokePost(context, "api/livePK/getLivePkConfig")
           .subscribe(object : CommonSubscriber<BaseResponse<AnchorPkConfig>>(context, false, false) {
               override fun onError(msg: String?, code: String?) {
                  showCenterToast(msg)
               }

               override fun onSuccess(t: BaseResponse<AnchorPkConfig>?) {
                   if (!isAdded) return
                   val pkTime = t?.data?.pkTime

                   // The duration gets an S suffix, so 60 becomes "60S". A null pkTime leaves the
                   // layout's own text.
                   if (pkTime != null) requireView().findViewById<TextView>(R.id.tv_time).text = "${pkTime}S"
                   // An off value of "0" selects the switch. Any other value, or missing data,
                   // leaves it unselected.
                   requireView().findViewById<ImageView>(R.id.iv_switch).isSelected = (t?.data?.off == "0")

                   requireView().findViewById<TextView>(R.id.tv_time).setOnClickListener {
                       SelectPkTimeDialog.newInstance(pkTime)
                           .setOnSureListener {
                               // The picked value arrives nullable, and only a non-null pick
                               // triggers updatePkTime.
                               it?.run {
                                   updatePkTime(this)
                               }
                           }
                           .show(activity?.supportFragmentManager)
                   }
               }

           })
    }

    /**
     * Sends the chosen duration as the pkTime field. On success it writes the requested value to
     * the label, not a value from the response.
     */
    fun updatePkTime (time: String) {
        RetrofitClient.getInstance().invokePost(context, "api/livePK/modifyLivePkTimeConfig", mutableMapOf<String, Any>("pkTime" to time))
            .subscribe(object : CommonSubscriber<BaseResponse<AnchorPkConfig>>(context, false, false) {
                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<AnchorPkConfig>?) {
                    if (!isAdded) return
                    requireView().findViewById<TextView>(R.id.tv_time).text = "${time}S"
                }

            })
    }

    /**
     * Posts without parameters, so the server decides the new state. The switch then mirrors the
     * returned off flag, and a response without data leaves the switch untouched.
     */
    private fun updatePkConfig() {
        RetrofitClient.getInstance().invokePost(context, "api/livePK/modifyLivePkOffConfig")
            .subscribe(object : CommonSubscriber<BaseResponse<AnchorPkConfig>>(context, false, false) {
                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<AnchorPkConfig>?) {
                    if (!isAdded) return
                    if (t != null && t.data != null) {
                        requireView().findViewById<ImageView>(R.id.iv_switch).isSelected = (t.data?.off == "0")
                    }
                }
            })
    }
}
