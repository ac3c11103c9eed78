// Stand-in for LiteAV's TXLivePushConfig: records the push settings.
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {
    int homeOrientation;
    int videoResolution;
    boolean autoAdjustBitrate;
    int videoBitrate;
    int videoEncodeGop;
    Bitmap pauseImg;
    int pauseFlag;

    public void setHomeOrientation(int orientation) {
        homeOrientation = orientation;
    }

    public void setVideoResolution(int resolution) {
        videoResolution = resolution;
    }

    public void setAutoAdjustBitrate(boolean enable) {
        autoAdjustBitrate = enable;
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public void setVideoEncodeGop(int gop) {
        videoEncodeGop = gop;
    }

    public void setPauseImg(Bitmap bitmap) {
        pauseImg = bitmap;
    }

    public void setPauseFlag(int flag) {
        pauseFlag = flag;
    }
}
