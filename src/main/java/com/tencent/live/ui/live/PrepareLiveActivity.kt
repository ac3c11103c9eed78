/*
 * Collects a live title, an optional cover image, an optional goods item and an optional location,
 * then creates a live room on the server and opens the anchor camera screen. When the user taps
 * start, onPrepare checks the title. If a cover was picked, upLoadPic uploads it and passes the
 * returned value to createRoom; otherwise createRoom runs directly. After the room is created,
 * storage, audio and camera permissions are requested, and only when all are granted does
 * startLiveActivity hand the room data and this screen's fields to the anchor activity and finish.
 */
package com.tencent.live.ui.live

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.live.R
import com.tencent.live.bean.GoodsBean
import com.tencent.live.bean.RoomBean
import com.tencent.live.dialog.SelectGoodsBottomDialog
import com.tencent.map.geolocation.TencentLocation
import com.v.common.data.Constants
import com.v.common.data.UserProfileData
import com.v.common.data.bean.ImageResultBean
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.dialog.LoadingDialog
import com.v.common.util.ClickUtil
import com.v.common.util.LogUtils
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.loadLocalImg
import com.v.common.util.loadNormalImg
import com.v.common.util.showCenterToast
import com.zhihu.matisse.Matisse

import java.io.Serializable

/**
 * 功能描述 发起直播页面
 */
class PrepareLiveActivity : BaseActivity() {

    /**
     * Paths returned by the picture picker; when non-empty, onPrepare uploads them before creating
     * the room.
     */
    private var coverPath: MutableList<String>? = null

    /**
     * Set by createRoom to the uploaded cover value or null, so startLiveActivity can read it
     * after the asynchronous calls.
     */
    private var mCoverUrl: String? = null

    private var mLoadingPopup: LoadingDialog? = null

    private var mTitle: String? = null
    private var mSelectGoods: GoodsBean? = null//选择商品
    /**
     * Filled asynchronously by the location callback; only its city is forwarded to the anchor
     * screen.
     */
    private var mLocation: TencentLocation? = null//定位地址

    override val layoutId = R.layout.activity_prepare_live

    override val darkMode = true

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        mLoadingPopup = LoadingDialog(this)

