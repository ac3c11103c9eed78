/*
 * Event that SocketService posts with true on connect and false on disconnect.
 */
package com.tencent.live.event

class SocketStateEvent(var isConn: Boolean)
