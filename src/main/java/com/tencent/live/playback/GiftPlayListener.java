/*
 * Callback that is told when a gift's playback has completed.
 */
package com.tencent.live.playback;

public interface GiftPlayListener {

    void playComplete();
}
