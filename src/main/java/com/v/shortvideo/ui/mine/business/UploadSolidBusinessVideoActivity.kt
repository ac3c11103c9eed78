/*
 * Lets a physical store's staff view, add and delete the store's videos in a three-column grid.
 * initView builds the grid and then loads the store's staff info. Its offlineStoreId is used to
 * fetch the existing videos into mShopPathList. A picked video is shown at once as a path-only
 * placeholder, uploaded with its cover, then bound to the store; the server's record replaces the
 * placeholder. Deletes go to the server first, and the local list changes only after it confirms.
 */
package com.v.shortvideo.ui.mine.business

import android.content.Intent
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.FileUtils
import com.v.common.data.Constants
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.dialog.LoadingDialog
import com.v.common.util.ClickUtil
import com.v.common.util.LogUtils
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.BusinessVideoBean
import com.v.shortvideo.bean.SolidStoreBean
import com.v.shortvideo.common.AliyunUploadCallback
import com.v.shortvideo.common.UploadUtil
import com.v.shortvideo.ui.adapter.GridVideoAdapter
import com.v.shortvideo.utils.route.RouterUtil
import com.zhihu.matisse.Matisse

/**
 * Describe: 实体商家  店铺视频
 */
class UploadSolidBusinessVideoActivity : BaseActivity() {
    var mShopPicAdapter: GridVideoAdapter? = null//视频展示
    private var mLoadingDialog: LoadingDialog? = null//视频上传
    private var mSolidStoreBean: SolidStoreBean? = null//商家工作人员信息
    //店铺视频
    private val MAX_SHOP_VIDEO = 20
    /**
     * Backing list for the grid. It holds server records plus any local placeholders, and the
     * adapter is handed it again after every change.
     */
    var mShopPathList: MutableList<BusinessVideoBean> = mutableListOf()
    override val layoutId: Int get() {
        return R.layout.activity_solid_business_video
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Submitting only checks that at least one video exists, then closes the screen.
            // Nothing is sent here, because each video is bound as soon as its upload finishes.
            if (mShopPathList.size == 0) {
                showCenterToast("请上传店铺视频")
                return@setOnClickListener
            }
            finish()
        }

