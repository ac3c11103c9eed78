/*
 * Loads an existing physical store's record, lets the user unlock the form, and resubmits the text
 * and images in a fixed chain of requests. getAutherData fills the form through bindData and keeps
 * the record in mStoreBean. That record's face image, logo and photo list decide which uploads
 * onSubmit requires and which photo deletes must go to the server. The second press of the save
 * button runs onSubmit, which validates the inputs and then uploads, in order, the face photo, the
 * new shop photos and the logo, then sends the text fields through submitApply and the image URLs
 * through submitPicData. Each step starts from the previous step's callback, so every URL field is
 * set before the request that sends it, and the loading dialog stays up until the last request
 * ends or any step fails.
 */
package com.v.shortvideo.ui.mine.business

import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.blankj.utilcode.util.FileUtils
import com.v.common.data.Constants
import com.v.common.data.bean.ImageResultBean
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.dialog.LoadingDialog
import com.v.common.util.RouteUtil
import com.v.common.util.SoftInputUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.loadLocalImg
import com.v.common.util.loadNormalImg
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.ApplySolidBusinessBean
import com.v.shortvideo.bean.ImageBean
import com.v.shortvideo.bean.SolidStoreBean
import com.v.shortvideo.bean.StoreTypeBean
import com.v.shortvideo.ui.adapter.GridImageAdapter
import com.v.shortvideo.utils.PickViewUtil
import com.v.shortvideo.utils.route.RouterUtil
import com.v.shortvideo.utils.route.startSelectStoreClassifyActivity
import com.zhihu.matisse.Matisse

/**
 * 申请实体商家-已经是实体商家
 * 申请实体商家-门店信息
 */
class ApplyForSolidBusinessActivity : BaseActivity() {

    /**
     * Record from the server, set once getAutherData succeeds. While it is null, onSubmit treats
     * the face image and logo as missing, and every photo delete stays local.
     */
    private var mStoreBean: SolidStoreBean? = null

    /* 门店名称   联系人姓名    门店电话   详细地址  人均消费 */
    private var mShopName: String? = null
    /**
     * Like mShopName, these are read from the inputs only at the start of onSubmit, so between
     * submits they hold the last attempted values rather than what is on screen.
     */
    private var mName: String? = null
    private var mPhone: String? = null
    private var mDetailAddress: String? = null
    private var mPerCapita: String? = null

    /* 参观时间  营业时间 */
    private var mTimeQuantum: String? = null
    /**
     * Read from tv_time in onSubmit. That label is filled from the opening-hours screen's result
     * or from the stored record.
     */
    private var mSelectTime: String? = null
    /**
     * Kept between picks so each picker opens at the previous choice. tv_time_slot shows the two
     * values joined by a hyphen once the end time is chosen, and onSubmit reads that label, not
     * these fields.
     */
    var mSelectStartTime: String? = null
    var mSelectEndTime: String? = null

    /* 门店类型  选中的数据 */
    private var mSelectStoreType: StoreTypeBean? = null

    /* 城市选择器 省市区 */
    var mProvince: String? = null
    /**
     * Set by the region picker or by bindData, and onSubmit requires all three to be non-empty.
     */
    var mCity: String? = null
    var mDistrict: String? = null

    /* 门脸照  logo   门店照片 */
    private var mShopFaceList: MutableList<String>? = null
    /**
     * Like mShopFaceList above, this holds local paths from a single-image pick. It stays null
     * when no new image was chosen, which onSubmit accepts only if the stored record already has
     * that image.
     */
    var mLogoPathList: MutableList<String>? = null
    /**
     * Grid contents: beans from the stored record, which carry an id, followed by beans built from
     * newly picked paths. submitShop treats a bean as new when its id is null or empty.
     */
    private var mShopPathList: MutableList<ImageBean> = ArrayList()

    /* 门店数据适配器 */
    private var mShopPicAdapter: GridImageAdapter? = null

    /* 门店照片最大数量 */
    private val MAX_SHOP_PIC = 20

    /* 1：上传门脸照；2：上传门店图；3：上传Logo         */
    val TYPE_FACE = 1
    /**
     * Type codes passed to upLoadPic. Each one selects which URL field the upload result fills and
     * which step of the submit chain runs next.
     */
    val TYPE_SHOP = 2
    val TYPE_LOGO = 3

