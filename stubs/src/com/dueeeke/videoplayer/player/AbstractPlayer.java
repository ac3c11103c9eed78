// Stand-in for DKPlayer's AbstractPlayer: the media-player type parameter of VideoView (nothing decodes here).
package com.dueeeke.videoplayer.player;

public abstract class AbstractPlayer {
}
