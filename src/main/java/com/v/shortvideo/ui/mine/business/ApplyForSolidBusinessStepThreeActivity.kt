/*
 * Third step of an offline-store application, where the user provides business-licence images and
 * a legal-person photo. On start it fetches the store's saved authorisation record and shows its
 * images, and a check status of "0" locks the form. New pictures come back from Matisse into
 * mLicenseList and mLegalPathList. Submitting runs a fixed callback chain: onSubmit,
 * submitLicense, upLoadPic for licences, upLoadPic for the legal photo, then submitData. Each
 * stage writes its returned URL into mLicenseUrl or mLegalUrl before the next stage starts.
 */
package com.v.shortvideo.ui.mine.business

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.v.common.data.bean.ImageResultBean
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.dialog.LoadingDialog
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.loadLocalImg
import com.v.common.util.loadNormalImg
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.ApplySolidBusinessBean
import com.v.shortvideo.bean.ImageBean
import com.v.shortvideo.bean.SolidStoreBean
import com.v.shortvideo.ui.adapter.GridImageAdapter
import com.v.shortvideo.utils.route.RouterUtil
import com.zhihu.matisse.Matisse
import kotlinx.android.synthetic.main.activity_apply_for_solid_business3.*

class ApplyForSolidBusinessStepThreeActivity : BaseActivity() {
    // Read lazily on first use, which happens only in submitData, where it is sent as
    // offlineStoreId.
    private val mStoreId by lazy { intent.getStringExtra("storeId") }

    override val layoutId = R.layout.activity_apply_for_solid_business3
    override val darkMode = true

    private var mLicensePicAdapter: GridImageAdapter? = null
    // Holds server images, which carry an id, together with local picks, which have no id. The
    // adapter is given this same list through setList, so changes here show after a notify call.
    private var mLicenseList:MutableList<ImageBean> = mutableListOf()
    // Replaced as a whole by each legal-photo pick. An empty list means no new legal photo was
    // chosen.
    var mLegalPathList:MutableList<String> = mutableListOf()
    private var mStoreBean:SolidStoreBean? = null

    // Caps both the adapter and the picker count. For example, with one licence already listed,
    // the picker is asked for 3 - 1 = 2 images.
    private val MAX_LICENSE_PIC = 3

    val TYPE_LICENSE = 1
    val TYPE_LEGAL = 2

    private val REQ_CODE_LICENSE = 1
    private val REQ_CODE_LEGAL = 2

