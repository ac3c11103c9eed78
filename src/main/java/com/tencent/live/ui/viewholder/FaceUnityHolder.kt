/*
 * Connects beauty rendering to a live pusher. initBeauty builds the FURenderer and hooks the
 * pusher's texture callback, so every camera frame is drawn through the renderer. It also
 * registers a call-state listener, an observer on the system auto-rotate setting, and an
 * accelerometer listener. Accelerometer readings set the renderer's device orientation, and
 * rotation changes write a home orientation into the shared mLivePushConfig and reapply it to the
 * pusher. mLivePusher must be set before initBeauty for the texture hook and call listener to
 * exist, and release undoes the three registrations.
 */
package com.tencent.live.ui.viewholder

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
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
import android.view.Surface

import com.faceunity.nama.FURenderer
import com.faceunity.nama.ui.FaceUnityView
import com.tencent.rtmp.ITXLivePushListener
import com.tencent.rtmp.TXLivePushConfig
import com.tencent.rtmp.TXLivePusher
import com.tencent.rtmp.ui.TXCloudVideoView

import java.lang.ref.WeakReference

class FaceUnityHolder(var rtmpUrl: String?=null, var mTXCloudVideoView: TXCloudVideoView?=null, var faceUnityView : FaceUnityView?=null, var mLivePusher: TXLivePusher?=null,var activity: Activity) : ITXLivePushListener,
        FURenderer.OnTrackStatusChangedListener, SensorEventListener {
    /**
     * Time of the first processed frame, read by later callbacks to bound the 200 ms double-render
     * window.
     */
    private var currentTime: Long = 0
    private val TAG = "FaceUnityHolder"
    private val VIDEO_SRC_SCREEN = 1 // 录屏推流
    private var VIDEO_SRC_CAMERA = 0 // 摄像头推流
    private var mPhoneListener: PhoneStateListener? = null // 电话状态监听，通话时暂停推流，挂断恢复推流
    private var mRotationObserver: RotationObserver? = null // 屏幕旋转监听
    // 系统自带传感器管理器
    private var mSensorManager: SensorManager? = null

    /**
     * The single config object given to the pusher in initBeauty; the rotation code mutates it and
     * calls setConfig again so changes take effect.
     */
    private var mLivePushConfig: TXLivePushConfig? = null
    private var mFURenderer: FURenderer? = null

    fun initBeauty() {
        // 创建 FURenderer
        mFURenderer = FURenderer.Builder(activity)
                .setInputTextureType(0)
                .setOnTrackStatusChangedListener(this)
                .setCreateMakeup(true)
                .setCreateBodySlim(true)
                .setCreateSticker(true)
                .build()
        // The panel shares this renderer, so module changes made in the UI act on the same
        // instance that draws frames.
        faceUnityView?.setModuleManager(mFURenderer)
        mLivePushConfig = TXLivePushConfig()
        mLivePusher?.setConfig(mLivePushConfig)
        mLivePusher?.setVideoProcessListener(object : TXLivePusher.VideoCustomProcessListener {
            // Reset to true when the texture is destroyed, so the next texture re-creates the
            // renderer's surface state before drawing.
            private var mIsFirstFrame = true

            // 纹理回调
            override fun onTextureCustomProcess(texture: Int, width: Int, height: Int): Int {
                if (mIsFirstFrame) {
                    Log.d(TAG, "onTextureCustomProcess: texture:$texture, width:$width, height:$height")
                    mFURenderer?.onSurfaceCreated()
                    mIsFirstFrame = false
                    currentTime = System.currentTimeMillis()
                    // The first frame only initialises the renderer and returns 0 rather than a
                    // processed texture id.
                    return 0
                }
                // 首帧后200ms内每次回调额外渲染一帧
                if (System.currentTimeMillis() - currentTime < 200) {
                    // The result is discarded; inside the window each callback draws twice, e.g. a
                    // frame at 150 ms after the first is rendered twice, one at 250 ms once.
                    mFURenderer?.onDrawFrameSingleInput(texture, width, height)
                }
                // Falls back to 0 when the renderer is null.
                return mFURenderer?.onDrawFrameSingleInput(texture, width, height) ?: 0
            }

            override fun onTextureDestoryed() {
                Log.d(TAG, "onTextureDestroyed tid:" + Thread.currentThread().id)
                mFURenderer?.onSurfaceDestroyed()
                mIsFirstFrame = true
            }
            override fun onDetectFacePoints(floats: FloatArray) { }
        })
        // Created only when a pusher exists, so with a null pusher no call-state listening is
        // registered.
        mPhoneListener = if (mLivePusher != null) TXPhoneStateListener(mLivePusher!!) else null
        val tm: TelephonyManager = activity.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        mPhoneListener?.let { tm.listen(it, PhoneStateListener.LISTEN_CALL_STATE) }
        // The no-argument Handler binds to the calling thread's Looper, so initBeauty must run on
        // a thread that has one, normally the main thread.
        mRotationObserver = RotationObserver(Handler())
        mRotationObserver!!.startObserver()
        mSensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val mSensor = mSensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        mSensorManager!!.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun release() {
        // Unregisters by listening with LISTEN_NONE on the same TelephonyManager service.
        mPhoneListener?.let {
            (activity.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(it, PhoneStateListener.LISTEN_NONE)
        }
        mRotationObserver?.stopObserver()
        mSensorManager?.unregisterListener(this)
    }

    override fun onTrackStatusChanged(type: Int, status: Int) {
        activity.runOnUiThread {}
    }


    /**
     * Runs only after initBeauty registered it, so mFURenderer is already built when the non-null
     * assertions run.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val gravityX = event.values[0]
        val gravityY = event.values[1]
        // Both axes at or below 3 leave the last orientation unchanged; e.g. x=9.8, y=0.5 gives
        // |x|>|y| and x>0, so 270 is sent.
        if (Math.abs(gravityX) > 3 || Math.abs(gravityY) > 3) {
            if (Math.abs(gravityX) > Math.abs(gravityY)) {
                if (gravityX > 0) { // landscape
                    mFURenderer!!.onDeviceOrientationChanged(270)
                } else {// reverse landscape (button on the right)
                    mFURenderer!!.onDeviceOrientationChanged(90)
                }
            } else {
                if (gravityY > 0) { // normal portrait
                    mFURenderer!!.onDeviceOrientationChanged(0)
                } else { // reverse portrait
                    mFURenderer!!.onDeviceOrientationChanged(180)
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    private inner class RotationObserver(handler: Handler?) : ContentObserver(handler) {
        var mResolver: ContentResolver = activity.contentResolver
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // With auto-rotate off the pusher is pinned to home orientation 1 and render rotation
            // 0; with it on the orientation is derived from the display.
            if (isActivityCanRotation()) {
                onActivityRotation()
            } else {
                mLivePushConfig?.setHomeOrientation(1)
                mLivePusher?.setRenderRotation(0)
                mLivePusher?.setConfig(mLivePushConfig)
            }
        }

        fun startObserver() {
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this)
        }

        fun stopObserver() {
            mResolver.unregisterContentObserver(this)
        }
    }

    protected fun isActivityCanRotation(): Boolean {
        // 判断auto-rotation是否打开
        var flag = 0
        // A missing setting reads as 0 and counts as auto-rotate off.
        flag = Settings.System.getInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
        return if (flag == 0) {
            false
        } else {
            true
        }
    }

    // MARK: - 屏幕旋转处理逻辑
    protected fun onActivityRotation() {
        // Null when the window manager or display is unavailable, which takes the else branch and
        // behaves like ROTATION_0.
        var screenOrientation = activity.windowManager?.defaultDisplay?.let{ it.rotation }

        val isLandscape: Int
        // Each display rotation maps to a home orientation and a landscape flag, e.g. ROTATION_90
        // gives home orientation 0 and isLandscape 1.
        val homeOrientation: Int = when (screenOrientation) {
            Surface.ROTATION_0 -> {
                isLandscape = 0
                1
            }
            Surface.ROTATION_180 -> {
                isLandscape = 0
                3
            }
            Surface.ROTATION_90 -> {
                isLandscape = 1
                0
            }
            Surface.ROTATION_270 -> {
                isLandscape = 1
                2
            }
            else -> {
                isLandscape = 0
                1
            }
        }

        mLivePusher?.setRenderRotation(0)
        mLivePushConfig?.setHomeOrientation(homeOrientation)
        // Reconfiguration happens only while pushing and requires mLivePusher to be non-null here.
        if (mLivePusher!!.isPushing()) {
            if (VIDEO_SRC_CAMERA == VIDEO_SRC_CAMERA) {
                // The config is applied first, then the preview is stopped and restarted into
                // mTXCloudVideoView so the new orientation is used.
                mLivePusher?.setConfig(mLivePushConfig)
                mLivePusher?.stopCameraPreview(true)
                mLivePusher?.startCameraPreview(mTXCloudVideoView)
            } else if (VIDEO_SRC_SCREEN == VIDEO_SRC_CAMERA) {
                if (isLandscape != 0) {
                    mLivePushConfig!!.setVideoResolution(3)
                } else {
                    mLivePushConfig!!.setVideoResolution(0)
                }
                mLivePusher?.setConfig(mLivePushConfig)
                mLivePusher?.stopScreenCapture()
                mLivePusher?.startScreenCapture()
            }
        }
    }

    /**
     * Holds the pusher weakly, so the registered listener does not keep the pusher from being
     * collected.
     */
    class TXPhoneStateListener(pusher: TXLivePusher) : PhoneStateListener() {
        var mPusher: WeakReference<TXLivePusher>
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            super.onCallStateChanged(state, incomingNumber)
            val pusher = mPusher.get()
            // Idle resumes pushing while off-hook or ringing pauses it; if the pusher has been
            // collected every state is ignored.
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> if (pusher != null) pusher.resumePusher()
                TelephonyManager.CALL_STATE_OFFHOOK -> if (pusher != null) pusher.pausePusher()
                TelephonyManager.CALL_STATE_RINGING -> if (pusher != null) pusher.pausePusher()
            }
        }

        init {
            mPusher = WeakReference(pusher)
        }
    }

    /**
     * Network status and push events are received but not acted on.
     */
    override fun onNetStatus(status: Bundle?) {}
    override fun onPushEvent(event: Int, param: Bundle?) {

    }



}
