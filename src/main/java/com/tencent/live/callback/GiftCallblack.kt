/*
 * Single-method listener interface; implementers receive onRepeat calls, which take no arguments
 * and return nothing.
 */
package com.tencent.live.callback

interface GiftCallblack {
    //礼物连击回调
    fun onRepeat()
}
