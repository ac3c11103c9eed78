/*
 * Event wrapping one raw socket message string.
 */
package com.tencent.live.event

class SocketMessageEvent(var msg: String)
