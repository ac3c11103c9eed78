/*
 * Pairs a download address with lyric text for one track.
 */
package com.tencent.live.music

data class MusicUrlBean(var downloadAddress: String? = null,
                        var musicLyric: String? = null)
