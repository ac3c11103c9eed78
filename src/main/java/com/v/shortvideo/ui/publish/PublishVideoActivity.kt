/*
 * Publishes an edited short video from this screen. It shows the cover and collects a caption with
 * mentioned friends, an optional product, a visibility choice and the city from a location
 * callback. Tapping publish runs a chain: getSignature fetches an upload signature from the
 * backend, startPublish hands it with the video and cover paths to TXUGCPublish, and the upload's
 * completion callback passes the returned cover URL, video URL and video id to pushVideo, which
 * posts the video record. Each failure branch dismisses the loading dialog shown on tap. Success
 * releases the editor SDK and finishes every activity except MainActivity.
 */
package com.v.shortvideo.ui.publish

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Handler
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.tencent.live.bean.GoodsBean
import com.tencent.map.geolocation.TencentLocation
import com.tencent.qcloud.ugckit.UGCKitImpl
import com.tencent.qcloud.ugckit.module.effect.VideoEditerSDK
import com.tencent.qcloud.ugckit.module.upload.TCUserMgr
import com.tencent.qcloud.ugckit.module.upload.TCVideoPublishKit
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublish
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef
import com.tencent.qcloud.ugckit.utils.NetworkUtil
import com.v.common.data.Constants
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.dialog.LoadingDialog
import com.v.common.util.LogUtils
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.loadNormalImg
import com.v.common.util.showCenterToast
import com.v.common.weight.atfriend.AtEdittext
import com.v.common.weight.atfriend.FriendBean
import com.v.shortvideo.R
import com.v.shortvideo.bean.SignBean
import com.v.shortvideo.bean.VideoVisibleBean
import com.v.shortvideo.data.event.RefreshMineInfoEvent
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.ui.dialog.VisibleDialog
import com.v.shortvideo.utils.route.RouterUtil

import kotlinx.android.synthetic.main.activity_publish_video.*

import org.greenrobot.eventbus.EventBus

class PublishVideoActivity : BaseActivity() {

    var mLoadingDialog: LoadingDialog? = null
    /**
     * A Handler built with no argument binds to the looper of the thread that constructs it, so
     * startPublish's posted block runs on the activity's main thread.
     */
    private val mHandler = Handler()

    /**
     * Created on the first startPublish call and reused after that; each call replaces its
     * listener.
     */
    var mVideoPublish: TXUGCPublish? = null

    val TAG = "PublishVideoActivity"
    private var mGoodsBean: GoodsBean? = null

    private var mLocation: TencentLocation? = null

    /**
     * Default visibility before the user picks one. Its id is sent as openStatus and its type text
     * is shown in tv_visible.
     */
    private var mVisibleTypeBean: VideoVisibleBean? = VideoVisibleBean(1, "公开", "所有人可见")


    /**
     * Read from the intent on first use; null if the extra is absent, and passed unchanged into
     * the upload parameters.
     */
    private val mVideoPath by lazy {
        intent?.getStringExtra("key_video_editer_path")
    }

    private val mCoverPath by lazy {
        intent?.getStringExtra("coverpath")
    }

    override val layoutId = R.layout.activity_publish_video

