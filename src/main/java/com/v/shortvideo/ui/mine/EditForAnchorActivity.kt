/*
 * Runs the anchor application screen: on start it fetches the stored application, fills the form
 * and, by review status, locks it or leaves it editable. Tapping a card side opens the picture
 * picker and keeps the chosen local path. Submit checks each field, then runs a chain: compress
 * and upload the front image if newly picked, then the back, then post the form with the resulting
 * URLs. A step with nothing newly picked skips its upload and keeps the URL from the loaded
 * application. The card URLs are shared state, written by bindData and by each upload and read by
 * apply.
 */
package com.v.shortvideo.ui.mine

import android.content.Intent
import android.view.View
import com.v.common.data.Constants
import com.v.common.data.bean.ImageResultBean
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.loadLocalImg
import com.v.common.util.loadNormalImg
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.AnchorBean
import com.v.shortvideo.utils.showSubmitSuccessDialog
import com.v.shortvideo.utils.route.RouterUtil
import com.zhihu.matisse.Matisse
import kotlinx.android.synthetic.main.activity_edit_for_anchor.*

/**
 * The anchor application form: shows the stored application with its review status and submits
 * a new or corrected one.
 */
class EditForAnchorActivity : BaseActivity() {

    override val layoutId: Int
        get() = R.layout.activity_edit_for_anchor

    override val darkMode: Boolean
        get() = true

    // Tags that tell upLoadPic which side it is handling and so which step comes after it.
    private val TYPE_FONT_CARD = 1
    private val TYPE_REVERSE_SIDE_OF_CARD = 2

    // Kept so apply sends the stored application's id; with no stored application the id goes out
    // as null.
    private var mAnchorBean: AnchorBean? = null

