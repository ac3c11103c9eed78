// Stand-in for ugckit's TCUserMgr: the VOD user id (none here).
package com.tencent.qcloud.ugckit.module.upload;

public class TCUserMgr {
    private static final TCUserMgr INSTANCE = new TCUserMgr();

    public static TCUserMgr getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return "";
    }
}
