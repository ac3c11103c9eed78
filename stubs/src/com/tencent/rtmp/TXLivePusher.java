// Stand-in for LiteAV's TXLivePusher (camera capture and stream push): records state; startPusher reports PUSH_EVT_PUSH_BEGIN on the main looper.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    public interface VideoCustomProcessListener {
        int onTextureCustomProcess(int texture, int width, int height);

        void onTextureDestoryed();

        void onDetectFacePoints(float[] points);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config = new TXLivePushConfig();
    private ITXLivePushListener pushListener;
    private VideoCustomProcessListener processListener;
    private TXCloudVideoView previewView;
    private String pushUrl;
    private boolean pushing;
    private boolean paused;
    private boolean frontCamera = true;
    private boolean flashOn;
    private int renderRotation;
    private int videoQuality;
    private String bgmPath;
    private boolean bgmPaused;
    private boolean screenCapture;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public TXLivePushConfig getConfig() {
        return config;
    }

    public void setVideoProcessListener(VideoCustomProcessListener listener) {
        // Stored but never called, as no frames are captured; the real pusher calls
        // onTextureCustomProcess for each camera frame.
        processListener = listener;
    }

    public void setPushListener(ITXLivePushListener listener) {
        pushListener = listener;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        previewView = null;
    }

    public int startPusher(String url) {
        pushUrl = url;
        pushing = true;
        paused = false;
        mainHandler.post(() -> {
            if (pushing && pushListener != null) pushListener.onPushEvent(TXLiveConstants.PUSH_EVT_PUSH_BEGIN, new Bundle());
        });
        return 0;
    }

    public void stopPusher() {
        pushing = false;
    }

    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    public boolean isPushing() {
        return pushing;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public boolean turnOnFlashLight(boolean enable) {
        flashOn = enable;
        // Always true, even on the front camera; the real pusher returns false when the flash
        // cannot be switched on.
        return true;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        videoQuality = quality;
    }

    public void startScreenCapture() {
        screenCapture = true;
    }

    public void stopScreenCapture() {
        screenCapture = false;
    }

    public boolean playBGM(String path) {
        // The path is not checked and true is returned; the real pusher returns false when the
        // music cannot be played.
        bgmPath = path;
        bgmPaused = false;
        return true;
    }

    public boolean pauseBGM() {
        bgmPaused = true;
        return true;
    }

    public boolean resumeBGM() {
        bgmPaused = false;
        return true;
    }

    public boolean stopBGM() {
        bgmPath = null;
        return true;
    }
}
