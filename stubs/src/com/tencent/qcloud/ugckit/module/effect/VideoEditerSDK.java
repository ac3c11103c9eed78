// Stand-in for ugckit's VideoEditerSDK: holds the video editor, which this build never creates.
package com.tencent.qcloud.ugckit.module.effect;

public class VideoEditerSDK {
    /** The editor's calls made on release. */
    public static class Editer {
        public void setVideoGenerateListener(Object listener) {
        }

        public void release() {
        }
    }

    private static VideoEditerSDK sInstance;
    private Editer editer;

    public static synchronized VideoEditerSDK getInstance() {
        if (sInstance == null) sInstance = new VideoEditerSDK();
        return sInstance;
    }

    public Editer getEditer() {
        return editer;
    }

    public void clear() {
        editer = null;
    }
}
