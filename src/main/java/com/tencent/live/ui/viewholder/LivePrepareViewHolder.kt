/*
 * Runs the setup screen shown before a live broadcast, where the anchor enters a title, may pick a
 * cover picture and a product, and adjusts the camera. init binds the views, creates the loading
 * dialog and then attaches the click handlers. The start button leads to onPrepare, which checks
 * the title, uploads the cover if one was chosen and then calls createRoom; the resulting room
 * goes back to the hosting activity. The title, cover paths and chosen product are held in fields
 * so that the later network callbacks can read them. Camera actions go to whichever of the two
 * anchor activities hosts this holder.
 */
package com.tencent.live.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.tencent.live.R
import com.tencent.live.bean.GoodsBean
import com.tencent.live.bean.RoomBean
import com.tencent.live.dialog.SelectGoodsBottomDialog
import com.tencent.live.ui.live.LiveAnchorActivity
import com.tencent.live.ui.live.TCCameraAnchorActivity
import com.v.common.data.Constants
import com.v.common.data.UserProfileData
import com.v.common.data.bean.ImageResultBean
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.dialog.LoadingDialog
import com.v.common.util.ClickUtil
import com.v.common.util.RouteUtil
import com.v.common.util.loadLocalImg
import com.v.common.util.loadNormalImg
import com.v.common.util.showCenterToast

class LivePrepareViewHolder(context: AppCompatActivity, parentView: ViewGroup?) : BaseViewHoler(context, parentView) {

    private var mTvChooseCover: TextView? = null
    private var mTvStart: TextView? = null
    private var mEtTitle: EditText? = null
    private var mIvClose: ImageView? = null
    private var mTvBeauty: TextView? = null
    private var mTvLight: TextView? = null
    private var mTvFlip: TextView? = null
    private var mIvCover: ImageView? = null
    private var mLayoutMenu: ConstraintLayout? = null
    private var mLayGoods: ConstraintLayout? = null
    internal var mTvGoodsNum: TextView? = null
    /**
     * Only the goods dialog's confirm listener sets this. Its id is passed back into that dialog
     * and sent as goodsId when the room is created, and it stays null until a product is
     * confirmed.
     */
    internal var mSelectGoods: GoodsBean? = null

    /**
     * Filled by setCoverFile. When it is non-empty, onPrepare uploads it before creating the room;
     * otherwise the room is created with no banner.
     */
    private var coverPath: List<String>? = null
    /**
     * Written in onPrepare and read later by createRoom, so the title must be validated and stored
     * before any request starts.
     */
    private var mTitle: String? = null

