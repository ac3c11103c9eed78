/*
 * Callback for a socket that gets raw JSON message strings and connect, failure and close events.
 */
package com.tencent.live.socket;

public interface IReceiveMessage {
    void onMessage(String msgJson);

    void onConnectFailed();

    void onConnectSuccess();

    void onClose();
}
