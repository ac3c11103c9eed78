// Stand-in for ugckit's TCVideoPublishKit: its publish listener.
package com.tencent.qcloud.ugckit.module.upload;

public class TCVideoPublishKit {
    public interface OnPublishListener {
        void onPublishCompleted();

        void onPublishCanceled();
    }
}