    internal var mLoadingPopup: LoadingDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_prepare_live
    }


    override fun init() {
        initView()

        // Shown by onPrepare before either request path, and dismissed only in the error or
        // success callbacks.
        mLoadingPopup = mContext?.let { LoadingDialog(it) }

        // Until a cover is chosen, the preview shows the user's avatar.
        mIvCover?.let { imageView ->
            mContext?.let { context ->
                context.loadNormalImg(imageView, UserProfileData.getUserInfo()?.headUrl)
            }
        }

        initEvent()
    }

    private fun initEvent() {
        mIvClose?.setOnClickListener {
            (mContext as AppCompatActivity).finish()
        }

        mTvChooseCover?.setOnClickListener {
            // Opens the picture picker with a count of 1 under REQ_CODE_CHOOSE_PIC.
            RouteUtil.startSelectPicture(mContext as AppCompatActivity, 1, Constants.REQ_CODE_CHOOSE_PIC)
        }

        // The host is LiveAnchorActivity or TCCameraAnchorActivity.
        mTvBeauty?.setOnClickListener {
            // With no else branch, a host of any other type ignores the tap.
            when (val host = mContext) {
                is LiveAnchorActivity -> host.setBeauty()
                is TCCameraAnchorActivity -> host.setBeauty()
            }
        }

        // The two hosts name the same action differently: toggleCamera and switchCamera.
        mTvFlip?.setOnClickListener {
            when (val host = mContext) {
                is LiveAnchorActivity -> host.toggleCamera()
                is TCCameraAnchorActivity -> host.switchCamera()
            }
        }

        mTvLight?.setOnClickListener {
            when (val host = mContext) {
                is LiveAnchorActivity -> host.toggleFlash()
                is TCCameraAnchorActivity -> host.setFlash()
            }
        }

        mTvStart?.setOnClickListener {
            // onPrepare runs only when ClickUtil.canClick() returns true.
            if (ClickUtil.canClick()) {
                onPrepare()
            }
        }

        mLayGoods?.setOnClickListener {
            // Passes the id of the current selection, which is null when nothing has been picked
            // yet.
            val dialog = SelectGoodsBottomDialog.newInstance(mSelectGoods?.id, mContext as AppCompatActivity)
                    .setOnSureListener {
                        mSelectGoods = it
                        mTvGoodsNum?.visibility = View.VISIBLE
                    }
            dialog.show((mContext as AppCompatActivity).supportFragmentManager, null)
        }
    }

    private fun initView() {
        mIvClose = findViewById(R.id.iv_close) as ImageView?
        mTvChooseCover = findViewById(R.id.tv_choose_cover) as TextView?
        mTvStart = findViewById(R.id.tv_start) as TextView
        mLayGoods = findViewById(R.id.lay_goods) as ConstraintLayout
        mTvGoodsNum = findViewById(R.id.tv_goods_num) as TextView
        mIvCover = findViewById(R.id.iv_cover) as ImageView
        mEtTitle = findViewById(R.id.et_live_title) as EditText
        mTvBeauty = findViewById(R.id.tv_beauty) as TextView
        mTvFlip = findViewById(R.id.tv_flip) as TextView
        mTvLight = findViewById(R.id.tv_light) as TextView
        mLayoutMenu = findViewById(R.id.lay_menu) as ConstraintLayout
    }

    /**
     * 显示美颜相关
     */
    fun showBeauty() {
        mLayoutMenu?.let {
            // Toggles between VISIBLE and INVISIBLE, so the view keeps its layout space. The menu
            // and start button each flip from their own current state.
            it.visibility = if (it.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
        }
        mTvStart?.let {
            it.visibility = if (it.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * 准备完成 上传
     */
    private fun onPrepare() {
        // Trimming makes a title of only spaces count as empty.
        mTitle = mEtTitle?.text.toString().trim()
        if (mTitle.isNullOrEmpty()) {
            "请输入标题".showCenterToast()
            return
        }
        // Checks the length after trimming. A 16-character title is rejected and a 15-character
        // one passes.
        if (mTitle!!.length > 15) {
            "直播标题过长 ,最大长度为15".showCenterToast()
            return
        }
        // With a cover chosen, the room is created from the upload callback instead, and the early
        // return stops a second createRoom.
        coverPath?.let {
            if (it.isNotEmpty()) {
                mLoadingPopup?.show()
                upLoadPic(it)
                return
            }
        }
        mLoadingPopup?.show()
        // No cover was chosen, so banner is sent as null.
        createRoom(null)
    }

    /**
     * 设置封面
     */
    fun setCoverFile(filePath: List<String>) {
        // filePath must hold at least one entry, since only its first path is shown.
        coverPath = filePath
        mIvCover?.let { imageView ->
            mContext?.let { context ->
                context.loadLocalImg(imageView, coverPath?.get(0))
            }
        }
    }

    private fun createRoom(coverUrl: String? = null) {
        RetrofitClient.getInstance()
                .invokePost(
                        mContext,
                        "api/live/createRoom", mutableMapOf("roomName" to mTitle, "banner" to coverUrl
                       , "goodsId" to mSelectGoods?.id
                )

                )
                .subscribe(object : CommonSubscriber<BaseResponse<RoomBean>>(mContext, false, false) {
                    override fun onError(msg: String?, code: String?) {
                        mLoadingPopup?.dismiss()
                        msg.showCenterToast()
                    }

                    override fun onSuccess(t: BaseResponse<RoomBean>?) {
                        mLoadingPopup?.dismiss()
                        val data = t?.data
                        data?.apply {
                            // With no uploaded cover, the room takes the user's avatar, matching
                            // the preview set in init.
                            this.coverUrl = coverUrl
                                    ?: (UserProfileData.getUserInfo()?.headUrl)
                        }
                        data?.let {
                            // Only LiveAnchorActivity also receives the chosen product.
                            when (val host = mContext) {
                                is LiveAnchorActivity -> host.startLiveSuccess(it, mSelectGoods)
                                is TCCameraAnchorActivity -> host.startLiveSuccess(it)
                            }
                        }
                    }
                })
    }

    /**
     * 上传图片
     */
    private fun upLoadPic(filePath: List<String>) {
        RetrofitClient.getInstance()
                .uploadPic(mContext, "api/shop/upLoadMoreImg", filePath)
                .subscribe(object : CommonSubscriber<BaseResponse<ImageResultBean>>(mContext, false, false) {
                    override fun onError(msg: String?, code: String?) {
                        mLoadingPopup?.dismiss()
                        msg.showCenterToast()
                    }

                    override fun onSuccess(t: BaseResponse<ImageResultBean>?) {

                        // The loading dialog stays open here because createRoom dismisses it. A
                        // null ok value leads to a room with no banner, which then falls back to
                        // the avatar.
                        val url = t?.data?.ok
                        createRoom(url)
                    }
                })
    }
}
