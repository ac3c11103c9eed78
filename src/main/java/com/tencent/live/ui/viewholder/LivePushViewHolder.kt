/*
 * Runs the anchor's live push: it builds a FaceUnity renderer and a Tencent TXLivePusher, routes
 * each camera texture through the renderer before it is encoded, and shows the camera preview in
 * the layout's video view. init() looks up the views and then calls initBeauty(), which also
 * registers a phone-call listener, an observer on the auto-rotate setting and an accelerometer
 * listener. endPush() stops the pusher and preview and unregisters those three. startPush()
 * attaches a listener that turns push events into a coloured network-status dot and label, and
 * ends the live session on disconnect. The other methods toggle the beauty panel, camera, flash
 * and BGM, set a blurred pause image, and switch quality and preview layout between normal and PK
 * modes.
 */
package com.tencent.live.ui.viewholder

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.faceunity.nama.FURenderer
import com.faceunity.nama.ui.FaceUnityView
import com.tencent.live.R
import com.tencent.live.ui.live.LiveAnchorActivity
import com.tencent.rtmp.ITXLivePushListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXLivePushConfig
import com.tencent.rtmp.TXLivePusher
import com.tencent.rtmp.ui.TXCloudVideoView
import com.v.common.util.DensityUtils
import com.v.common.util.showCenterToast

import java.lang.ref.WeakReference

import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * The holder's own onPushEvent and onNetStatus overrides are empty. The events that drive the
 * status UI arrive through the anonymous listener installed in startPush.
 */
