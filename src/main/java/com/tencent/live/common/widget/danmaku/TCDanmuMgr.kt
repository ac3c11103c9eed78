/*
 * Thin wrapper that forwards danmu, pause, resume and release to an IDanmakuView; with no view
 * set, every call does nothing.
 */
package com.tencent.live.common.widget.danmaku

import android.content.Context

import master.flame.danmaku.controller.IDanmakuView

/**
 * 弹幕管理：把弹幕交给 DanmakuView 显示
 */
class TCDanmuMgr(context: Context?) {

    private var mDanmakuView: IDanmakuView? = null

    fun setDanmakuView(danmakuView: IDanmakuView?) {
        mDanmakuView = danmakuView
    }

    /**
     * 显示一条弹幕："昵称：内容"
     */
    fun addDanmu(headUrl: String?, name: String?, text: String?) {
        // Nulls become empty, so name "Amy" with a null text gives "Amy：".
        mDanmakuView?.addDanmaku("${name ?: ""}：${text ?: ""}")
    }

    fun pause() {
        mDanmakuView?.pause()
    }

    fun resume() {
        mDanmakuView?.resume()
    }

    fun destroy() {
        mDanmakuView?.release()
        mDanmakuView = null
    }
}
