// Stand-in for ugckit's NetworkUtil: network-change watching is not needed here.
package com.tencent.qcloud.ugckit.utils;

import android.content.Context;

public class NetworkUtil {
    private static NetworkUtil sInstance;

    public static synchronized NetworkUtil getInstance(Context context) {
        if (sInstance == null) sInstance = new NetworkUtil();
        return sInstance;
    }

    public void registerNetChangeReceiver() {
    }
}
