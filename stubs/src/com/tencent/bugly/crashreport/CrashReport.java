// Stand-in for the Bugly crash-report SDK (uploads to its vendor): initialising does nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
