/*
 * Drives the form where a user applies to become a merchant, or views and edits an application
 * already saved. On start, a home_type extra of "0", "1" or "2" fetches the saved application, and
 * its check status decides whether the form is read-only or editable; any other value opens a
 * blank form. Image pickers and a location picker return through onActivityResult into path lists
 * and address fields. Submitting validates the fields, then runs compress-and-upload stages in a
 * fixed order (logo, shop photos, licence, ID front, ID back), each stage's callback starting the
 * next, and ends with a create or modify request. Whether mApplyBusinessBean is null is the shared
 * switch between the new-application path and the edit path.
 */
package com.v.shortvideo.ui.mine.business

import android.annotation.SuppressLint
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.FileUtils
import com.v.common.data.Constants
import com.v.common.data.UserProfileData
import com.v.common.data.bean.ImageResultBean
import com.v.common.data.event.UserState
import com.v.common.data.event.UserStateChangedEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.dialog.LoadingDialog
import com.v.common.util.LogUtils
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.loadLocalImg
import com.v.common.util.loadNormalImg
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.ApplyBusinessBean
import com.v.shortvideo.bean.ImageBean
import com.v.shortvideo.ui.adapter.GridImageAdapter
import com.v.shortvideo.utils.route.RouterUtil
import com.v.shortvideo.widget.CountDownButton
import com.zhihu.matisse.Matisse

import kotlinx.android.synthetic.main.activity_apply_for_business.*

import org.greenrobot.eventbus.EventBus

class ApplyForBusinessActivity : BaseActivity() {


    override val layoutId: Int = R.layout.activity_apply_for_business

    // 类型
    private val mStatus: String? by lazy {
        // Read lazily on its first access, which is in initView. It is null when the extra is
        // absent, and that leads to the blank-form path.
        intent?.getStringExtra("home_type")
    }

    /**
     * Set from the location picker result; mAddress is also filled from fetched data. apply and
     * update send all three values as address, lat and lng.
     */
    private var mAddress: String? = null
    private var mLat: String? = null
    private var mLng: String? = null

    /**
     * Null until getData returns a saved application. While it is null, onSubmit also requires the
     * verification code, the logo and both ID images, and a successful ID-back upload leads to
     * apply rather than update.
     */
    var mApplyBusinessBean: ApplyBusinessBean? = null

    //状态栏白底黑字
    override val darkMode: Boolean = true

