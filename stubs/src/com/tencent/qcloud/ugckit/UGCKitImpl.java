// Stand-in for ugckit's UGCKitImpl: the application context.
package com.tencent.qcloud.ugckit;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

public class UGCKitImpl {
    public static Context getAppContext() {
        return Utils.getApp();
    }
}