    override val darkMode: Boolean = false

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.layout_bg_black)
        // The location arrives asynchronously. Until it does, mLocation stays null, and pushVideo
        // sends an empty city and "0" for both coordinates.
        RouteUtil.startLocation(this) {
            LogUtils.e("发布视频定位信息：${it}")
            mLocation = it
            lay_address.text = mLocation?.city
        }

        mLoadingDialog = LoadingDialog(this@PublishVideoActivity)

        // BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves the
        // cover view empty.
        iv_cover.setImageBitmap(BitmapFactory.decodeFile(mCoverPath))
        tv_visible.text = mVisibleTypeBean?.type
        lay_who_see.setOnClickListener {
            // Passes the current visibility id to the dialog; the choice comes back through
            // showVisibleDialog's listener.
            showVisibleDialog(mVisibleTypeBean?.id)
        }

        tv_call_friend.setOnClickListener {
            RouterUtil.startCallFriendActivity(this)
        }

        lay_publish.setOnClickListener {
            // The dialog stays up through the signature request and the upload. It is closed in
            // the callbacks of getSignature, startPublish or pushVideo.
            mLoadingDialog?.show()
            getSignature()
        }

        // Both the caption's own trigger and the tv_call_friend button open the friend picker
        // through RouterUtil.
        et_title.setOnJumpListener(object : AtEdittext.OnJumpListener {
            override fun goToChooseContact(requestCode: Int) {
                RouterUtil.startCallFriendActivity(this@PublishVideoActivity)
            }
        })

        tv_select_goods.setOnClickListener {
            RouterUtil.startSelectGoodsActivity(this)
        }

        // Dropping mGoodsBean restores the select button, and pushVideo then leaves goodsId out of
        // the request.
        iv_goods_close.setOnClickListener {
            tv_select_goods.visibility = View.VISIBLE
            tv_select_tips.visibility = View.GONE
            lay_goods.visibility = View.GONE
            mGoodsBean = null
        }
    }

    private var mFriendBean: FriendBean? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, which leaves the caption and the chosen goods
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.REQ_CODE_CHOOSE_FRIEND) {
                // Constants.REQ_CODE_CHOOSE_FRIEND must return a FriendBean under "friend_bean". A
                // missing extra makes this non-null cast throw.
                val friendBean = data?.extras?.getSerializable("friend_bean") as FriendBean
                LogUtils.e(TAG, "选择的好友：${friendBean.name}")
                // pushVideo later reads et_title.getServiceId() to fill alertUserIds.
                et_title.handleResult(friendBean.userId, friendBean.name)
            } else if (requestCode == Constants.REQ_CODE_CHOOSE_GOODS) {
                // Constants.REQ_CODE_CHOOSE_GOODS must return a GoodsBean under "extra_goods". A
                // missing extra makes this non-null cast throw.
                mGoodsBean = (data?.extras?.getSerializable("extra_goods") as GoodsBean)
                tv_select_goods.visibility = View.GONE
                tv_select_tips.visibility = View.VISIBLE
                lay_goods.visibility = View.VISIBLE
                loadNormalImg(this, iv_goods, mGoodsBean?.bannerUrl)
                tv_goods_title.text = mGoodsBean?.title
                tv_price.text = "v点：${mGoodsBean?.price}"
            }
        }
    }


    private fun showVisibleDialog(type: Int?) {
        VisibleDialog.newInstance(type)
            .setOnSelectListener(object : VisibleDialog.OnSelectListener {
                override fun onResult(bean: VideoVisibleBean?, position: Int?) {
                    // The bean may be null. The label then shows no text, and pushVideo omits
                    // openStatus.
                    mVisibleTypeBean = bean
                    tv_visible.text = mVisibleTypeBean?.type
                }
            })
            .setMargin(15)
            .setOutCancel(true)
            .setShowBottom(true)
            .setAnimStyle(R.style.BottomDialog)
            .show(supportFragmentManager)
    }


    /**
     * 获取上传视频的签名
     */
    private fun getSignature() {
        // A failed request and a success without a signature both end the chain here. Only a
        // non-empty sign moves on to the upload.
        RetrofitClient.getInstance()
            .invokePost(this, "api/shortVideo/getSignature")
            .subscribe(object : CommonSubscriber<BaseResponse<SignBean>>(this, false, false) {
                override fun onError(msg: String?, code: String?) {
                    LogUtils.e("获取上传视频的签名出错：$msg")
                    mLoadingDialog?.dismiss()
                    showCenterToast("发布视频失败")
                }

                override fun onSuccess(t: BaseResponse<SignBean>?) {
                    val sign = t?.data?.sign
                    if (sign.isNullOrEmpty()) {
                        mLoadingDialog?.dismiss()
                        showCenterToast("发布视频失败")
                    } else {
                        // The isNullOrEmpty check above guarantees that the !! cannot throw here.
                        startPublish(t?.data?.sign!!)
                    }
                }

            })
    }


    /**
     * 上传视频到自己的服务器端
     */
    fun pushVideo(coverUrl: String?, videoUrl: String, videoId: String) {
        // Builds the backend form from the screen state. Example: with no location yet, the
        // default visibility, no goods and a null coverUrl, the form has city "", lat "0", lng "0"
        // and openStatus 1, and has no imageUrl or goodsId keys.
        val map = mutableMapOf<String, Any?>()
        map["city"] = mLocation?.city ?: ""
        map["description"] = et_title.text.toString()
        coverUrl?.let { map["imageUrl"] = it }
        // A known location puts a Double here, while the fallback is the string "0", so the value
        // type depends on whether a location has arrived.
        map["lat"] = mLocation?.latitude ?: "0"
        map["lng"] = mLocation?.longitude ?: "0"
        map["musicName"] = ""
        mVisibleTypeBean?.let {
            map["openStatus"] = it.id
        }
        map["shortVideoId"] = videoId
        map["shortVideoUrl"] = videoUrl
        map["transcodTask"] = "0"
        map["alertUserIds"] = et_title.getServiceId()
        map["videoClassifyId"] = 0
        mGoodsBean?.id?.let {
            map["goodsId"] = it
        }


        RetrofitClient.getInstance()
            .invokePost(this, "api/shortVideo/pushShortVideo", map)
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(this, false, false) {
                override fun onError(msg: String?, code: String?) {
                    mLoadingDialog?.dismiss()
                    showCenterToast("发布视频失败")
                }

                // Steps run in order: close the dialog, show the toast, release the editor SDK,
                // finish every activity except MainActivity (this one included), then post
                // RefreshMineInfoEvent so subscribers can reload.
                override fun onSuccess(t: BaseResponse<Any>?) {
                    mLoadingDialog?.dismiss()
                    showCenterToast("发布视频成功")
                    release()
                    ActivityUtils.finishOtherActivities(MainActivity::class.java)
                    EventBus.getDefault().post(RefreshMineInfoEvent())
                }
            })
    }

    /**
     * Detaches the generate listener before releasing the editor, then clears the VideoEditerSDK
     * singleton state whether or not an editor existed.
     */
    private fun release() {
        val editerSdk = VideoEditerSDK.getInstance()
        val editer = editerSdk.editer
        if (null != editer) {
            editer.setVideoGenerateListener(null)
            editer.release()
        }
        VideoEditerSDK.getInstance().clear()
    }

    private fun startPublish(sign: String) {
        // Runs on the main thread through mHandler, so the view and dialog calls below happen on
        // the UI thread.
        mHandler.post {
            if (mVideoPublish == null)
                mVideoPublish = TXUGCPublish(
                    UGCKitImpl.getAppContext(),
                    TCUserMgr.getInstance().getUserId()
                )

            mVideoPublish?.setListener(object : TCVideoPublishKit.OnPublishListener,
                TXUGCPublishTypeDef.ITXVideoPublishListener {
                override fun onPublishComplete(result: TXUGCPublishTypeDef.TXPublishResult?) {
                    LogUtils.e(TAG, "onPublishComplete--》" + result?.descMsg)
                    // The dialog closes as soon as the upload reports. On success, the backend
                    // post that follows runs without it.
                    mLoadingDialog?.dismiss()
                    // A null result or any nonzero retCode is treated as failure, and no backend
                    // record is posted.
                    if (result != null && result.retCode == 0) {
                        pushVideo(result.coverURL, result.videoURL, result.videoId)
                    } else {
                        showCenterToast("视频发布失败")
                    }
                }

                // Only logged; no progress is shown to the user.
                override fun onPublishProgress(uploadBytes: Long, totalBytes: Long) {
                    LogUtils.e(
                        TAG,
                        "onPublishProgress--》uploadBytes:$uploadBytes totalBytes:$totalBytes"
                    )
                }

                override fun onPublishCanceled() {

                }

                override fun onPublishCompleted() {

                }
            })

            // The signature and the two paths read from the launching intent are all the upload
            // needs here. Null paths are passed as they are.
            val param = TXUGCPublishTypeDef.TXPublishParam()
            param.signature = sign
            param.videoPath = mVideoPath
            LogUtils.e(TAG, "上传时的封面--${mCoverPath}")
            param.coverPath = mCoverPath
            val publishVideo = mVideoPublish?.publishVideo(param)
            // Any nonzero return means the upload did not start: it is logged with its code, the
            // dialog is closed and the failure is shown.
            if (publishVideo != 0) {
                LogUtils.e(TAG, "发布失败，错误码：$publishVideo")
                mLoadingDialog?.dismiss()
                showCenterToast("视频发布失败")
            }
            // Registered after every publish attempt, including one whose publishVideo call
            // returned nonzero.
            NetworkUtil.getInstance(UGCKitImpl.getAppContext()).registerNetChangeReceiver()
        }
    }
}
