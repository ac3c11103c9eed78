/*
 * Runs the second step of a physical-store application: it shows a storefront picture, a logo and
 * a grid of up to 20 shop photos, and on submit it uploads any newly picked images and posts their
 * URLs. getAutherData loads any existing application into mStoreBean and mShopPathList, and these
 * then decide what must be uploaded and which grid deletions call the server. Submitting runs a
 * fixed chain: storefront upload, then shop photos, then logo, then submitData, each stage
 * starting the next from its success callback. A single loading dialog stays open across the whole
 * chain and closes only on an error or after the final post.
 */
package com.v.shortvideo.ui.mine.business

import android.content.Intent

import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.FileUtils
import com.v.common.data.Constants
import com.v.common.data.bean.ImageResultBean
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.dialog.LoadingDialog
import com.v.common.util.loadLocalImg
import com.v.common.util.loadNormalImg
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.ApplySolidBusinessBean
import com.v.shortvideo.bean.ImageBean
import com.v.shortvideo.bean.SolidStoreBean
import com.v.shortvideo.ui.adapter.GridImageAdapter
import com.v.shortvideo.utils.route.RouterUtil
import com.zhihu.matisse.Matisse
import kotlinx.android.synthetic.main.activity_apply_for_solid_business2.*

/**
 * 申请实体商家流程(申请/修改)
 */
class ApplyForSolidBusinessStepTwoActivity : BaseActivity() {
    override val darkMode: Boolean = true
    // Holds the storefront picture paths from the picker. It is replaced on each pick, and only
    // the first entry is shown.
    private var mShopFaceList: MutableList<String>? = null
    // Holds both server photos loaded by bindData and paths picked locally. submitShop treats
    // entries whose id is null or empty as local files still to upload.
    private var mShopPathList:ArrayList<ImageBean> = arrayListOf<ImageBean>()
    var mLogoPathList: MutableList<String>? = null

    private var mShopPicAdapter: GridImageAdapter? = null
    // Caps both the grid and the number the picker may return. For example, with 5 photos present,
    // onAddPicClick asks for at most 15 more.
    private val MAX_SHOP_PIC = 20
    var mLoadingPopup: LoadingDialog? = null
    private var mStoreBean: SolidStoreBean? = null
    override val layoutId: Int get() {
        return R.layout.activity_apply_for_solid_business2
    }

