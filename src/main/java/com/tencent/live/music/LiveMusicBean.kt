/*
 * Holds one song's metadata plus a playback or download progress value.
 */
package com.tencent.live.music

/**
 * Every string field defaults to null and progress defaults to 0, so an empty instance can be
 * built; the var fields can be changed after construction.
 */
data class LiveMusicBean(val duration: String? = null,
                         var singername: String? = null,
                         val filename: String? = null,
                         var song_hash: String? = null,
                         val album_audio_id: String? = null,
                         val audio_id: String? = null,
                         val filesize: String? = null,
                         var songname: String? = null,
                         val audioId: String? = null,
                         val songname_original: String? = null,
                         var progress: Int = 0)