        // The avatar is the default preview, matching the cover fallback used in startLiveActivity
        // when no cover was uploaded.
        loadNormalImg(this, findViewById(R.id.iv_cover), UserProfileData.getUserInfo()?.headUrl)


        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_choose_cover).setOnClickListener {
            if (ClickUtil.canClick()) {
                RouteUtil.startSelectPicture(this, 1, Constants.REQ_CODE_CHOOSE_PIC)
            }
        }

        findViewById<TextView>(R.id.tv_start).setOnClickListener {
            if (ClickUtil.canClick()) {
                onPrepare()
            }
        }

        findViewById<ConstraintLayout>(R.id.lay_goods).setOnClickListener {
            if (ClickUtil.canClick()) {
                //选择商品
                SelectGoodsBottomDialog.newInstance(mSelectGoods?.id, this)
                    .setOnSureListener {
                        mSelectGoods = it
                        // Only visibility is changed here; the label stays visible once any goods
                        // item has been chosen.
                        findViewById<TextView>(R.id.tv_goods_num).visibility = View.VISIBLE
                    }.show(supportFragmentManager, null)
            }
        }

        findViewById<CheckBox>(R.id.cb_location).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView == findViewById<CheckBox>(R.id.cb_location)) {
                // Location is only requested when the box becomes checked, and mLocation stays
                // null until the callback arrives.
                if (buttonView.isChecked) {
                    //定位
                    RouteUtil.startLocation(this) {
                        LogUtils.e("发布视频定位信息：$it")
                        mLocation = it
                    }
                } else {
                    mLocation = null
                }
            }
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Constants.REQ_CODE_CHOOSE_PIC must match the one passed to startSelectPicture; other
        // results are ignored.
        if (resultCode == RESULT_OK && requestCode == Constants.REQ_CODE_CHOOSE_PIC) {
            // The whole list is kept for upload, while only the first path is shown as the
            // preview.
            coverPath = Matisse.obtainPathResult(data)
            loadLocalImg(this, findViewById(R.id.iv_cover), Matisse.obtainPathResult(data)[0])
        }
    }

    /**
     * 功能描述:创建房间
     */
    private fun onPrepare() {
        mTitle = findViewById<EditText>(R.id.et_live_title).text.toString().trim()

        // Because the text is trimmed first, a title of only spaces counts as empty.
        if (mTitle.isNullOrEmpty()) {
            "请输入标题".showCenterToast()
            return
        }

        // Length counts UTF-16 chars: a 15-character title passes, while a 16-character one is
        // rejected.
        if (mTitle!!.length > 15) {
            "直播标题过长 ,最大长度为15".showCenterToast()
            return
        }

        // Both branches show the loading dialog; it is dismissed in the error callbacks or when
        // the room request returns.
        if (coverPath.isNullOrEmpty()) {
            mLoadingPopup?.show()
            createRoom()
        } else {
            mLoadingPopup?.show()
            upLoadPic(coverPath!!)
        }
    }

    /**
     * 功能描述:创建房间
     */
    private fun createRoom(coverUrl: String? = null) {
        // Null when no cover was picked, or when the upload returned no value.
        mCoverUrl = coverUrl
        RetrofitClient.getInstance().invokePost(
            this,
            "api/live/createRoom",
            mutableMapOf(
                "roomName" to mTitle,
                "banner" to coverUrl,
                "goodsId" to mSelectGoods?.id
            )
        )
            .subscribe(object : CommonSubscriber<BaseResponse<RoomBean>>(this, false, false) {
                override fun onError(msg: String?, code: String?) {
                    mLoadingPopup?.dismiss()
                    msg.showCenterToast()
                }

                override fun onSuccess(t: BaseResponse<RoomBean>?) {
                    mLoadingPopup?.dismiss()
                    // If the response has no data, the dialog closes and the user stays on this
                    // screen.
                    t?.data?.let {
                        requestPermission(it)
                    }
                }
            })
    }

    private fun upLoadPic(filePath: MutableList<String>) {
        RetrofitClient.getInstance().uploadPic(this, "api/shop/upLoadMoreImg", filePath)
            .subscribe(object :
                CommonSubscriber<BaseResponse<ImageResultBean>>(this, false, false) {
                override fun onError(msg: String?, code: String?) {
                    mLoadingPopup?.dismiss()
                    msg.showCenterToast()
                }

                override fun onSuccess(t: BaseResponse<ImageResultBean>?) {
                    // The loading dialog stays open through this call and is dismissed by
                    // createRoom's callbacks; a null value creates the room without a banner.
                    createRoom(t?.data?.ok)
                }
            })
    }

    private fun requestPermission(roomBean: RoomBean) {
        //动态请求存储、录音和相机权限
        RxPermissions(this)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
            )
            .subscribe { aBoolean ->
                if (aBoolean) {
                    // If any of the three permissions is denied, nothing happens, even though the
                    // room already exists on the server.
                    startLiveActivity(roomBean)
                }
            }
    }

    private fun startLiveActivity(roomBean: RoomBean) {
        val intent = Intent(this, TCCameraAnchorActivity::class.java)
        intent.putExtra("room_title", mTitle)
        intent.putExtra("user_id", UserProfileData.getUserInfo()?.id)
        intent.putExtra("user_nick", UserProfileData.getUserInfo()?.name)
        intent.putExtra("room_id", roomBean.roomId)
        intent.putExtra("push_url", roomBean.pushUrl)
        intent.putExtra("user_headpic", UserProfileData.getUserInfo()?.headUrl)
        // Without an uploaded cover, the user's avatar URL is sent instead.
        intent.putExtra("cover_pic", mCoverUrl ?: UserProfileData.getUserInfo()?.headUrl)
        intent.putExtra("user_location", mLocation?.city)
        intent.putExtra("goodsBean", mSelectGoods as Serializable?)

        startActivity(intent)
        // Finishing removes this screen, so leaving the anchor screen does not return here.
        finish()
    }
}