        // The adapter is given MAX_SHOP_VIDEO as its item limit and calls onAddPicClickListener
        // when the add cell is tapped.
        mShopPicAdapter = GridVideoAdapter(
            this, MAX_SHOP_VIDEO, onAddPicClickListener
        )
        findViewById<RecyclerView>(R.id.recycler_shop).layoutManager =
            GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_shop).adapter = mShopPicAdapter
        mLoadingDialog = LoadingDialog(this)

        // Starts the load chain: staff info first, then the store's videos once an offlineStoreId
        // arrives.
        getAutherData()
    }

    private val onAddPicClickListener: GridVideoAdapter.onAddPicClickListener
            = object : GridVideoAdapter.onAddPicClickListener {
        override fun onAddPicClick() { //店铺视频
            // ClickUtil.canClick gates the picker so repeated taps do not open it more than once.
            if (ClickUtil.canClick()) {
                RouterUtil.startSelectVideo(this@UploadSolidBusinessVideoActivity, 1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == Constants.REQ_CODE_SHOP_VIDEO) {
            val obtainResult = Matisse.obtainPathResult(data)
            // Size is whole megabytes from the first path, using decimal units and integer
            // division. For example, 250,000,000 bytes gives 250 and is rejected, while
            // 200,900,000 bytes gives 200 and passes.
            val fileSize = FileUtils.getFileLength(obtainResult[0]) / 1000 / 1000
            if (fileSize > 200) {
                showCenterToast("请选择小于200M的视频")
                return
            }
            obtainResult.forEach {
                // Each picked path is appended with only its local path set, so it shows in the
                // grid before any upload.
                mShopPathList.add(BusinessVideoBean(null, null, it, null))
            }
            mShopPicAdapter?.setList(mShopPathList)
            mShopPicAdapter?.notifyDataSetChanged()
            //获取封面
            mLoadingDialog?.show()
            // Only the first picked path is uploaded. The loading dialog is dismissed on both
            // success and failure.
            UploadUtil.uploadVideoCover(this, obtainResult[0], object : AliyunUploadCallback {
                override fun onProgress(progress: Int) {
                    LogUtils.e("上传视频进度：$progress")
                }

                override fun onSuccess(videoUrl: String, coverUrl: String) {
                    LogUtils.e("上传视频成功")
                    mLoadingDialog?.dismiss()
                    updateVideo(videoUrl, coverUrl)//绑定店铺视频
                }

                override fun onFailure(msg: String) {
                    LogUtils.e("上传视频失败")
                    mLoadingDialog?.dismiss()
                }
            })
        }
    }

    /**
     * 绑定店铺视频
     */
    fun updateVideo(videoUrl: String, coverUrl: String) {
        // offlineStoreId comes from the staff info. If that request has not succeeded, the map
        // carries null for it.
        RetrofitClient.getInstance().invokePost(this, "api/offlineStore/upLoadOfflineStoreVideo", mutableMapOf(
                "offlineStoreId" to mSolidStoreBean?.offlineStoreId,
                "videoUrl" to videoUrl,
                "banner" to coverUrl
        )).subscribe(object : CommonSubscriber<BaseResponse<BusinessVideoBean>>(this, false, false) {
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<BusinessVideoBean>?) {
                t?.data?.apply {
                    // Overwrites the last entry, which is where onActivityResult appended the
                    // placeholder, so the grid now shows the server record with its id.
                    mShopPathList[mShopPathList.size - 1] = this
                    mShopPicAdapter?.setList(mShopPathList)
                    mShopPicAdapter?.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * 获取实体商家工作人员信息
     */
    private fun getAutherData() {
        RetrofitClient.getInstance().invokePost(this, "api/offlineStore/queryOfflineStoreAuth"
        ).subscribe(object : CommonSubscriber<BaseResponse<SolidStoreBean>>(this, true, false) {
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<SolidStoreBean>?) {
                // The result is stored even when it is null. The videos are fetched only when both
                // the data and its offlineStoreId are present.
                mSolidStoreBean = t?.data
                mSolidStoreBean?.apply {
                    offlineStoreId?.apply {
                        getStoreVideo(this)
                    }
                }
            }
        })
    }

    /**
     * 获取店铺视频
     */
    private fun getStoreVideo(storeId: String) {
        RetrofitClient.getInstance().invokePost(this, "api/offlineStore/queryOfflineStoreVideo", mutableMapOf(
                "offlineStoreId" to storeId
        )).subscribe(object : CommonSubscriber<BaseResponse<List<BusinessVideoBean>>>(this, true, false) {
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<List<BusinessVideoBean>>?) {
                //店铺视频
                t?.data?.let { mShopPathList.addAll(it) }

                // Server videos are added after anything already in the list, not in place of it.
                mShopPicAdapter?.setList(mShopPathList)
                mShopPicAdapter?.notifyDataSetChanged()
                // The delete handler is registered only after this load succeeds. The tapped index
                // is turned into the record's offlineStoreVideoId for the server call.
                mShopPicAdapter?.setOnDeleteClickListener(object : GridVideoAdapter.OnDeleteClickListener {
                    override fun onDeleteClick(i: Int) {
                        deletePic(mShopPathList[i]?.offlineStoreVideoId, i)
                    }
                })
            }
        })
    }

    private fun removeList(position: Int) {
        // Ignores -1, which indexOfFirst returns when no entry has the id, and any index past the
        // end. For example, a list of size 3 rejects position 3.
        if (position != -1 && mShopPathList.size > position) {
            mShopPathList.removeAt(position) //从主集合中根据下标移除
            // The item-removed notice is followed by a full refresh, so positions after the
            // removed one are redrawn.
            mShopPicAdapter?.notifyItemRemoved(position) //通知移除该项
            mShopPicAdapter?.notifyDataSetChanged() //刷新全部
        }
    }

    /**
     * 删除店铺视频
     */
    fun deletePic(offlineStoreVideoId: String?, position: Int) {
        // The id may be null, for example for an entry that never got a server record, and is sent
        // as is.
        RetrofitClient.getInstance().invokePost(this, "api/offlineStore/deleteOfflineStoreVideo", mutableMapOf(
                "offlineStoreVideoId" to offlineStoreVideoId
        )).subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, true, false) {
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }

            override fun onSuccess(t: BaseResponse<Any>?) {
                // The video is looked up again by its id after the response, as the list may have
                // changed since the delete was clicked.
                removeList(mShopPathList.indexOfFirst { it.offlineStoreVideoId == offlineStoreVideoId })
            }
        })
    }
}