    // Local paths from the picker; null until that side is picked again on this screen.
    private var mFontOfCardList: List<String>? = null
    private var mReverseSideOfCardList: List<String>? = null
    // Server URLs sent by apply; filled from the loaded application and replaced by each
    // successful upload.
    private var mFontOfCardUrl: String? = null
    private var mReverseSideOfCardUrl: String? = null

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        iv_font.setOnClickListener {
            // Each side has its own request code so onActivityResult knows which preview and path
            // list to fill.
            RouteUtil.startSelectPicture(this, 1, Constants.REQ_CODE_CHOOSE_ANCHOR_CARD1)
        }
        iv_reverse_side.setOnClickListener {
            RouteUtil.startSelectPicture(this, 1, Constants.REQ_CODE_CHOOSE_ANCHOR_CARD2)
        }
        tv_submit.setOnClickListener {
            onSubmit()
        }
        getData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the earlier choice and preview as they were.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                Constants.REQ_CODE_CHOOSE_ANCHOR_CARD1 -> {
                    mFontOfCardList = Matisse.obtainPathResult(data)
                    // Only the first returned path is previewed.
                    loadLocalImg(iv_font, Matisse.obtainPathResult(data)[0])
                }
                Constants.REQ_CODE_CHOOSE_ANCHOR_CARD2 -> {
                    mReverseSideOfCardList = Matisse.obtainPathResult(data)
                    loadLocalImg(iv_reverse_side, Matisse.obtainPathResult(data)[0])
                }
            }
        }
    }

    private fun onSubmit() {
        // Checks run in form order and stop at the first gap with a toast; only an empty field
        // fails, so one holding spaces passes.
        if (et_name.text.toString().isEmpty()) {
            showCenterToast("请输入姓名")
            return
        }
        if (et_phone.text.toString().isEmpty()) {
            showCenterToast("请输入手机号")
            return
        }
        if (et_id_card.text.toString().isEmpty()) {
            showCenterToast("请输入身份证号")
            return
        }
        // A side counts as given if it was newly picked or already has a URL from the loaded
        // application.
        if (mFontOfCardList.isNullOrEmpty() && mFontOfCardUrl.isNullOrEmpty()) {
            showCenterToast("请上传身份证人像面")
            return
        }
        if (mReverseSideOfCardList.isNullOrEmpty() && mReverseSideOfCardUrl.isNullOrEmpty()) {
            showCenterToast("请上传身份证国徽面")
            return
        }
        // Newly picked images are uploaded first (front, then back); an image not picked again
        // keeps the URL loaded with the application.
        RouterUtil.CompressPicList(this, mFontOfCardList) {
            upLoadPic(it, TYPE_FONT_CARD)
        }
    }

    // One step of the submit chain. Empty or null paths skip the upload and move on: front goes to
    // the back step, back goes to apply. Example: a rejected application where only the back is
    // picked again has a null front list, so the chain goes straight to compressing and uploading
    // the back, then apply posts the loaded front URL with the new back URL.
    private fun upLoadPic(filePath: List<String>?, type: Int) {
        if (filePath.isNullOrEmpty()) {
            if (type == TYPE_FONT_CARD) {
                RouterUtil.CompressPicList(this, mReverseSideOfCardList) {
                    upLoadPic(it, TYPE_REVERSE_SIDE_OF_CARD)
                }
            } else {
                apply()
            }
            return
        }
        // Uploads the compressed files; the reply's data.ok is taken as the image URL.
        RetrofitClient.getInstance().uploadPic(
            this, "api/shop/upLoadMoreImg", filePath
        ).subscribe(object : CommonSubscriber<BaseResponse<ImageResultBean>>(this, true, false) {
            // A failed upload ends the chain with a toast, and nothing is posted.
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<ImageResultBean>?) {
                if (type == TYPE_FONT_CARD) {
                    // If the reply has no data, the URL becomes null, and apply posts null for
                    // that side.
                    mFontOfCardUrl = t?.data?.ok
                    RouterUtil.CompressPicList(this@EditForAnchorActivity, mReverseSideOfCardList) {
                        upLoadPic(it, TYPE_REVERSE_SIDE_OF_CARD)
                    }
                } else {
                    mReverseSideOfCardUrl = t?.data?.ok
                    apply()
                }
            }
        })
    }

    private fun apply() {
        val params: MutableMap<String, Any?> = mutableMapOf()
        // Null for a first application.
        params["id"] = mAnchorBean?.id
        params["name"] = et_name.text.toString()
        // "0" means female and anything else male, the same coding bindData reads.
        params["sex"] = if (rbtn_female.isChecked) "0" else "1"
        params["mobile"] = et_phone.text.toString()
        params["identityCard"] = et_id_card.text.toString()
        params["icardFrontImg"] = mFontOfCardUrl
        params["icardRearImg"] = mReverseSideOfCardUrl
        RetrofitClient.getInstance().invokePost(
            this, "api/user/anchorAuth", params
        ).subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, true, false) {
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            // On success only the dialog is shown; the form is not reloaded.
            override fun onSuccess(t: BaseResponse<Any>?) {
                showSubmitSuccessDialog()
            }
        })
    }

    private fun getData() {
        RetrofitClient.getInstance().invokePost(
            this, "api/user/anchorAuthInfo"
        ).subscribe(object : CommonSubscriber<BaseResponse<AnchorBean>>(this, true, false) {
            // A failed fetch is ignored, leaving the form blank and editable as for a first
            // application.
            override fun onError(msg: String, code: String) {
            }

            override fun onSuccess(t: BaseResponse<AnchorBean>?) {
                // A reply without data leaves the form empty.
                t?.data?.let { bindData(it) }
            }
        })
    }

    private fun bindData(bean: AnchorBean) {
        mAnchorBean = bean
        et_name.setText(bean.name)
        et_phone.setText(bean.mobile)
        et_id_card.setText(bean.identityCard)
        // Any sex value other than "0" selects male.
        if (bean.sex == "0") rbtn_female.isChecked = true else rbtn_male.isChecked = true
        // Keeping the loaded URLs lets a resubmission reuse images that were not picked again.
        mFontOfCardUrl = bean.icardFrontImg
        mReverseSideOfCardUrl = bean.icardRearImg
        loadNormalImg(iv_font, bean.icardFrontImg)
        loadNormalImg(iv_reverse_side, bean.icardRearImg)
        // "0" under review and "1" approved are read-only; "2" rejected can be corrected.
        when (bean.checkStatus) {
            "0" -> {
                tv_status.visibility = View.VISIBLE
                tv_status.text = "资料审核中，平台会在1-3个工作日进行审核"
                tv_status.setTextColor(resources.getColor(R.color.color_text_yellow))
                tv_status.setBackgroundColor(resources.getColor(R.color.color_bg_yellow))
                setEnable(false)
            }
            "1" -> {
                tv_status.visibility = View.VISIBLE
                tv_status.text = "审核通过"
                tv_status.setTextColor(resources.getColor(R.color.color_text_green))
                tv_status.setBackgroundColor(resources.getColor(R.color.color_bg_green))
                setEnable(false)
            }
            "2" -> {
                tv_status.visibility = View.VISIBLE
                tv_status.text = "审核不通过"
                tv_status.setTextColor(resources.getColor(R.color.color_text_orange))
                tv_status.setBackgroundColor(resources.getColor(R.color.color_bg_orange))
                setEnable(true)
            }
            else -> {
                tv_status.visibility = View.GONE
            }
        }
    }

    // Locks or unlocks every input, including the image taps that open the picker; hiding submit
    // is what stops a resubmission.
    private fun setEnable(isEnable: Boolean) {
        et_name.isEnabled = isEnable
        et_phone.isEnabled = isEnable
        et_id_card.isEnabled = isEnable
        rbtn_male.isEnabled = isEnable
        rbtn_female.isEnabled = isEnable
        iv_font.isEnabled = isEnable
        iv_reverse_side.isEnabled = isEnable
        tv_submit.visibility = if (isEnable) View.VISIBLE else View.GONE
    }
}
