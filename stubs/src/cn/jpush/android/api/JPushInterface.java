// Stand-in for the JPush push SDK's JPushInterface (push service): no connection; a fixed local registration id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "local-registration-id";
    }
}
