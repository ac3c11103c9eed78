/*
 * Loads an existing offline-store application from the server, fills this step-one form with it,
 * lets the user edit it and posts it back before opening step two. initView wires the pickers and
 * buttons and ends by calling getAutherData, whose reply goes through bindData and setStatus.
 * bindData keeps the reply in mStoreBean, which the submit button and submitApply later read for
 * checkStatus and offlineStoreId. Category and opening days come back through onActivityResult
 * from separately started screens, while region and time slot are set by PickViewUtil callbacks.
 * onSubmit checks the fields in a fixed order before submitApply sends them.
 */
package com.v.shortvideo.ui.mine.business

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.v.common.data.Constants
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.SoftInputUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.ApplySolidBusinessBean
import com.v.shortvideo.bean.SolidStoreBean
import com.v.shortvideo.bean.StoreTypeBean
import com.v.shortvideo.utils.PickViewUtil
import com.v.shortvideo.utils.route.startApplyForSolidBusinessStepTwoActivity
import com.v.shortvideo.utils.route.startSelectOpeningHoursActivity
import com.v.shortvideo.utils.route.startSelectStoreClassifyActivity

class ApplyForSolidBusinessStepOneActivity : BaseActivity() {
    override val layoutId = R.layout.activity_apply_for_solid_business1
    override val darkMode = true

    /**
     * Holds the record from the last query or, after a successful submit, a bean holding only the
     * returned offlineStoreId; while it is null, submit posts a null offlineStoreId and the status
     * check falls through to onSubmit.
     */
    private var mStoreBean: SolidStoreBean? = null