    var mShopFaceUrl: String? = null
    var mShopUrl: String? = null
    var mLogoUrl: String? = null
    // Tags the stage of the upload chain, which tells upLoadPic what to store and which stage to
    // start next.
    val TYPE_FACE = 1
    val TYPE_SHOP = 2
    val TYPE_LOGO = 3
    override fun initView() {
        StatusBarUtil.setStatusBarColor(this,R.color.color_white)
        // The request codes REQ_CODE_SHOP_FACE, REQ_CODE_SHOP_ENVIRONMENT and REQ_CODE_SHOP_LOGO
        // must match the branches in onActivityResult.
        iv_face.setOnClickListener { RouteUtil.startSelectPicture(this, 1, Constants.REQ_CODE_SHOP_FACE) }
        iv_logo.setOnClickListener { RouteUtil.startSelectPicture(this, 1, Constants.REQ_CODE_SHOP_LOGO) }
        tv_submit.setOnClickListener {
            // Statuses "1", "2", "3", "4" and "-1" run the upload and submit chain. Any other
            // value goes straight to step three with the existing offlineStoreId. A null status,
            // which is what you get when no store data has been loaded, also runs the chain.
            when(mStoreBean?.checkStatus){
                null,
                "1",
                "2",
                "3",
                "4",
                "-1"
                -> onSubmit()

                else ->
                    RouterUtil.startApplyForSolidBusinessStepThreeActivity(this,mStoreBean?.offlineStoreId)
            }
            }

        mShopPicAdapter = GridImageAdapter(this,MAX_SHOP_PIC,onAddPicClickListener)
        // Shows the shop photos in three columns.
        recycler_shop.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        recycler_shop.adapter = mShopPicAdapter
        mShopPicAdapter?.setOnDeleteClickListener {
                position ->
            if (mStoreBean?.storeArr.isNullOrEmpty())
            { //storeArr没有数据直接移除
                removeList(position)
            } else{ //有数据判断该张图片是否已经提交服务器
                 // This needs the tapped ImageBean to match an entry in storeArr, so only
                 // server-side photos go through deletePic. Those photos leave the grid only after
                 // the server confirms the delete.
                 if (mStoreBean?.storeArr!!.contains(mShopPathList[position])){ //storeArr有当前图片直接删除
                     deletePic(position = position, imageId = mShopPathList[position].id)
                }else
               { //没有直接移除item
                   removeList(position)
               }
            }
        }
        mLoadingPopup = LoadingDialog(this)
        // mStoreBean stays null until this request succeeds, so a submit before then is checked as
        // a brand-new application.
        getAutherData()
    }
    private val onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            RouteUtil.startSelectPicture(
                this@ApplyForSolidBusinessStepTwoActivity,
                MAX_SHOP_PIC-mShopPathList.size, Constants.REQ_CODE_SHOP_ENVIRONMENT
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK ){
            when(requestCode){
                Constants.REQ_CODE_SHOP_ENVIRONMENT-> {
                    // Adds the new picks to the end of the existing list instead of replacing it,
                    // so earlier picks and server photos are kept.
                    for (item in Matisse.obtainPathResult(data)) {
                        mShopPathList.add(ImageBean(image = item))
                    }
                    mShopPicAdapter?.setList(mShopPathList)
                    mShopPicAdapter?.notifyDataSetChanged()
                }

                Constants.REQ_CODE_SHOP_FACE->{
                    // A new pick replaces the earlier storefront pick rather than adding to it.
                    mShopFaceList = Matisse.obtainPathResult(data)
                    mShopFaceList?.let { loadLocalImg(this, iv_face, it[0]) }
                }

                Constants.REQ_CODE_SHOP_LOGO-> {
                    mLogoPathList = Matisse.obtainPathResult(data)
                    mLogoPathList?.let { loadLocalImg(this, iv_logo, it[0]) }
                }
            }
        }

    }

    private fun removeList(position: Int) {
        // Ignores -1 and out-of-range positions, so a late or duplicate delete callback does
        // nothing.
        if (position!=-1&&mShopPathList.size>position){
            mShopPathList.removeAt(position)
            mShopPicAdapter?.notifyItemRemoved(position)
            mShopPicAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 点击提交上传图片
     */
    private fun onSubmit() {
        // The storefront and logo are required only when the server has none on record. The photo
        // list counts server photos and local picks together.
        if (mStoreBean?.storeImageImg==null&&mShopFaceList.isNullOrEmpty()){
            "请上传门脸图".showCenterToast()
            return
        }
        if (mShopPathList.isNullOrEmpty()){
            "请上传店铺照片".showCenterToast()
            return
        }
        if (mStoreBean?.logo==null&&mLogoPathList.isNullOrEmpty()){
            "请上传门店Logo".showCenterToast()
            return
        }
        mLoadingPopup?.show()
        // Starts the chain. If no new storefront picture was picked, upLoadPic gets nothing and
        // goes straight on to submitShop.
        RouterUtil.CompressPicList(this,mShopFaceList){upLoadPic(it,TYPE_FACE)}
    }

    /**
     * 上传图片
     */
    internal fun upLoadPic(filePath: List<String>?, type: Int) {
        // A null or empty list means this stage has nothing new to upload, so the chain skips to
        // the next stage without a network call. The stored URL for that stage then stays null.
        if (filePath.isNullOrEmpty()) {
            if (type == TYPE_FACE) {
                submitShop()
                return
            } else if (type == TYPE_SHOP) {
                RouterUtil.CompressPicList(this, mLogoPathList) { upLoadPic(it, TYPE_LOGO) }
                return
            } else if (type == TYPE_LOGO) {
                submitData()
                return
            }
        }
        RetrofitClient.getInstance().uploadPic(
            this,
            "api/shop/upLoadMoreImg",
            filePath
        )
            .subscribe(object :
                CommonSubscriber<BaseResponse<ImageResultBean>>(this, false, false) {

                // Dismissing here ends the chain, so a failed stage never reaches submitData.
                override fun onError(msg: String, code: String) {
                    mLoadingPopup?.dismiss()
                    msg.showCenterToast()
                }

                override fun onSuccess(t: BaseResponse<ImageResultBean>?) {
                    if (type == TYPE_FACE) {
                        // The response's ok value is stored as the URL for this stage's images,
                        // even when several files were uploaded together.
                        mShopFaceUrl = t?.data?.ok
                        submitShop()
                    } else if (type == TYPE_SHOP) {
                        mShopUrl = t?.data?.ok
                        RouterUtil.CompressPicList(
                            this@ApplyForSolidBusinessStepTwoActivity,
                            mLogoPathList
                        ) { upLoadPic(it, TYPE_LOGO) }
                    } else if (type == TYPE_LOGO) {
                        mLogoUrl = t?.data?.ok
                        submitData()
                    }
                   // Deletes each uploaded file path after success, once the next stage has been
                   // started.
                   filePath?.forEach {FileUtils.delete(it) }
                }
            })

    }

    /**
     * 上传照片
     */
    internal fun submitShop() {
        // Collects only the local picks. Photos already on the server (those with an id) are not
        // uploaded again.
        var localPaths = arrayListOf<String>()
        for (item in mShopPathList){
            if (item.id.isNullOrEmpty()){
                localPaths.add(item.image)
            }
        }

        // upLoadPic moves on to the logo stage if no local photos remain.
        RouterUtil.CompressPicList(this,localPaths){upLoadPic(it,TYPE_SHOP)}
    }
    private fun deletePic(imageId:String?, position: Int){
        // Asks the server to delete one stored application image by its id. The grid is updated
        // only in onSuccess.
        RetrofitClient.getInstance().invokePost(this,"api/offlineStore/deleteOfflineStoreAuthImage",
            mutableMapOf(Pair("imageId",imageId)))
            .subscribe(object :CommonSubscriber<BaseResponse<Any>>(this,true,false)
            {
                override fun onError(msg: String, code: String) {
                    msg.showCenterToast()
                }

                override fun onSuccess(t: BaseResponse<Any>?) {
                    // Uses the position captured when delete was tapped.
                    removeList(position)
                }
            })
    }
    private fun getAutherData() {
        RetrofitClient.getInstance().invokePost(this, "api/offlineStore/queryOfflineStoreAuth")
            .subscribe(object :
                CommonSubscriber<BaseResponse<SolidStoreBean>>(this, true, false) {

                override fun onError(msg: String, code: String) {
                    msg.showCenterToast()
                }

                override fun onSuccess(t: BaseResponse<SolidStoreBean>?) {
                    t?.data?.let {
                        bindData(it)
                    }
                }
            })
    }

    internal fun submitData() {
        // Any stage that had nothing new to upload sends null for its key here. The values go out
        // with step 2 and the current offlineStoreId.
        RetrofitClient.getInstance().invokePost(
            this,
            "api/offlineStore/offlineStoreAuthImage",
            mutableMapOf(
                Pair("storeImageImg", mShopFaceUrl),
                Pair("storeUrlArr", mShopUrl),
                Pair("logo", mLogoUrl),
                Pair("offlineStoreId", mStoreBean?.offlineStoreId),
                Pair("step", 2),
            )
        ).subscribe(object :
            CommonSubscriber<BaseResponse<ApplySolidBusinessBean>>(this, false, false) {
            override fun onError(msg: String, code: String) {
                mLoadingPopup?.dismiss()
                msg.showCenterToast()
            }

            override fun onSuccess(t: BaseResponse<ApplySolidBusinessBean>?) {
                mLoadingPopup?.dismiss()
                // Step three gets the id from this response, not from mStoreBean.
                var offlineStoreId = t?.data?.offlineStoreId
                RouterUtil.startApplyForSolidBusinessStepThreeActivity(this@ApplyForSolidBusinessStepTwoActivity
                    ,offlineStoreId)
            }
        })
    }

    private fun bindData(storeBean: SolidStoreBean) {
        mStoreBean = storeBean
        // Sets whether the picture views and the grid's add item are enabled, based on the loaded
        // status.
        storeBean.checkStatus?.let { setStatus(it) }
        storeBean.storeImageImg?.image?.let { loadNormalImg(this, iv_face, it) }
        storeBean.logo?.image?.let { loadNormalImg(this, iv_logo, it) }
        // Appends the server photos to mShopPathList. Any local picks made before this response
        // arrives are kept ahead of them.
        storeBean.storeArr?.let { mShopPathList.addAll(it) }
        mShopPicAdapter?.setList(mShopPathList)
        mShopPicAdapter?.notifyDataSetChanged()
    }
    private fun setStatus(status: String) {
        // Only status "0" disables the storefront, logo and add-photo controls. Every other status
        // enables them.
        if (status == "0") {
            setEnable(false)
        } else setEnable(true)
    }

    private fun setEnable(isEnable:Boolean) {
        iv_face.isEnabled = isEnable
        iv_logo.isEnabled = isEnable
        mShopPicAdapter?.setIsEnableAddItem(isEnable)
    }
}