    var mLoadingPopup: LoadingDialog? = null
    // Both values are set from data.ok in the upload responses and sent unchanged by submitData.
    // Each stays null if its stage had no files to upload.
    var mLicenseUrl:String? = null
    var mLegalUrl:String? = null


    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)

        iv_legal.setOnClickListener {
            RouteUtil.startSelectPicture(this,1,REQ_CODE_LEGAL)
        }

        tv_submit.setOnClickListener {
            onSubmit()
        }

        mLicensePicAdapter = GridImageAdapter(this, MAX_LICENSE_PIC, onAddPicClickListener)
        recycler_license.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        recycler_license.adapter = mLicensePicAdapter
        mLicensePicAdapter?.setOnDeleteClickListener(object : GridImageAdapter.OnDeleteClickListener{
            override fun onDeleteClick(position: Int) {
                // An image that appears in the server's businessLicenseArr is deleted on the
                // server first and removed locally only on success. Any other image is removed
                // locally at once. The contains check relies on how ImageBean defines equality.
                if (mStoreBean?.businessLicenseArr.isNullOrEmpty())
                    removeList(position)
                else{
                    if(mStoreBean!!.businessLicenseArr!!.contains(mLicenseList[position])){
                        deletePic(mLicenseList[position]?.id,position)
                    }else{
                        removeList(position)
                    }
                }

            }

        })

        mLoadingPopup = LoadingDialog(this)

        getAutherData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick leaves both lists untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_LICENSE) {
                val mSelected = Matisse.obtainPathResult(data)
                for (path in mSelected){
                    // Each new path is wrapped without an id, which is how submitLicense later
                    // tells local files from server images.
                    mLicenseList.add(ImageBean(path))
                }
                mLicensePicAdapter?.setList(mLicenseList)
                mLicensePicAdapter?.notifyDataSetChanged()
            }else if(requestCode == REQ_CODE_LEGAL){
                // The picker was asked for one image, so only the first path is shown.
                mLegalPathList = Matisse.obtainPathResult(data)
                mLegalPathList.let {
                    loadLocalImg(this@ApplyForSolidBusinessStepThreeActivity,iv_legal,it[0])
                }
            }
        }
    }

    private val onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            RouteUtil.startSelectPicture(this@ApplyForSolidBusinessStepThreeActivity,MAX_LICENSE_PIC-mLicenseList.size,REQ_CODE_LICENSE)
        }
    }

    private fun removeList(position:Int){
        // Ignores -1 and positions beyond the list size, so a stale adapter position cannot throw.
        if (position == -1) {
            return
        }
        if (mLicenseList.size > position) {
            mLicenseList.removeAt(position)
            mLicensePicAdapter?.notifyItemRemoved(position)
            mLicensePicAdapter?.notifyDataSetChanged()
        }
    }

    private fun onSubmit(){
        if (mLicenseList.isEmpty()){
            showCenterToast("请上传营业执照照片")
            return
        }else{
            // The legal photo is required only when the saved record has no identityCardImg.
            if (mStoreBean?.identityCardImg == null){
                if (mLegalPathList.isEmpty()){
                showCenterToast("请上传法人手持身份证照")
                    return
                }
            }
        }
        // The dialog closes only in the error callbacks of upLoadPic or submitData, or in
        // submitData's success callback.
        mLoadingPopup?.show()

        submitLicense()
    }

    private fun deletePic(imageId:String?,position: Int){
        RetrofitClient.getInstance().invokePost(this, "api/offlineStore/deleteOfflineStoreAuthImage",mutableMapOf("imageId" to imageId))
            .subscribe(object : com.v.common.net.CommonSubscriber<BaseResponse<Any>>(this, true, false) {
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<Any>) {
                    removeList(position)
                }

            })
    }


    // Recurses through the two stages. An empty list skips the network call: the licence stage
    // goes straight to the legal stage, and the legal stage goes straight to submitData. For
    // example, two server licences, one new pick and no new legal photo give one licence upload,
    // then submitData directly.
    fun upLoadPic(filePath: List<String>?,type:Int){

        if(filePath.isNullOrEmpty()){
            when(type){
                TYPE_LICENSE -> {RouterUtil.CompressPicList(this,mLegalPathList){ upLoadPic(it,TYPE_LEGAL)}; return}
                TYPE_LEGAL -> {submitData(); return}
            }
        }

        RetrofitClient.getInstance().uploadPic(this,"api/shop/upLoadMoreImg",filePath)
            .subscribe(object : CommonSubscriber<BaseResponse<ImageResultBean>>(this,false,false) {
                override fun onError(msg: String, code: String) {
                    mLoadingPopup?.dismiss()
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<ImageResultBean>) {
                        // On success, the licence stage starts the legal stage and the legal stage
                        // ends in submitData, so the steps never run in parallel.
                        when(type){
                        TYPE_LICENSE -> {
                            mLicenseUrl = t?.data?.ok

                            RouterUtil.CompressPicList(this@ApplyForSolidBusinessStepThreeActivity,mLegalPathList){ upLoadPic(it,TYPE_LEGAL)}
                        }
                        TYPE_LEGAL -> {
                            mLegalUrl = t?.data?.ok

                            submitData()
                        }
                    }

                    // Removes the files passed to this upload once the request has succeeded.
                    for (item in filePath){
                        FileUtils.delete(item)
                    }

                }

            })
    }

    private fun submitLicense(){
        val mLicenseUploadFilePath = mutableListOf<String>()
        for (mImageBean: ImageBean in mLicenseList) {
            // Only images without an id are uploaded. Server images are not sent again.
            if (mImageBean.id.isNullOrEmpty()){// 本地文件
                mLicenseUploadFilePath.add(mImageBean.image)
            }
        }

        mLicenseUploadFilePath.let { RouterUtil.CompressPicList(this,it){ upLoadPic(it,TYPE_LICENSE)} }
    }

    fun submitData(){
        // The request marks this as step 3 and sends the current URLs together with the store id.
        RetrofitClient.getInstance().invokePost(this, "api/offlineStore/offlineStoreAuthImage",
        mutableMapOf(
            "businessLicenseArr" to mLicenseUrl,
            "identityCardImg" to mLegalUrl,
            "offlineStoreId" to mStoreId,
            "step" to 3
        ))
            .subscribe(object : com.v.common.net.CommonSubscriber<BaseResponse<ApplySolidBusinessBean>>(this, false, false) {
                override fun onError(msg: String, code: String) {
                    mLoadingPopup?.dismiss()
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<ApplySolidBusinessBean>) {
                    showCenterToast("申请已提交")
                    mLoadingPopup?.dismiss()
                    // Closes the earlier steps, which are assumed to still be in the back stack,
                    // so the whole flow ends here.
                    ActivityUtils.finishActivity(ApplyForSolidBusinessStepOneActivity::class.java)
                    ActivityUtils.finishActivity(ApplyForSolidBusinessStepTwoActivity::class.java)
                    finish()
                }

            })
    }

    private fun getAutherData() {
        RetrofitClient.getInstance().invokePost(this, "api/offlineStore/queryOfflineStoreAuth")
            .subscribe(object : CommonSubscriber<BaseResponse<SolidStoreBean>>(this, true, false) {
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<SolidStoreBean>) {
                    t?.data?.let {
                        bindData(it)
                    }
                }

            })
    }

    private fun bindData(item:SolidStoreBean){
        mStoreBean = item

        // If checkStatus is null, setStatus is never called and the form keeps its default enabled
        // state.
        item.checkStatus?.let { setStatus(it) }

        item.identityCardImg?.let {
            it.image?.let {
                loadNormalImg(this,iv_legal,it)
            }
        }

        // Replaces any local picks with the server list. The notify call after the block runs even
        // when that list is empty, so a cleared list is redrawn.
        mLicenseList.clear()
        item.businessLicenseArr.let {
            if (!it.isNullOrEmpty()){
                mLicenseList.addAll(it)
                mLicensePicAdapter?.setList(mLicenseList);
            }
        }
        mLicensePicAdapter?.notifyDataSetChanged()

    }

    private fun setStatus(status:String){
        // Only the exact string "0" locks the form. Every other value enables it.
        if (status == "0"){
           setEnable(false)
        }else{
            setEnable(true)
        }
    }

    // When disabled, the legal photo cannot be tapped, the adapter hides its add cell and the
    // submit button is removed from the layout.
    private fun setEnable(isEnable:Boolean){
        iv_legal.isEnabled = isEnable
        mLicensePicAdapter?.setIsEnableAddItem(isEnable)
        tv_submit.visibility = if (isEnable) View.VISIBLE else View.GONE
    }
}