    /**
     * Set from the category screen's result or from the loaded record; its classifyId is passed
     * back when reopening the category screen and is sent as storeClassifyId.
     */
    private var mSelectStoreType: StoreTypeBean? = null
    /**
     * Set by the region picker or the loaded record; onSubmit requires all three to be non-empty,
     * and they are sent as separate province, city and district fields while tv_address only shows
     * them joined.
     */
    var mProvince: String? = null
    var mCity: String? = null
    var mDistrict: String? = null

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)

        findViewById<TextView>(R.id.tv_type)
            .setOnClickListener {
                // Passes the current classifyId, or null before any choice; onActivityResult reads
                // the chosen category from the extra_store_type extra.
                startSelectStoreClassifyActivity(null, mSelectStoreType?.classifyId)
            }

        findViewById<TextView>(R.id.tv_address)
            .setOnClickListener {
                SoftInputUtil.hideInput(this)
                PickViewUtil().showPickerView(this, object : PickViewUtil.OnSelectListener {
                    override fun onSelect(province: String, city: String, district: String) {
                        mProvince = province
                        mCity = city
                        mDistrict = district
                        // Display only: validation and the request use the three fields. For
                        // example, picks A, B and C show as "A B C".
                        findViewById<TextView>(R.id.tv_address)
                            .text = "$province $city $district"
                    }
                })
            }

        findViewById<TextView>(R.id.tv_time)
            .setOnClickListener {
                SoftInputUtil.hideInput(this)
                // Passes the text now shown; the new value arrives as extra_opening_day in
                // onActivityResult.
                startSelectOpeningHoursActivity(findViewById<TextView>(R.id.tv_time).text.toString())
            }

        findViewById<TextView>(R.id.tv_time_slot)
            .setOnClickListener {
                SoftInputUtil.hideInput(this)
                // Two pickers run in sequence: the end picker opens only from the start picker's
                // callback, and the label changes only after both have picked. If the end pick
                // never happens, mSelectStartTime is already updated but the label keeps its old
                // text.
                PickViewUtil().showTimePickView(
                    "开始时间",
                    this,
                    mSelectStartTime,
                    object : PickViewUtil.OnSelectTimeListener {
                        override fun onSelect(startTime: String) {
                            mSelectStartTime = startTime
                            PickViewUtil().showTimePickView(
                                "结束时间",
                                this@ApplyForSolidBusinessStepOneActivity,
                                mSelectEndTime,
                                object : PickViewUtil.OnSelectTimeListener {
                                    override fun onSelect(endTime: String) {
                                        mSelectEndTime = endTime
                                        // A start S and an end E give the label "S-E", which
                                        // onSubmit later reads back and sends as timeQuantum.
                                        findViewById<TextView>(R.id.tv_time_slot)
                                            .text = "$mSelectStartTime-$mSelectEndTime"
                                    }
                                })
                        }
                    }
                )
            }

        findViewById<TextView>(R.id.tv_submit)
            .setOnClickListener {
                // The submit button is never disabled, so a locked form still answers here. Status
                // "1" is routed to step two as well, so a locked form is never resubmitted.
                val status = mStoreBean?.checkStatus
                when (status) {
                    // Under review or approved: go straight to step two instead of resubmitting
                    "0", "1" -> {
                        startApplyForSolidBusinessStepTwoActivity(mStoreBean?.offlineStoreId)
                    }

                    else -> {
                        // Any other status, or no loaded record at all, goes through validation
                        // and a fresh post.
                        onSubmit()
                    }
                }
            }

        // Loads the saved record; the reply arrives asynchronously and then fills the fields and
        // may lock them.
        getAutherData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so the previous category or opening days stay in place.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Constants.REQ_CODE_CHOOSE_STORE_CLASSIFY -> {
                    // Replaces any category taken from the loaded record, so the posted
                    // storeClassifyId follows the latest pick.
                    mSelectStoreType = data?.getSerializableExtra("extra_store_type") as StoreTypeBean
                    findViewById<TextView>(R.id.tv_type).text = mSelectStoreType?.title
                }

                Constants.REQ_CODE_CHOOSE_OPEN_HOUR -> {
                    findViewById<TextView>(R.id.tv_time).text = data?.getStringExtra("extra_opening_day")
                }
            }
        }
    }

    /**
     * Last picked start and end times, passed to the pickers as their starting values. bindData
     * does not set them, so after a load the pickers receive null while tv_time_slot shows the
     * saved timeQuantum.
     */
    private var mSelectStartTime: String? = null
    private var mSelectEndTime: String? = null

    /**
     * Every field is trimmed, so whitespace-only input counts as empty. The first empty field
     * shows one toast and returns, so only a fully filled form reaches submitApply.
     */
    private fun onSubmit() {
        val shopName = findViewById<EditText>(R.id.et_shop_name).text.toString().trim()
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val detailAddress = findViewById<EditText>(R.id.et_detail_address).text.toString().trim()
        val perCapita = findViewById<EditText>(R.id.et_per_capita).text.toString().trim()
        // Both times are read from the labels rather than from any field, so a value set by
        // bindData and one set by a picker are handled the same way.
        val timeSlot = findViewById<TextView>(R.id.tv_time_slot).text.toString().trim()
        val businessTime = findViewById<TextView>(R.id.tv_time).text.toString().trim()

        if (shopName.isEmpty()) {
            showCenterToast("请输入门店名称")
            return
        }

        if (mSelectStoreType == null) {
            showCenterToast("请选择门店品类")
            return
        }

        if (name.isEmpty()) {
            showCenterToast("请输入联系人姓名")
            return
        }

        if (phone.isEmpty()) {
            showCenterToast("请输入门店电话")
            return
        }

        // Checks the three fields rather than the tv_address label, so the region counts as set
        // only when all three parts are present.
        if (mProvince.isNullOrEmpty() || mCity.isNullOrEmpty() || mDistrict.isNullOrEmpty()) {
            showCenterToast("请选择所在地区")
            return
        }

        if (detailAddress.isEmpty()) {
            showCenterToast("请输入详细地址")
            return
        }

        if (businessTime.isEmpty()) {
            showCenterToast("请选择营业时间")
            return
        }

        if (timeSlot.isEmpty()) {
            showCenterToast("请选择营业时间段")
            return
        }

        if (perCapita.isEmpty()) {
            showCenterToast("请输入人均消费")
            return
        }

        // Arguments are positional: detailAddress becomes address, name becomes linkName, phone
        // becomes storeMobile and perCapita becomes money.
        submitApply(shopName, detailAddress, name, phone, perCapita, timeSlot, businessTime)
    }

    /**
     * Posts the form values together with the stored region, category and offlineStoreId as one
     * map. Null values, such as offlineStoreId on a first application, go into the map unchanged
     * and are left to invokePost.
     */
    private fun submitApply(
        storeName: String,
        address: String,
        linkName: String,
        storeMobile: String,
        money: String,
        timeQuantum: String,
        businessHours: String
    ) {
        RetrofitClient.getInstance().invokePost(
            this, "api/offlineStore/offlineStoreAuth",
            mutableMapOf<String, String?>().apply {
                put("address", address)
                put("businessHours", businessHours)
                put("city", mCity)
                put("district", mDistrict)
                put("linkName", linkName)
                put("money", money)
                // Comes from the loaded record or from an earlier successful submit on this
                // screen; it is null before either.
                put("offlineStoreId", mStoreBean?.offlineStoreId)
                put("province", mProvince)
                put("storeClassifyId", mSelectStoreType?.classifyId)
                put("storeMobile", storeMobile)
                put("storeName", storeName)
                put("timeQuantum", timeQuantum)
            }
        )
            .subscribe(object : CommonSubscriber<BaseResponse<ApplySolidBusinessBean>>(this, true, false) {
                override fun onSuccess(t: BaseResponse<ApplySolidBusinessBean>?) {
                    // Creates a bean when nothing was loaded so the returned id is kept. A second
                    // submit from this screen then sends that id instead of null. checkStatus
                    // stays unset, so the submit button still validates and posts.
                    if (mStoreBean == null) mStoreBean = SolidStoreBean()
                    mStoreBean?.offlineStoreId = t?.data?.offlineStoreId
                    // Step two gets the returned id; this screen is not finished here, so going
                    // back shows the filled form again.
                    this@ApplyForSolidBusinessStepOneActivity.startApplyForSolidBusinessStepTwoActivity(t?.data?.offlineStoreId)
                }

                // On failure only the message is shown; the form stays as it was and can be
                // submitted again.
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }
            })
    }

    private fun getAutherData() {
        // Posts no parameters; a success whose data is null leaves the form untouched.
        RetrofitClient.getInstance().invokePost(this, "api/offlineStore/queryOfflineStoreAuth")
            .subscribe(object : CommonSubscriber<BaseResponse<SolidStoreBean>>(this, true, false) {
                override fun onSuccess(t: BaseResponse<SolidStoreBean>?) {
                    t?.data?.let { bindData(it) }
                }

                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }
            })
    }

    private fun bindData(data: SolidStoreBean) {
        mStoreBean = data

        // The status is applied before the fields are filled. A null checkStatus skips setStatus,
        // leaving the banner and field enablement unchanged.
        data.checkStatus?.let { setStatus(it, data.reportReason) }

        findViewById<EditText>(R.id.et_shop_name).setText(data.storeName)

        // A StoreTypeBean is built only when the loaded record has a classify id, so the category
        // check in onSubmit still applies to a record without one.
        mSelectStoreType = data.storeClassifyId?.let { StoreTypeBean(it, data.classifyTitle) }
        findViewById<TextView>(R.id.tv_type).text = mSelectStoreType?.title

        findViewById<EditText>(R.id.et_name).setText(data.linkName)
        findViewById<EditText>(R.id.et_phone).setText(data.storeMobile)

        mProvince = data.province
        mCity = data.city
        mDistrict = data.district
        // Uses the same space-joined format as the region picker's label.
        findViewById<TextView>(R.id.tv_address).text = "${data.province} ${data.city} ${data.district}"
        findViewById<EditText>(R.id.et_detail_address).setText(data.address)
        // Both labels get the saved strings directly, and onSubmit reads these strings back when
        // posting.
        findViewById<TextView>(R.id.tv_time).text = data.businessHours
        findViewById<TextView>(R.id.tv_time_slot).text = data.timeQuantum
        findViewById<EditText>(R.id.et_per_capita).setText(data.money)
    }

    /**
     * Maps checkStatus to locking and the banner: "0" and "1" lock the fields, "2" unlocks them
     * and adds the reason when mRemark is non-empty, "3" and "4" unlock them with a general
     * prompt, and any other value only hides the banner without changing enablement.
     */
    private fun setStatus(status: String, mRemark: String?) {
        when (status) {
            "0" -> {
                setEnable(false)
                findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_status).text = "资料审核中，平台会在1-3个工作日进行审核"
                findViewById<TextView>(R.id.tv_status).setTextColor(resources.getColor(R.color.color_text_yellow))
                findViewById<TextView>(R.id.tv_status).setBackgroundColor(resources.getColor(R.color.color_bg_yellow))
            }

            "1" -> {
                setEnable(false)
                findViewById<TextView>(R.id.tv_status).text = "审核通过"
                findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_status).setTextColor(resources.getColor(R.color.color_text_green))
                findViewById<TextView>(R.id.tv_status).setBackgroundColor(resources.getColor(R.color.color_bg_green))
            }

            "2" -> {
                setEnable(true)
                findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
                // A null or empty reason shows the status text without the reason suffix.
                if (mRemark.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_status).text = "审核不通过"
                } else {
                    findViewById<TextView>(R.id.tv_status).text = "审核不通过，原因：$mRemark"
                }
                findViewById<TextView>(R.id.tv_status).setTextColor(resources.getColor(R.color.color_text_orange))
                findViewById<TextView>(R.id.tv_status).setBackgroundColor(resources.getColor(R.color.color_bg_orange))
            }

            "3", "4" -> {
                setEnable(true)
                findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_status).text = "请提交完整的资料"
                findViewById<TextView>(R.id.tv_status).setTextColor(resources.getColor(R.color.color_text_orange))
                findViewById<TextView>(R.id.tv_status).setBackgroundColor(resources.getColor(R.color.color_bg_orange))
            }

            else -> {
                findViewById<TextView>(R.id.tv_status).visibility = View.GONE
            }
        }
    }

    /**
     * Applies the same flag to every input field and picker label on the form, so setStatus locks
     * or unlocks them together; tv_status is not touched here.
     */
    private fun setEnable(isEnable: Boolean) {
        findViewById<EditText>(R.id.et_shop_name).isEnabled = isEnable
        findViewById<TextView>(R.id.tv_type).isEnabled = isEnable
        findViewById<EditText>(R.id.et_name).isEnabled = isEnable
        findViewById<EditText>(R.id.et_phone).isEnabled = isEnable
        findViewById<TextView>(R.id.tv_address).isEnabled = isEnable
        findViewById<EditText>(R.id.et_detail_address).isEnabled = isEnable
        findViewById<TextView>(R.id.tv_time).isEnabled = isEnable
        findViewById<TextView>(R.id.tv_time_slot).isEnabled = isEnable
        findViewById<EditText>(R.id.et_per_capita).isEnabled = isEnable
    }
}