class LivePushViewHolder(
    context: AppCompatActivity,
    parentView: ViewGroup
) : BaseViewHoler(context, parentView), ITXLivePushListener, FURenderer.OnTrackStatusChangedListener,
    SensorEventListener {
    /**
     * Used only by the logs in the texture-processing callback.
     */
    private val TAG = "FaceUnityHolder"

    /**
     * FaceUnity View
     */
    private var mFaceUnityView: FaceUnityView? = null

    /**
     * Created and handed to the pusher in initBeauty. RotationObserver later edits this same
     * object and reapplies it.
     */
    private var mLivePushConfig: TXLivePushConfig? = null
    /**
     * Stays null until initBeauty runs. Every use is null-safe, so calls made earlier silently do
     * nothing.
     */
    private var mLivePusher: TXLivePusher? = null
    /**
     * Kept so that endPush can unregister the same instance with LISTEN_NONE.
     */
    private var mPhoneListener: PhoneStateListener? = null
    private var mRotationObserver: RotationObserver? = null

    /**
     * 相机预览视图
     */
    private var mTXCloudVideoView: TXCloudVideoView? = null

    /**
     * FURenderer
     */
    private var mFURenderer: FURenderer? = null
    /**
     * 相机视频流来源
     */
    private var VIDEO_SRC_CAMERA = 0

    /**
     * 屏幕视频流来源（录屏）
     */
    private val VIDEO_SRC_SCREEN = 1

    /**
     * 摄像头是否前置
     */
    protected var mCameraFront = true

    /**
     * 闪光灯是否打开
     */
    protected var mFlashOpen = false

    /**
     * 混流 (跨房PK)
     */
    private val STREAM_MIX_MODE_PK = 1

    /**
     * 混流(连麦PK)
     */
    private var STREAM_MIX_MODE_JOIN_ANCHOR = 0

    /**
     * Kept so that endPush can unregister this holder as an accelerometer listener.
     */
    private var mSensorManager: SensorManager? = null

    /**
     * The network-status row. Only startPush's listener shows and updates it.
     */
    private var mLayStatus: LinearLayout? = null
    private var mTvStatus: TextView? = null
    private var mStatusView: View? = null
    override fun getLayoutId(): Int {
        return R.layout.layout_live_push
    }

    /**
     * Left empty; this holder is passed to the renderer builder only to satisfy its listener
     * parameter.
     */
    override fun onTrackStatusChanged(type: Int, status: Int) {

    }

    /**
     * The views must be looked up before initBeauty. That method hands the FaceUnityView to the
     * renderer and the video view to startCameraPreview.
     */
    override fun init() {
        mFaceUnityView = findViewById(R.id.faceunity_control) as FaceUnityView
        mTXCloudVideoView = findViewById(R.id.camera_preview) as TXCloudVideoView
        mLayStatus = findViewById(R.id.lay_network) as LinearLayout?
        mStatusView = findViewById(R.id.view_dot)
        mTvStatus = findViewById(R.id.tv_status) as TextView?
        mFaceUnityView?.setOnClickListener(object :View.OnClickListener{
            // Requires the host activity to be a LiveAnchorActivity; any other host makes this
            // cast throw.
            override fun onClick(view: View?) {
                (mContext as LiveAnchorActivity).setBeauty()
            }

        })
        initBeauty()
    }

    /**
     * 初始化FU相关
     */
    fun initBeauty() {
        // Built with makeup, body-slim and sticker modules. Its GL resources are not created here,
        // only on the first frame the pusher sends to the callback below.
        mFURenderer = FURenderer.Builder(mContext)
            .setInputTextureType(0)
            .setOnTrackStatusChangedListener(this)
            .setCreateMakeup(true)
            .setCreateBodySlim(true)
            .setCreateSticker(true)
            .build()
        mFaceUnityView?.setModuleManager(mFURenderer)
        mLivePusher = TXLivePusher(mContext)
        mLivePushConfig = TXLivePushConfig()
        // The config is assigned before the preview starts, so the first frames already use it.
        mLivePusher?.config = mLivePushConfig
        // The int returned from onTextureCustomProcess is the texture the pusher goes on to use
        // for that frame.
        mLivePusher?.setVideoProcessListener(object : TXLivePusher.VideoCustomProcessListener {
            override fun onTextureCustomProcess(texture: Int, width: Int, height: Int): Int {
                // On the first frame the renderer's surface is created, the time is recorded and 0
                // is returned instead of a processed texture.
                return if (mIsFirstFrame) {
                    Log.d(
                        TAG,
                        "onTextureCustomProcess: texture:$texture, width:$width, height:$height"
                    )
                    mFURenderer?.onSurfaceCreated()
                    mIsFirstFrame = false
                    currentTime = System.currentTimeMillis()
                    0
                } else {
                    // 首帧后的 200ms 内额外渲染一次
                    if (System.currentTimeMillis() - currentTime < 200) {
                        mFURenderer?.onDrawFrameSingleInput(texture, width, height)
                    }
                    // Returns 0 if the renderer is null.
                    mFURenderer?.onDrawFrameSingleInput(texture, width, height) ?: 0
                }
            }

            // Releases the renderer's surface and resets the flag, so the next texture runs the
            // first-frame branch again.
            override fun onTextureDestoryed() {
                Log.d(TAG, "onTextureDestroyed tid:" + Thread.currentThread().id)
                mFURenderer?.onSurfaceDestroyed()
                mIsFirstFrame = true
            }

            override fun onDetectFacePoints(floats: FloatArray) {}
            // This flag belongs to this listener object, not to the holder; the two callbacks
            // above share it.
            private var mIsFirstFrame = true
        })

        // The listener holds the pusher only weakly, so it does not keep the pusher alive.
        mPhoneListener =
            mLivePusher?.let { TXPhoneStateListener(it) }    //这里监听系统电话，通话时需要pausePusher，挂断时需要resumePusher
        (mContext?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(
            mPhoneListener,
            PhoneStateListener.LISTEN_CALL_STATE
        )

        // Handler() binds to the calling thread's Looper, so init must run on a thread that has
        // one, such as the main thread.
        mRotationObserver = RotationObserver(Handler())  //这里监听屏幕旋转
        mRotationObserver?.startObserver()
        // The preview starts only after the processing listener is set, so even the first frames
        // go through the renderer.
        mLivePusher?.startCameraPreview(mTXCloudVideoView)

        //重力感应
        mSensorManager = mContext?.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor: Sensor? = mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        mSensorManager?.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    /**
     * Time of the last first-frame setup; the texture callback reads it to bound the double-draw
     * window.
     */
    private var currentTime: Long = 0

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * Readings where neither axis exceeds 3 are ignored and the last orientation is kept, for
     * example when the phone lies flat. With x=5 and y=1, |x| wins and x>0, so the orientation
     * passed is 270; with x=-1 and y=-8, the y branch gives 180.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0]
        val y = event.values[1]
        val spi = 3f
        if (Math.abs(x) > spi || Math.abs(y) > spi) {
            if (Math.abs(x) > Math.abs(y)) {
                mFURenderer?.onDeviceOrientationChanged(
                    if (x > 0) {
                        270
                    } else {
                        90
                    }
                )
            } else {
                mFURenderer?.onDeviceOrientationChanged(if (y > 0) 0 else 180)
            }
        }
    }

    /**
     * 判断Activity是否支持旋转
     *
     * @return 是否支持旋转
     */
    protected fun isActivityCanRotation(): Boolean {
        // Reads the system auto-rotate setting, using 0 (rotation off) when it is absent.
        val mResolver = mContext?.getContentResolver()
        return Settings.System.getInt(mResolver, Settings.System.ACCELEROMETER_ROTATION, 0) != 0
    }

    /**
     * Flips the panel's visibility; the overload below forces it to a given state.
     */
    fun beauty() {
        if (mFaceUnityView?.getVisibility() == View.VISIBLE) {
            mFaceUnityView?.setVisibility(View.GONE)
        } else {
            mFaceUnityView?.setVisibility(View.VISIBLE)
        }
    }

    fun beauty(share:Boolean) {
        if (share) {
            mFaceUnityView?.setVisibility(View.VISIBLE)
        } else {
            mFaceUnityView?.setVisibility(View.GONE)
        }
    }

    /**
     * The path is passed to the pusher unchanged.
     */
    fun startBgm(path:String){
        mLivePusher?.playBGM(path)
    }

    fun pauseBgm(){
        mLivePusher?.pauseBGM()
    }
    fun resumeBgm(){
        mLivePusher?.resumeBGM()
    }

    fun stopBgm(){
        mLivePusher?.stopBGM()
    }

    /**
     * Null until initBeauty has run.
     */
    fun getFU(): FURenderer? {
        return mFURenderer
    }

    /**
     * The flash is switched off before the camera switches, because toggleFlash refuses to act
     * while the front camera is active. If the flash stayed on, it could not be switched off after
     * the switch.
     */
    fun toggleCamera(){
        if (mLivePusher != null) {
            if (mFlashOpen) toggleFlash()
            mLivePusher?.switchCamera()
            mCameraFront = !mCameraFront
        }
    }

    /**
     * Reacts to changes of the auto-rotate setting. Only when rotation is off does it force
     * home-down orientation and zero render rotation, then reapply the config.
     */
    private inner class RotationObserver(handler: Handler?) : ContentObserver(handler) {
        var mResolver: ContentResolver? = null
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            if (!isActivityCanRotation()) { //监听到旋转之后首先判断Activity是否禁止了旋转，如果禁止了就按竖屏推流。
                mLivePushConfig?.setHomeOrientation(TXLiveConstants.VIDEO_ANGLE_HOME_DOWN)
                mLivePusher?.setRenderRotation(0)
                mLivePusher?.setConfig(mLivePushConfig)
            }
        }

        /**
         * The resolver is taken from mContext in init; if mContext was null, registering and
         * unregistering do nothing.
         */
        fun startObserver() {
            mResolver?.registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                false, this
            )
        }

        fun stopObserver() {
            mResolver?.unregisterContentObserver(this)
        }

        init {
            mResolver = mContext?.getContentResolver()
        }
    }


    /**
     * 添加背景图
     */
    fun setPauseImage(imageUrl: String) {
        // Nothing happens when mContext is null. The image arrives asynchronously, so the pause
        // image is only applied after loading finishes.
        mContext?.let {
            Glide.with(it)
                .asBitmap()
                .apply(
                    RequestOptions.bitmapTransform(BlurTransformation(25, 4))
                )
                .load(imageUrl)
                .into(object : SimpleTarget<Bitmap?>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {
                        // The current config is read back and reassigned, so the pusher applies
                        // the new pause image and pause flag.
                        val _config = mLivePusher?.config
                        _config?.setPauseImg(resource)
                        _config?.setPauseFlag(3)
                        mLivePusher?.config = _config
                    }
                })
        }
    }


    /**
     * 开关闪光灯
     */
    fun toggleFlash() {
        // The flash works only with the rear camera; on the front camera a toast is shown and
        // mFlashOpen stays unchanged.
        if (mCameraFront) {
            showCenterToast("只有后置摄像头才能开启闪光灯")

            return
        }
        if (mLivePusher != null) {
            // mFlashOpen flips only when the pusher reports success, so it follows the real flash
            // state.
            if (mLivePusher!!.turnOnFlashLight(!mFlashOpen)) {
                mFlashOpen = !mFlashOpen
            }
        }
    }

    /**
     * 开始推流
     */
    fun startPush(pushUrl: String?){
        // The listener is attached right after startPusher is called.
        mLivePusher?.startPusher(pushUrl)
        mLivePusher?.setPushListener(object : ITXLivePushListener {
            override fun onPushEvent(event: Int, params: Bundle?) {
                LogUtils.e("推流状态"+event)
                // Begin shows green, busy shows yellow and reconnect shows red. A disconnect ends
                // the PK and then the live session on the host activity, which must be a
                // LiveAnchorActivity.
                when(event){
                    TXLiveConstants.PUSH_ERR_NET_DISCONNECT ->{
                        showCenterToast("网络已断开，直播结束")
                        (mContext as LiveAnchorActivity).endPk()
                        (mContext as LiveAnchorActivity).endLive()
                    }

                    TXLiveConstants.PUSH_EVT_PUSH_BEGIN ->{
                        mLayStatus?.visibility = View.VISIBLE
                        mStatusView?.setBackgroundResource(R.drawable.shape_green_dot)
                        mTvStatus?.setText("网络良好")
                    }
                    TXLiveConstants.PUSH_WARNING_NET_BUSY ->{
                        mLayStatus?.visibility = View.VISIBLE
                        mStatusView?.setBackgroundResource(R.drawable.shape_yellow_dot)
                        mTvStatus?.setText("网络较差")
                    }
                    TXLiveConstants.PUSH_WARNING_RECONNECT ->{
                        mLayStatus?.visibility = View.VISIBLE
                        mStatusView?.setBackgroundResource(R.drawable.shape_red_dot)
                        mTvStatus?.setText("网络卡顿")
                    }
                }
            }

            override fun onNetStatus(status: Bundle?) {
                // A null bundle or missing key counts as 0. Only speeds above 1000 set the dot to
                // green; lower speeds leave a yellow or red state as it is.
                val netSpeed = status?.getInt(TXLiveConstants.NET_STATUS_NET_SPEED)?:0
                if(netSpeed>1000){
                    mLayStatus?.visibility = View.VISIBLE
                    mStatusView?.setBackgroundResource(R.drawable.shape_green_dot)
                    mTvStatus?.setText("网络良好")
                }
            }

        })
    }
    fun pausePush(){
        mLivePusher?.pausePusher()
    }
    fun resumePush(){
        mLivePusher?.resumePusher()
    }
    /**
     * Stops BGM, then pushing, then the preview, and then unregisters the phone, rotation and
     * sensor listeners that initBeauty registered.
     */
    fun endPush(){
        mLivePusher?.stopBGM()
        mLivePusher?.stopPusher()
        mLivePusher?.stopCameraPreview(false)
        mPhoneListener?.let {
            (mContext?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.listen(
                it,
                PhoneStateListener.LISTEN_NONE
            )
        }
        mRotationObserver?.stopObserver()
        mSensorManager?.unregisterListener(this)
    }
    /**
     * Applies a quality preset, then overrides resolution, automatic bitrate and bitrate on the
     * config read back from the pusher. The local variable shadows the field, so mLivePushConfig
     * is not updated.
     */
    fun changePushPK(){
        mLivePusher?.setVideoQuality(4, true, true);
        var mLivePushConfig = mLivePusher?.getConfig()
        mLivePushConfig?.setVideoResolution(0)
        mLivePushConfig?.setAutoAdjustBitrate(false)
        mLivePushConfig?.setVideoBitrate(800)
        mLivePusher?.setConfig(mLivePushConfig)
    }
    /**
     * Applies a different preset, then sets the GOP on the pusher's current config; the field is
     * shadowed here too.
     */
    fun changePushNormal(){
        mLivePusher?.setVideoQuality(2, false, false)
        var mLivePushConfig = mLivePusher?.getConfig()
        mLivePushConfig?.setVideoEncodeGop(2)
        mLivePusher?.setConfig(mLivePushConfig)
    }

    /**
     * Width is half the screen and height is 16:9 portrait, computed left to right in integers: a
     * 1080 screen gives 540 × (540*16/9) = 540 × 960. New RelativeLayout params are then copied
     * from these with a 126 dp top margin.
     */
    fun showVideoViewToLeft(){
        var mParams: ViewGroup.LayoutParams? = mTXCloudVideoView?.getLayoutParams()
        var screenWidth = ScreenUtils.getScreenWidth()
        mParams?.width = screenWidth/2
        mParams?.height = screenWidth/2*16/9
        mTXCloudVideoView?.setLayoutParams(mParams)
        var mleftParams =  RelativeLayout.LayoutParams(mTXCloudVideoView?.getLayoutParams())
        var top = DensityUtils.getDip2px(126)
        mleftParams.setMargins(0,top,0,0);
        mTXCloudVideoView?.setLayoutParams(mleftParams)
    }
    /**
     * Restores full-size match-parent params and clears the margin set by showVideoViewToLeft.
     */
    fun changeVideoViewToBig(){
        var mParams: ViewGroup.LayoutParams? = mTXCloudVideoView?.getLayoutParams()
        mParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        mParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        mTXCloudVideoView?.setLayoutParams(mParams)
        var mleftParams =  RelativeLayout.LayoutParams(mTXCloudVideoView?.getLayoutParams())
        mleftParams.setMargins(0,0,0,0);
        mTXCloudVideoView?.setLayoutParams(mleftParams)
    }
    /**
     * Ringing and off-hook pause pushing, idle resumes it. Nothing happens once the weakly held
     * pusher has been collected.
     */
    class TXPhoneStateListener(pusher: TXLivePusher) : PhoneStateListener() {
        var mPusher: WeakReference<TXLivePusher>
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            super.onCallStateChanged(state, incomingNumber)
            val pusher = mPusher.get()
            when (state) {
                TelephonyManager.CALL_STATE_IDLE ->                 //空闲状态
                    pusher?.resumePusher()

                TelephonyManager.CALL_STATE_RINGING ->                 //电话状态
                    pusher?.pausePusher()

                TelephonyManager.CALL_STATE_OFFHOOK ->                 //接听状态
                    pusher?.pausePusher()
            }
        }

        init {
            mPusher = WeakReference(pusher)
        }
    }

    /**
     * Empty; push events are handled by the listener set in startPush.
     */
    override fun onPushEvent(event: Int, params: Bundle?) {

    }

    override fun onNetStatus(status: Bundle?) {
    }
}
