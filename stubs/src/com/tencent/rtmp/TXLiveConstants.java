// Stand-in for LiteAV's TXLiveConstants: the event codes, bundle keys and modes the app uses (values chosen here).
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final int PUSH_EVT_PUSH_BEGIN = 1;
    public static final int PUSH_WARNING_NET_BUSY = 2;
    public static final int PUSH_WARNING_RECONNECT = 3;
    public static final int PUSH_ERR_NET_DISCONNECT = -1;

    public static final int PLAY_EVT_PLAY_BEGIN = 11;
    public static final int PLAY_EVT_CHANGE_RESOLUTION = 12;
    public static final int PLAY_ERR_NET_DISCONNECT = -11;

    public static final String EVT_PARAM1 = "EVT_PARAM1";
    public static final String EVT_PARAM2 = "EVT_PARAM2";
    public static final String NET_STATUS_NET_SPEED = "NET_SPEED";

    public static final int RENDER_MODE_FULL_FILL_SCREEN = 0;
    public static final int RENDER_MODE_ADJUST_RESOLUTION = 1;

    public static final int VIDEO_ANGLE_HOME_DOWN = 1;
}