    /* 加载框 */
    var mLoadingPopup: LoadingDialog? = null

    /**
     * Upload results from upLoadPic, sent by submitPicData. A field stays null when its step had
     * nothing to upload, and the request map then carries null for that key.
     */
    var mShopFaceUrl: String? = null
    var mShopUrl: String? = null
    var mLogoUrl: String? = null

    override val layoutId: Int get() {
        return R.layout.activity_apply_for_solid_business
    }

    override val darkMode: Boolean get() {
        return true
    }

    /**
     * Wires every input's listener, builds the photo grid, starts in read-only mode and then
     * requests the stored record. The adapter is created before setEnable(false) and before
     * bindData, and both of them call into it.
     */
    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        val btnSave = findViewById<MaterialButton>(R.id.btn_save)
        // The button label doubles as the mode flag. 编辑 means read-only and 保存 means edit mode,
        // and the click handler below compares against these exact strings.
        btnSave.text = "编辑"

        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            finish()
        }
        //门店类型
        findViewById<TextView>(R.id.tv_type).setOnClickListener {
            // Passes the current classify id, which is null until a type is picked or rebuilt from
            // the stored record.
            startSelectStoreClassifyActivity(null, mSelectStoreType?.classifyId)
        }
        //所在地区
        findViewById<TextView>(R.id.tv_address).setOnClickListener {
            SoftInputUtil.hideInput(this)
            // The region is kept in three fields for the request and shown on the label joined by
            // spaces. A new pick replaces the region loaded from the record.
            PickViewUtil().showPickerView(this, object : PickViewUtil.OnSelectListener {
                override fun onSelect(province: String?, city: String?, district: String?) {

                    mProvince = province
                    mCity = city
                    mDistrict = district

                    findViewById<TextView>(R.id.tv_address).text = "$province $city $district"
                }
            })
        }

        //营业时间
        findViewById<TextView>(R.id.tv_time).setOnClickListener {
            SoftInputUtil.hideInput(this)
            // The current label text is passed to the opening-hours screen, and that screen's
            // result comes back through onActivityResult into tv_time.
            RouterUtil.startSelectOpeningHoursActivity(
                this,
                findViewById<TextView>(R.id.tv_time).text.toString()
            )
        }

        //参观时间段
        findViewById<TextView>(R.id.tv_time_slot).setOnClickListener {
            SoftInputUtil.hideInput(this)
            // The two pickers run in sequence, because the end picker opens only from the start
            // picker's callback. The label changes only once the end time is chosen, but
            // mSelectStartTime is already updated by then.
            PickViewUtil().showTimePickView(
                "开始时间",
                this,
                mSelectStartTime,
                object : PickViewUtil.OnSelectTimeListener {
                    override fun onSelect(str: String?) {
                        mSelectStartTime = str

                        //开始时间选择完成 选择结束时间
                        PickViewUtil().showTimePickView(
                            "结束时间",
                            this@ApplyForSolidBusinessActivity,
                            mSelectEndTime,
                            object : PickViewUtil.OnSelectTimeListener {
                                override fun onSelect(str: String?) {
                                    mSelectEndTime = str
                                    findViewById<TextView>(R.id.tv_time_slot).text =
                                        "$mSelectStartTime-$mSelectEndTime"
                                }
                            })
                    }
                })
        }
        //门脸照
        findViewById<ImageView>(R.id.iv_face).setOnClickListener {
            // A single face photo is picked, and its result arrives as
            // Constants.REQ_CODE_SHOP_FACE.
            RouteUtil.startSelectPicture(
                this,
                1,
                Constants.REQ_CODE_SHOP_FACE
            )
        }
        //logo
        findViewById<ImageView>(R.id.iv_logo).setOnClickListener {
            // A single logo is picked, and its result arrives as Constants.REQ_CODE_SHOP_LOGO.
            RouteUtil.startSelectPicture(
                this,
                1,
                Constants.REQ_CODE_SHOP_LOGO
            )
        }

        //门店照片数据
        mShopPicAdapter = GridImageAdapter(
            this, MAX_SHOP_PIC,
            onAddPicClickListener
        )
        // Three-column vertical grid.
        findViewById<RecyclerView>(R.id.recycler_shop).layoutManager =
            GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_shop).adapter = mShopPicAdapter
        // Photos from the stored record are deleted on the server first, while locally added ones
        // are dropped at once. When the record has no photos, every delete is local.
        mShopPicAdapter?.setOnDeleteClickListener(object :
            GridImageAdapter.OnDeleteClickListener {
            override fun onDeleteClick(position: Int) {
                //如果是新加的直接删除  老的需要去请求
                if (mStoreBean?.storeArr.isNullOrEmpty()) {
                    removeList(position)
                } else {
                    // Membership is tested with contains on the record's list, so a grid entry
                    // counts as stored when that list holds an equal bean.
                    if (mStoreBean?.storeArr!!.contains(mShopPathList[position])) {
                        deletePic(mShopPathList[position].id, position);
                    } else {
                        removeList(position);
                    }
                }
            }
        })

        //加载框
        mLoadingPopup = LoadingDialog(this)

        //编辑或保存
        findViewById<MaterialButton>(R.id.btn_save).setOnClickListener {
            val btnSave = findViewById<MaterialButton>(R.id.btn_save)
            // A press in read-only mode only unlocks the inputs, and submitting needs a second
            // press. The label stays 保存 after a failed validation or request, so the user can
            // press again.
            if (btnSave.text.toString() == "编辑") {
                setEnable(true)
                findViewById<MaterialButton>(R.id.btn_save).text = "保存"
            } else if (btnSave.text.toString() == "保存") {
                onSubmit()
            }
        }

        //设置输入不可用
        setEnable(false)

        //请求 已经是实体商家门店信息
        getAutherData()
    }

    /**
     * Picks are capped at the room left in the grid. With 5 photos already shown and MAX_SHOP_PIC
     * at 20, up to 15 more can be chosen.
     */
    private val onAddPicClickListener: GridImageAdapter.onAddPicClickListener =
        object : GridImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                RouteUtil.startSelectPicture(
                    this@ApplyForSolidBusinessActivity,
                    MAX_SHOP_PIC - mShopPathList.size,
                    Constants.REQ_CODE_SHOP_ENVIRONMENT
                )
            }
        }

    /**
     * Any result other than RESULT_OK is ignored, so a cancelled pick leaves the earlier choice in
     * place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // REQ_CODE_CHOOSE_STORE_CLASSIFY is the store-type result and
                // REQ_CODE_CHOOSE_OPEN_HOUR is the opening-hours result. REQ_CODE_SHOP_FACE,
                // REQ_CODE_SHOP_ENVIRONMENT and REQ_CODE_SHOP_LOGO are the image pickers started
                // from this screen.
                Constants.REQ_CODE_CHOOSE_STORE_CLASSIFY -> {
                    // Replaces the type rebuilt by bindData with the picked one, whose classifyId
                    // is sent as storeClassifyId.
                    mSelectStoreType = data?.getSerializableExtra("extra_store_type") as StoreTypeBean
                    findViewById<TextView>(R.id.tv_type).text = mSelectStoreType?.title
                }
                Constants.REQ_CODE_CHOOSE_OPEN_HOUR -> {
                    findViewById<TextView>(R.id.tv_time).text =
                        data?.getStringExtra("extra_opening_day")
                }
                Constants.REQ_CODE_SHOP_FACE -> {
                    //门脸照

                    mShopFaceList = Matisse.obtainPathResult(data)
                    // Only the first path is previewed. The whole list is what onSubmit later
                    // compresses and uploads.
                    mShopFaceList?.let {
                        loadLocalImg(
                            this,
                            findViewById<ImageView>(R.id.iv_face),
                            it[0]
                        )
                    }
                }
                Constants.REQ_CODE_SHOP_ENVIRONMENT -> {
                    //门店照
                    val selectList: List<String> = Matisse.obtainPathResult(data)
                    // New paths are appended after the existing entries, never replacing them.
                    // They carry no id, so submitShop will upload them.
                    for (string in selectList) {
                        mShopPathList.add(ImageBean(string))
                    }
                    mShopPicAdapter?.setList(mShopPathList)
                    mShopPicAdapter?.notifyDataSetChanged()
                }
                Constants.REQ_CODE_SHOP_LOGO -> {
                    //logo
                    mLogoPathList = Matisse.obtainPathResult(data)
                    mLogoPathList?.let {
                        loadLocalImg(
                            this,
                            findViewById<ImageView>(R.id.iv_logo),
                            it[0]
                        )
                    }
                }
            }
        }
    }

    /**
     * 表单验证
     */
    private fun onSubmit() {

        // Inputs are read and trimmed only here, so whitespace-only entries become empty and fail
        // the checks below.
        mShopName = findViewById<EditText>(R.id.et_shop_name).text.toString().trim()
        mName = findViewById<EditText>(R.id.et_name).text.toString().trim()
        mPhone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        mDetailAddress = findViewById<EditText>(R.id.et_detail_address).text.toString().trim()
        mPerCapita = findViewById<EditText>(R.id.et_per_capita).text.toString().trim()

        //参观时间
        mTimeQuantum = findViewById<TextView>(R.id.tv_time_slot).text.toString().trim()
        mSelectTime = findViewById<TextView>(R.id.tv_time).text.toString().trim()

        // The checks run in form order and stop at the first failure with a toast. Nothing is sent
        // until all of them pass.
        if (mShopName.isNullOrEmpty()) {
            showCenterToast("请输入门店名称")
            return
        }
        if (mSelectStoreType == null) {
            showCenterToast("请选择门店品类")
            return
        }
        if (mName.isNullOrEmpty()) {
            showCenterToast("请输入联系人姓名")
            return
        }
        if (mPhone.isNullOrEmpty()) {
            showCenterToast("请输入门店电话")
            return
        }
        if (mProvince.isNullOrEmpty() || mCity.isNullOrEmpty() || mDistrict.isNullOrEmpty()) {
            showCenterToast("请选择所在地区")
            return
        }
        if (mDetailAddress.isNullOrEmpty()) {
            showCenterToast("请输入详细地址")
            return
        }
        if (mSelectTime.isNullOrEmpty()) {
            showCenterToast("请选择营业时间")
            return
        }
        if (mTimeQuantum.isNullOrEmpty()) {
            showCenterToast("请选择营业时间段")
            return
        }
        if (mPerCapita.isNullOrEmpty()) {
            showCenterToast("请输入人均消费")
            return
        }

        //没有门脸图
        if (mStoreBean?.storeImageImg == null) {
            if (mShopFaceList.isNullOrEmpty()) {
                showCenterToast("请上传门脸图")
                return
            }
        }
        // Stored photos count too, so a record with photos passes without new picks. Deleting all
        // of them blocks the submit.
        if (mShopPathList.isEmpty()) {
            showCenterToast("请上传店铺照片")
            return
        }
        //没有logo
        if (mStoreBean?.logo == null) {
            if (mLogoPathList.isNullOrEmpty()) {
                showCenterToast("请上传门店Logo")
                return
            }
        }

        // The dialog stays up across the whole chain. Each step's error handler, or the final
        // success, dismisses it.
        mLoadingPopup?.show()

        //先上传门脸图
        RouterUtil.CompressPicList(this, mShopFaceList) { files ->
            upLoadPic(files, TYPE_FACE)
        }

    }

    /**
     * 提交申请
     */
    fun submitApply() {
        // Runs only after all three upload steps. On success it chains to submitPicData, so the
        // image URLs go out in a second request keyed by the same offlineStoreId.
        RetrofitClient.getInstance()
            .invokePost(
                this, "api/offlineStore/offlineStoreAuth",
                mutableMapOf(
                    "address" to mDetailAddress,
                    //营业时间
                    "businessHours" to mSelectTime,
                    "city" to mCity,
                    "district" to mDistrict,
                    "linkName" to mName,
                    "money" to mPerCapita,
                    "offlineStoreId" to mStoreBean?.offlineStoreId,
                    "province" to mProvince,

                    "storeClassifyId" to mSelectStoreType?.classifyId,
                    "storeMobile" to mPhone,
                    "storeName" to mShopName,
                    "timeQuantum" to mTimeQuantum,
                    "offlineStoreId" to mStoreBean?.offlineStoreId,
                )
            )
            .subscribe(object :
                CommonSubscriber<BaseResponse<ApplySolidBusinessBean>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<ApplySolidBusinessBean>) {
                    submitPicData()
                }

                // On failure the dialog closes and no image request is made. The next press of 保存
                // reruns the whole chain from the face photo.
                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                    mLoadingPopup?.dismiss()
                }
            })
    }

    /**
     * 提交图片
     */
    private fun submitPicData() {
        // This is the last request of the chain. It sends step as the fixed value 3 together with
        // the three URL fields, and its success closes the screen.
        RetrofitClient.getInstance()
            .invokePost(
                this, "api/offlineStore/offlineStoreAuthImage",
                mutableMapOf(
                    "storeImageImg" to mShopFaceUrl,
                    "storeUrlArr" to mShopUrl,
                    "logo" to mLogoUrl,
                    "offlineStoreId" to mStoreBean?.offlineStoreId,
                    "step" to 3,
                )
            )
            .subscribe(object :
                CommonSubscriber<BaseResponse<ApplySolidBusinessBean>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<ApplySolidBusinessBean>) {
                    showCenterToast("申请已提交")
                    mLoadingPopup?.dismiss()
                    finish()
                }

                override fun onError(msg: String?, code: String?) {
                    mLoadingPopup?.dismiss()
                    showCenterToast(msg)
                }
            })
    }

    /**
     * 上传图片
     * @param type 1：上传门脸照；2：上传门店图；3：上传Logo
     */
    fun upLoadPic(files: List<String>?, type: Int) {
        // An empty or null list skips the upload and calls the next step directly: face goes to
        // submitShop, shop goes to compressing the logo, and logo goes to submitApply. The URL
        // field for that type keeps its previous value.
        if (files.isNullOrEmpty()) {
            when (type) {
                TYPE_FACE -> {
                    submitShop()
                    return
                }
                TYPE_SHOP -> {
                    RouterUtil.CompressPicList(this, mLogoPathList) { files ->
                        upLoadPic(files, TYPE_LOGO)
                    }
                    return
                }
                TYPE_LOGO -> {
                    submitApply()
                    return
                }
            }
        }

        // All files of one type go in a single request, and t.data.ok is stored as that type's URL
        // value as returned. The next step is started from here, in the same order as the skip
        // path above.
        RetrofitClient.getInstance().uploadPic(this, "api/shop/upLoadMoreImg", files)
            .subscribe(object :
                CommonSubscriber<BaseResponse<ImageResultBean>>(this, false, false) {
                override fun onSuccess(t: BaseResponse<ImageResultBean>?) {
                    val pics = t?.data?.ok
                    when (type) {
                        TYPE_FACE -> {
                            mShopFaceUrl = pics
                            submitShop()
                        }
                        TYPE_SHOP -> {
                            mShopUrl = pics
                            RouterUtil.CompressPicList(
                                this@ApplyForSolidBusinessActivity,
                                mLogoPathList
                            ) { files ->
                                upLoadPic(files, TYPE_LOGO)
                            }
                        }
                        TYPE_LOGO -> {
                            mLogoUrl = pics
                            submitApply()
                        }
                    }

                    // The compressed copies are deleted after the next step has started. files is
                    // non-null here because null or empty lists for the three types returned
                    // above.
                    for (string in files!!) {
                        FileUtils.delete(string)
                    }
                }

                // A failed upload ends the chain here with the dialog closed, and the later steps
                // do not run.
                override fun onError(msg: String?, code: String?) {
                    mLoadingPopup?.dismiss()
                    showCenterToast(msg)
                }
            })
    }


    /**
     * 图片压缩上传-门店照片
     */
    fun submitShop() {
        val mPicList = ArrayList<String>()
        //去掉已上传过(有id)的图片
        for (bean in mShopPathList) {
            // Entries with an id came from the stored record and are already on the server, so
            // only id-less, newly picked paths are compressed. When every photo is a stored one,
            // upLoadPic moves straight on to the logo once the compressed list arrives empty.
            if (bean.id.isNullOrEmpty()) {
                mPicList.add(bean.image)
            }
        }
        RouterUtil.CompressPicList(this, mPicList) { files ->
            upLoadPic(files, TYPE_SHOP)
        }
    }

    /**
     * 删除图片
     * @param id 图片id
     * @param position 下标
     */
    private fun deletePic(id: String?, position: Int) {
        // Server delete for a stored photo. The grid changes only after the server accepts the
        // delete, and a failure leaves the entry in place.
        RetrofitClient.getInstance()
            .invokePost(
                this,
                "api/offlineStore/deleteOfflineStoreAuthImage",
                mutableMapOf("imageId" to id),
            )
            .subscribe(object :
                CommonSubscriber<BaseResponse<Any>>(this, true, false) {
                // On success the entry is found again by its id and removed locally.
                override fun onSuccess(t: BaseResponse<Any>) {
                    // Finding the index again means a removal that shifted positions in the
                    // meantime does not remove the wrong entry. A miss gives -1, which removeList
                    // ignores.
                    removeList(mShopPathList.indexOfFirst { it.id == id })
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }
            })
    }

    /**
     * 删除
     * @param position 下标
     */
    private fun removeList(position: Int) {
        // Guards against the -1 from indexOfFirst and against stale positions past the end. Both
        // are ignored without any change.
        if (position != -1 && mShopPathList.size > position) {
            mShopPathList.removeAt(position)
            mShopPicAdapter?.notifyItemRemoved(position)
            mShopPicAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 请求 商家门店详情-门店信息
     */
    private fun getAutherData() {
        // Called once, from initView. On success bindData fills the form and sets mStoreBean. A
        // failure only shows a toast and leaves the form empty with mStoreBean null.
        RetrofitClient.getInstance()
            .invokePost(
                this, "api/offlineStore/queryOfflineStoreAuth",
            )
            .subscribe(object :
                CommonSubscriber<BaseResponse<SolidStoreBean>>(this, true, false) {
                override fun onSuccess(t: BaseResponse<SolidStoreBean>?) {
                    t?.data?.let {
                        bindData(it)
                    }
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }
            })

    }

    /**
     * 设置数据
     */
    private fun bindData(data: SolidStoreBean) {
        // Set before the grid is filled, because both the delete listener and onSubmit check
        // against this record.
        mStoreBean = data

        findViewById<EditText>(R.id.et_shop_name).setText(data.storeName)
        // A type is rebuilt from the stored id and title, so the store-type check passes without a
        // fresh pick. A record without a classify id builds none, so the check still applies.
        mSelectStoreType = data.storeClassifyId?.let { StoreTypeBean(it, data.classifyTitle) }
        findViewById<TextView>(R.id.tv_type).text = mSelectStoreType?.title
        findViewById<EditText>(R.id.et_name).setText(data.linkName)
        findViewById<EditText>(R.id.et_phone).setText(data.storeMobile)
        mProvince = data.province
        mCity = data.city
        mDistrict = data.district
        findViewById<TextView>(R.id.tv_address).text =
            "${data.province} ${data.city} ${data.district}"
        findViewById<EditText>(R.id.et_detail_address).setText(data.address)
        findViewById<TextView>(R.id.tv_time).text = data.businessHours
        findViewById<TextView>(R.id.tv_time_slot).text = data.timeQuantum
        findViewById<EditText>(R.id.et_per_capita).setText(data.money)

        //门脸图
        mStoreBean?.storeImageImg?.image?.let {
            loadNormalImg(
                this, findViewById<ImageView>(R.id.iv_face), it,
            )
        }
        //logo
        mStoreBean?.logo?.image?.let {
            loadNormalImg(
                this, findViewById<ImageView>(R.id.iv_logo), it
            )
        }
        //门店照片
        mStoreBean?.storeArr?.let {
            // Stored photos go first in the grid and keep their ids, so submitShop skips them and
            // deleting them goes to the server.
            mShopPathList.addAll(it)
        }
        mShopPicAdapter?.setList(mShopPathList)
        mShopPicAdapter?.notifyDataSetChanged()
    }

    /**
     * Toggles every input and the grid's add cell together. It is called with false at start and
     * with true on the first button press only.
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
        findViewById<ImageView>(R.id.iv_face).isEnabled = isEnable
        findViewById<ImageView>(R.id.iv_logo).isEnabled = isEnable
        mShopPicAdapter?.setIsEnableAddItem(isEnable)
    }
}