    override fun initView() {

        StatusBarUtil.setStatusBarColor(this, R.color.color_white)

        tv_submit.setOnClickListener {
            onSubmit()
        }

        tv_send_code.setOnClickListener {
            sendCode()
        }

        // Letting the scroll view take focus before its children keeps an EditText from taking
        // focus when the page opens.
        scrollview.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        scrollview.isFocusable = true
        scrollview.isFocusableInTouchMode = true
        scrollview.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Moves focus from any field to the scroll view when the user touches it.
                // Returning false leaves the touch event to the scroll view, so scrolling still
                // works.
                v!!.requestFocusFromTouch()
                return false
            }
        })

        tv_send_code.setFinishListener(object : CountDownButton.OnCountDownFinishListener {
            override fun finish() {
                // getCode disables the button once a code is sent. The button becomes tappable
                // again only when its countdown ends.
                tv_send_code.isEnabled = true
            }
        })


        iv_logo.setOnClickListener {
            // Each single-image picker asks for one file. The request code tells onActivityResult
            // which image view and list the result belongs to.
            RouteUtil.startSelectPicture(this, 1, Constants.REQ_CODE_CHOOSE_LOGO)
        }

        iv_font.setOnClickListener {
            RouteUtil.startSelectPicture(this, 1, Constants.REQ_CODE_CHOOSE_FONT_OF_CARD)
        }

        iv_reverse_side.setOnClickListener {
            RouteUtil.startSelectPicture(this, 1, Constants.REQ_CODE_CHOOSE_REVERSE_SIDE_OF_CARD)
        }

        tv_address.setOnClickListener {
            RouterUtil.startSelectLocationActivity(this)
        }

        // The shop grid holds at most 9 images, in three columns. Its add tile opens the picker
        // through onAddPicClickListener. Item clicks do nothing.
        mShopPicAdapter = GridImageAdapter(this, 9, onAddPicClickListener)
        recycler_shop.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        recycler_shop.adapter = mShopPicAdapter
        mShopPicAdapter?.setOnItemClickListener { v, position ->
        }

        // The licence grid works the same way, with a limit of 3 images.
        mLicenseAdapter = GridImageAdapter(this, 3, onAddLicensePicClickListener)
        recycler_license.layoutManager =
            GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        recycler_license.adapter = mLicenseAdapter
        mLicenseAdapter?.setOnItemClickListener { v, position ->
        }

        // The dialog is shown when a submit passes validation. It is dismissed by an upload error
        // or by the final apply or update response.
        mLoadingPopup = LoadingDialog(this)

        LogUtils.e("当前申请状态：$mStatus")

        // "0", "1" and "2" mean an application exists, so its data is loaded. Any other value,
        // including a missing extra, leaves an editable blank form.
        if (mStatus == "0" || mStatus == "1" || mStatus == "2") {
            getData()
        } else {
            setEnable(true)
        }
    }


    private val onAddPicClickListener = GridImageAdapter.onAddPicClickListener {
        // Asks only for the free slots. For example, with 4 shop photos already in the list, the
        // picker allows 9 - 4 = 5 more.
        RouteUtil.startSelectPicture(this, 9 - mShopPathList.size, Constants.REQ_CODE_CHOOSE_SHOP)
    }
    private val onAddLicensePicClickListener = GridImageAdapter.onAddPicClickListener {
        // Same rule against the licence limit of 3. For example, with 1 licence image the picker
        // allows 2 more.
        RouteUtil.startSelectPicture(this, 3 - mLicensePathList.size, Constants.REQ_CODE_CHOOSE_LICENSE)
    }


    /**
     * Null until the user picks an image. These lists hold Matisse paths for the logo and the two
     * ID sides. The first path is previewed, and the whole list is compressed and uploaded on
     * submit.
     */
    private var mLogoPathList: List<String>? = null
    /**
     * Server images (which have an id) and local picks (a path with an empty id) share these
     * lists. Only the entries without an id are uploaded, and deleting a server image also calls
     * the server.
     */
    private var mLicensePathList: MutableList<ImageBean> = mutableListOf()
    private var mShopPathList: MutableList<ImageBean> = mutableListOf()
    private var mShopNewList: MutableList<String> = mutableListOf()
    private var mFontOfCardList: List<String>? = null
    private var mReverseSideOfCardList: List<String>? = null


    private var mShopPicAdapter: GridImageAdapter? = null
    private var mLicenseAdapter: GridImageAdapter? = null

    // 结果回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled, so a cancelled picker leaves every field as it was.
        if (resultCode == RESULT_OK) {
            // Request codes match the last argument passed to startSelectPicture:
            // REQ_CODE_CHOOSE_LOGO logo, REQ_CODE_CHOOSE_SHOP shop photos, REQ_CODE_CHOOSE_LICENSE
            // licence, REQ_CODE_CHOOSE_FONT_OF_CARD ID front, REQ_CODE_CHOOSE_REVERSE_SIDE_OF_CARD
            // ID back. REQ_CODE_CHOOSE_LOCATION carries the address and coordinates as extras.
            when (requestCode) {
                Constants.REQ_CODE_CHOOSE_LOGO -> {
                    mLogoPathList = Matisse.obtainPathResult(data)
                    loadLocalImg(iv_logo, Matisse.obtainPathResult(data)[0])
                }
                Constants.REQ_CODE_CHOOSE_SHOP -> {
                    // New picks are appended, so the list grows across picker sessions. The
                    // adapter is given this same list object.
                    Matisse.obtainPathResult(data).forEach {
                        mShopPathList.add(ImageBean(it))
                    }
                    mShopPicAdapter?.list = mShopPathList
                    mShopPicAdapter?.notifyDataSetChanged()
                }
                Constants.REQ_CODE_CHOOSE_LICENSE -> {
                    Matisse.obtainPathResult(data).forEach {
                        mLicensePathList.add(ImageBean(it))
                    }
                    mLicenseAdapter?.list = mLicensePathList
                    mLicenseAdapter?.notifyDataSetChanged()
                }
                Constants.REQ_CODE_CHOOSE_LOCATION -> {
                    // The location picker returns the address and coordinates as string extras.
                    // All of them stay null if the extras are missing.
                    mAddress = data?.extras?.getString("extra_address")
                    tv_address.text = data?.extras?.getString("extra_address")
                    mLat = data?.extras?.getString("extra_lat")
                    mLng = data?.extras?.getString("extra_lng")
                }
                Constants.REQ_CODE_CHOOSE_FONT_OF_CARD -> {
                    mFontOfCardList = Matisse.obtainPathResult(data)
                    loadLocalImg(iv_font, Matisse.obtainPathResult(data)[0])
                }
                Constants.REQ_CODE_CHOOSE_REVERSE_SIDE_OF_CARD -> {
                    mReverseSideOfCardList = Matisse.obtainPathResult(data)
                    loadLocalImg(iv_reverse_side, Matisse.obtainPathResult(data)[0])
                }
            }
        }
    }

    // 姓名
    var mName: String? = null

    // 手机号
    var mPhone: String? = null

    // 验证码
    var mCode: String? = null

    // 商铺名称
    var mShopName: String? = null

    var mDetailAddress: String? = null

    var mIntroduce: String? = null // 商铺介绍

    var mApplyStatus: String? = null // 申请状态


    /**
     * Reads every field, then checks them in screen order and stops at the first missing one with
     * a toast. Code, logo and both ID images are required only for a new application. Shop photos
     * and licence are always required, which an edit passes with the fetched server images. The
     * address check reads tv_address, which is filled either by the picker or by bindApplyData.
     */
    private fun onSubmit() {

        mName = et_name.text.toString()

        mPhone = et_phone.text.toString()

        mCode = et_code.text.toString()

        mShopName = et_shop_name.text.toString()

        mDetailAddress = et_detail_address.text.toString()

        mIntroduce = et_introduce.text.toString()


        if (mName.isNullOrEmpty()) {
            showCenterToast("请输入姓名")
            return
        }

        if (mPhone.isNullOrEmpty()) {
            showCenterToast("请输入手机号码")
            return
        }

        if (mApplyBusinessBean == null) {
            if (mCode.isNullOrEmpty()) {
                showCenterToast("请输入验证码")
                return
            }
        }

        if (mShopName.isNullOrEmpty()) {
            showCenterToast("请输入商铺名称")
            return
        }

        if (tv_address.text.toString().isEmpty()) {
            showCenterToast("请选择店铺地址")
            return
        }

        if (mApplyBusinessBean == null) {
            if (mLogoPathList.isNullOrEmpty()) {
                showCenterToast("请上传店铺的logo")
                return
            }
        }

        if (mShopPathList.isEmpty()) {
            showCenterToast("请上传店铺照片")
            return
        }

        if (mIntroduce.isNullOrEmpty()) {
            showCenterToast("请输入店铺介绍")
            return
        }

        if (mLicensePathList.isEmpty()) {
            showCenterToast("请上传企业营业执照")
            return
        }

        if (mApplyBusinessBean == null) {
            if (mFontOfCardList.isNullOrEmpty()) {
                showCenterToast("请上传身份证正面")
                return
            }
        }

        if (mApplyBusinessBean == null) {
            if (mReverseSideOfCardList.isNullOrEmpty()) {
                showCenterToast("请上传身份证反面")
                return
            }
        }

        // The dialog stays up across the whole upload chain, which starts with the logo. While
        // editing, the logo list is null unless the user picked a new logo. upLoadPic moves on to
        // the next stage whenever it receives a null or empty path list.
        mLoadingPopup?.show()

        RouterUtil.CompressPicList(this, mLogoPathList) {
            upLoadPic(it, TYPE_LOGO)
        }

    }

    private fun sendCode() {
        val phone = et_phone.text.toString()
        if (phone.isEmpty()) {
            showCenterToast("请输入手机号码")
            return
        }
        getCode(phone)
    }

    /**
     * Requests the code without a token. On success the countdown starts and the button stays
     * disabled until it finishes. On failure the server message is shown and the button stays
     * enabled.
     */
    private fun getCode(phone: String) {

        val params: MutableMap<String, Any> = mutableMapOf()

        params["mobile"] = phone

        RetrofitClient.getInstance().invokePostNoToken(
            this, "api/login/getAuthCode", params
        ).subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, true, false) {
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<Any>?) {
                tv_send_code.start()
                tv_send_code.isEnabled = false
            }
        })
    }


    /**
     * Deletes a server-held image by its id, then removes it from the list. The index is looked up
     * again by id when the response arrives, so the row that is removed is the one with that id.
     * If no row has that id, the lookup gives -1, which removeList ignores.
     */
    private fun deletePic(id: String?, position: Int, type: Int) {

        val params: MutableMap<String, Any?> = mutableMapOf()

        params["id"] = id

        RetrofitClient.getInstance().invokePost(
            this, "api/shop/deleteShopImage", params
        ).subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, true, false) {
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<Any>?) {
                removeList((if (type == TYPE_SHOP) mShopPathList else mLicensePathList).indexOfFirst { it.id == id }, type)
            }
        })
    }

    /**
     * Any type other than TYPE_SHOP acts on the licence list. A position of -1 or one past the end
     * is ignored. Both notifications are sent: first the item removal, then a full rebind of the
     * grid.
     */
    private fun removeList(position: Int, type: Int) {
        if (type == TYPE_SHOP) {
            if (position != -1 && mShopPathList.size > position) {
                mShopPathList.removeAt(position)
                mShopPicAdapter?.notifyItemRemoved(position)
                mShopPicAdapter?.notifyDataSetChanged()
            }
        } else {
            if (position != -1 && mLicensePathList.size > position) {
                mLicensePathList.removeAt(position)
                mLicenseAdapter?.notifyItemRemoved(position)
                mLicenseAdapter?.notifyDataSetChanged()
            }
        }
    }


    private var mLoadingPopup: LoadingDialog? = null;

    /**
     * Each stage stores the ok value of its upload response here. A stage with nothing new to
     * upload leaves its field null, and apply or update sends that null as it is.
     */
    private var mLogoUrl: String? = null // Logo
    private var mShopUrl: String? = null // 店铺照片
    private var mLicenseUrl: String? = null // 营业执照
    private var mFontOfCardUrl: String? = null // 身份证正面
    private var mReverseSideOfCardUrl: String? = null // 身份证反面

    /**
     * Stage ids for the upload chain. removeList and deletePic also use them to choose between the
     * shop list and the licence list.
     */
    private val TYPE_LOGO = 1
    private val TYPE_SHOP = 2
    private val TYPE_LICENSE = 3
    private val TYPE_FONT_CARD = 4
    private val TYPE_REVERSE_SIDE_OF_CARD = 5


    /**
     * Runs one stage of the chain. A null or empty path list skips straight to the next stage, so
     * while editing only re-picked images are uploaded. Example: with only a new ID front picked,
     * the logo, shop and licence stages are skipped and the ID front is uploaded. The ID back
     * stage is then skipped, and update() is called.
     */
    private fun upLoadPic(filePath: List<String>?, type: Int) {

        if (filePath.isNullOrEmpty()) {

            if (type == TYPE_LOGO) {
                submitShop()
                return
            }

            if (type == TYPE_SHOP) {
                submitLisence()
                return
            }

            if (type == TYPE_LICENSE) {
                RouterUtil.CompressPicList(this, mFontOfCardList) {
                    upLoadPic(it, TYPE_FONT_CARD)
                }
                return
            }


            if (type == TYPE_FONT_CARD) {
                RouterUtil.CompressPicList(this, mReverseSideOfCardList) {
                    upLoadPic(it, TYPE_REVERSE_SIDE_OF_CARD)
                }
                return
            }


            // When there is no ID back image to upload, the chain ends in update().
            if (type == TYPE_REVERSE_SIDE_OF_CARD) {
                update()
                return
            }

        }

        // One request carries all paths of the stage. The stage keeps the single ok string from
        // the response as its URL.
        RetrofitClient.getInstance().uploadPic(
            this, "api/shop/upLoadMoreImg", filePath
        ).subscribe(object : CommonSubscriber<BaseResponse<ImageResultBean>>(this, false, false) {
            // A failure stops the chain here, so later stages never run. A new submit restarts the
            // chain from the logo.
            override fun onError(msg: String, code: String) {
                mLoadingPopup?.dismiss()
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<ImageResultBean>?) {

                val url = t?.data?.ok

                if (type == TYPE_LOGO) {
                    mLogoUrl = url
                    submitShop()
                } else if (type == TYPE_SHOP) {
                    mShopUrl = url
                    submitLisence()
                } else if (type == TYPE_LICENSE) {
                    mLicenseUrl = url
                    // this@ApplyForBusinessActivity is needed because this code runs inside the
                    // anonymous subscriber.
                    RouterUtil.CompressPicList(this@ApplyForBusinessActivity, mFontOfCardList) {
                        upLoadPic(it, TYPE_FONT_CARD)
                    }
                } else if (type == TYPE_FONT_CARD) {
                    mFontOfCardUrl = url
                    RouterUtil.CompressPicList(
                        this@ApplyForBusinessActivity,
                        mReverseSideOfCardList
                    ) {
                        upLoadPic(it, TYPE_REVERSE_SIDE_OF_CARD)
                    }
                } else if (type == TYPE_REVERSE_SIDE_OF_CARD) {
                    mReverseSideOfCardUrl = url

                    // Only here does the chain choose between creating an application (apply) and
                    // modifying one (update).
                    if (mApplyBusinessBean == null) {
                        apply()
                    } else {
                        update()
                    }
                }

                // The uploaded file paths are deleted only after their stage succeeds. On error
                // they are left in place.
                filePath?.forEach {
                    FileUtils.delete(it)
                }

            }
        })
    }

    /**
     * Collects only the shop images without a server id, that is, the new local picks. For
     * example, 3 fetched images plus 2 new picks give a list of 2 paths. With no new picks, the
     * empty list makes upLoadPic skip to the licence stage.
     */
    private fun submitShop() {
        var list = mutableListOf<String>()
        mShopPathList.forEach {
            if (it.id.isNullOrEmpty()) {
                list.add(it.image)
            }
        }

        RouterUtil.CompressPicList(this@ApplyForBusinessActivity, list) {
            upLoadPic(it, TYPE_SHOP)
        }
    }

    /**
     * Same selection for the licence images. An empty result skips to the ID-front stage.
     */
    private fun submitLisence() {
        var list = mutableListOf<String>()
        mLicensePathList.forEach {
            if (it.id.isNullOrEmpty()) {
                list.add(it.image)
            }
        }

        RouterUtil.CompressPicList(this@ApplyForBusinessActivity, list) {
            upLoadPic(it, TYPE_LICENSE)
        }
    }


    /**
     * Sends the modify request for an existing shop, keyed by shopId. Mobile and auth code are not
     * sent. A stage that uploaded nothing sends its URL field as null.
     */
    private fun update() {

        val params: MutableMap<String, Any?> = mutableMapOf()

        params["userName"] = mName
        params["name"] = mShopName
        params["address"] = mAddress
        params["detailAddress"] = mDetailAddress
        params["shopIntroduce"] = mIntroduce
        params["banner"] = mLogoUrl
        params["businessLicenseImgAddress"] = mLicenseUrl
        params["shopImgAddress"] = mShopUrl
        params["icardFrontImg"] = mFontOfCardUrl
        params["icardrearimg"] = mReverseSideOfCardUrl
        params["lat"] = mLat
        params["lng"] = mLng
        params["shopId"] = mApplyBusinessBean?.shopId

        RetrofitClient.getInstance().invokePost(
            this, "api/shop/modifyShopInfo", params
        ).subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, true, false) {
            override fun onError(msg: String, code: String) {
                mLoadingPopup?.dismiss()
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<Any>?) {
                mLoadingPopup?.dismiss()
                showCenterToast("申请已提交")
                // 更新本地用户的商铺状态
                val userInfo = UserProfileData.getUserInfo()
                if (userInfo != null) {
                    userInfo.isShop = "0"
                }
                if (userInfo != null) {
                    UserProfileData.setUserInfo(userInfo)
                }
                // 发送用户信息变化事件
                EventBus.getDefault().post(
                    UserStateChangedEvent(
                        UserState.ProfileChanged,
                    )
                )
                finish()
            }
        })
    }


    /**
     * Creates a new application, including the mobile number and auth code. Unlike update, it does
     * not change the stored profile or post an event.
     */
    private fun apply() {

        val params: MutableMap<String, Any?> = mutableMapOf()

        params["userName"] = mName
        params["mobile"] = mPhone
        params["authCode"] = mCode
        params["name"] = mShopName
        params["address"] = mAddress
        params["detailAddress"] = mDetailAddress
        params["shopIntroduce"] = mIntroduce
        params["banner"] = mLogoUrl
        params["businessLicenseImgAddress"] = mLicenseUrl
        params["shopImgAddress"] = mShopUrl
        params["icardFrontImg"] = mFontOfCardUrl
        params["icardrearimg"] = mReverseSideOfCardUrl
        params["lat"] = mLat
        params["lng"] = mLng

        RetrofitClient.getInstance().invokePost(
            this, "api/shop/userShopAuth", params
        ).subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, true, false) {
            override fun onError(msg: String, code: String) {
                mLoadingPopup?.dismiss()
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<Any>?) {
                mLoadingPopup?.dismiss()
                showCenterToast("申请已提交")
                finish()
            }
        })
    }

    /**
     * Fetches the current user's saved application. An error or empty data falls back to an
     * editable blank form, which stays on the new-application path because mApplyBusinessBean
     * remains null.
     */
    private fun getData() {

        RetrofitClient.getInstance().invokePost(
            this, "api/shop/myShopDetail"
        ).subscribe(object : CommonSubscriber<BaseResponse<ApplyBusinessBean>>(this, true, false) {
            override fun onError(msg: String, code: String) {
                setEnable(true)
            }

            override fun onSuccess(t: BaseResponse<ApplyBusinessBean>?) {
                t?.data?.let { bean ->
                    bindApplyData(bean)
                }
                if (t?.data == null) {
                    setEnable(true)
                }
            }
        })
    }

    /**
     * Stores the bean first, so onSubmit and upLoadPic switch to the edit path. Then checkStatus
     * sets the banner and whether the form is editable. "0" (under review) and "1" (approved) lock
     * the form. "2" (rejected) shows the reason, reopens the form with the phone locked and the
     * code row hidden, and installs delete handlers. Any other status hides the banner.
     */
    private fun bindApplyData(bean: ApplyBusinessBean) {
        mApplyBusinessBean = bean
        when (bean.checkStatus) {
            "0" -> {
                tv_status.visibility = View.VISIBLE;
                tv_status.text = "资料审核中，平台会在1-3个工作日进行审核"
                tv_status.setTextColor(resources.getColor(R.color.color_text_yellow))
                tv_status.setBackgroundColor(resources.getColor(R.color.color_bg_yellow))
                setEnable(false)
            }
            "1" -> {
                tv_status.text = "审核通过"
                tv_status.visibility = View.VISIBLE
                tv_status.setTextColor(resources.getColor(R.color.color_text_green))
                tv_status.setBackgroundColor(resources.getColor(R.color.color_bg_green))
                setEnable(false)

            }
            "2" -> {
                tv_status.visibility = View.VISIBLE
                tv_status.text = "审核不通过，原因：${bean.reason}"
                tv_status.setTextColor(resources.getColor(R.color.color_text_orange))
                tv_status.setBackgroundColor(resources.getColor(R.color.color_bg_orange))
                setEnable(true)
                et_phone.isEnabled = false
                lay_code.visibility = View.GONE

                // An image found in the fetched shopImgMaps is deleted on the server before it
                // leaves the list, while a local pick is only removed from the list. The check
                // uses contains, so it depends on how ImageBean defines equality.
                mShopPicAdapter?.setOnDeleteClickListener {
                    LogUtils.e("下标：$it 类型 TYPE_SHOP")
                    if (bean.shopImgMaps.isNullOrEmpty()) {
                        removeList(it, TYPE_SHOP)
                    } else {
                        if (bean.shopImgMaps!!.contains(mShopPathList[it])) {
                            deletePic(mShopPathList[it].id, it, TYPE_SHOP)
                        } else {
                            removeList(it, TYPE_SHOP)
                        }
                    }
                }

                // Same rule for licence images, checked against the fetched businessLicenseImg
                // list.
                mLicenseAdapter?.setOnDeleteClickListener {
                    LogUtils.e("下标：$it 类型 TYPE_LICENSE")
                    if (bean.businessLicenseImg.isNullOrEmpty()) {
                        removeList(it, TYPE_LICENSE)
                    } else {
                        if (bean.businessLicenseImg!!.contains(mLicensePathList[it])) {
                            deletePic(mLicensePathList[it].id, it, TYPE_LICENSE)
                        } else {
                            removeList(it, TYPE_LICENSE)
                        }
                    }
                }

            }
            else -> {
                tv_status.visibility = View.GONE
            }
        }

        mApplyStatus = bean.checkStatus

        et_name.setText(bean.userName)
        et_phone.setText(bean.mobile)
        et_shop_name.setText(bean.name)
        // Only the address text is restored here. mLat and mLng keep their current values, which
        // are null unless the location picker was used.
        mAddress = bean.address
        tv_address.setText(bean.address)
        et_detail_address.setText(bean.detailAddress)
        et_introduce.setText(bean.shopIntroduce)
        loadNormalImg(iv_logo, bean.logo)
        loadNormalImg(iv_font, bean.icardFrontImg)
        loadNormalImg(iv_reverse_side, bean.icardRearImg)
        // Server images are appended to the same lists the pickers add to. Each adapter is given
        // its list object, so later additions and removals appear after a notify call.
        bean.shopImgMaps?.let { mShopPathList.addAll(it) }
        mShopPicAdapter?.list = mShopPathList
        mShopPicAdapter?.notifyDataSetChanged()
        bean.businessLicenseImg?.let { mLicensePathList.addAll(it) }
        mLicenseAdapter?.list = mLicensePathList
        mLicenseAdapter?.notifyDataSetChanged()

    }

    /**
     * Switches the form between editable and read-only. When isEnable is true, the fields and
     * image views are enabled, the code row and submit button are shown, and each grid shows its
     * add tile. When it is false, all of these are disabled or hidden.
     */
    private fun setEnable(isEnable: Boolean) {

        et_name.isEnabled = isEnable
        et_phone.isEnabled = isEnable
        et_shop_name.isEnabled = isEnable
        tv_address.isEnabled = isEnable
        et_detail_address.isEnabled = isEnable
        et_introduce.isEnabled = isEnable
        iv_logo.isEnabled = isEnable
        iv_font.isEnabled = isEnable
        iv_reverse_side.isEnabled = isEnable
        lay_code.visibility = if (isEnable) {
            View.VISIBLE
        } else {
            View.GONE
        }

        tv_submit.visibility = if (isEnable) {
            View.VISIBLE
        } else {
            View.GONE
        }

        mShopPicAdapter?.setIsEnableAddItem(isEnable)
        mLicenseAdapter?.setIsEnableAddItem(isEnable)
    }


}
