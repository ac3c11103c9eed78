/*
 * Shows the current song's name and lyrics and starts playing its mp3. Playback goes through the
 * given push view holder, or through the shared MLVBLiveRoom when there is none. The close button
 * calls stopBgm on the host activity, and pause and resume are passed on only to the push view
 * holder.
 */
package com.tencent.live.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.tencent.live.R
import com.tencent.live.liveroom.MLVBLiveRoom
import com.tencent.live.music.LiveMusicBean
import com.tencent.live.ui.live.LiveAnchorActivity
import com.tencent.live.ui.live.TCCameraAnchorActivity
import com.v.common.data.Constants

import java.io.File

/**
 * 背景音乐：显示歌名和歌词，通过推流器播放已下载的歌曲（MUSIC_PATH/<song_hash>.mp3）
 */
class LiveMusicViewHolder(
    context: AppCompatActivity,
    parentView: ViewGroup?,
    private val mPushViewHolder: LivePushViewHolder?
) : BaseViewHoler(context, parentView) {

    private var mTvName: TextView? = null
    private var mTvLyric: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_live_music
    }

    override fun init() {
        mTvName = findViewById(R.id.tv_music_name) as TextView?
        mTvLyric = findViewById(R.id.tv_lyric) as TextView?
        findViewById(R.id.iv_music_close)?.setOnClickListener {
            // Only these two host types react to the close tap; with any other host it does
            // nothing.
            when (val host = mContext) {
                is LiveAnchorActivity -> host.stopBgm()
                is TCCameraAnchorActivity -> host.stopBgm()
            }
        }
    }

    fun play(musicBean: LiveMusicBean) {
        // Null parts become empty, so a song with no singer shows as "name - ".
        mTvName?.text = "${musicBean.songname ?: ""} - ${musicBean.singername ?: ""}"
        val lyric = File(Constants.MUSIC_PATH, "${musicBean.song_hash}.lrc")
        // LRC 每行形如 "[00:12.34]歌词"，去掉时间标签后显示
        mTvLyric?.text = if (lyric.exists()) {
            // Removes every bracketed tag on a line, so "[00:12.34][00:40.00]Hi" becomes "Hi", and
            // tag-only lines such as metadata end up empty and are dropped.
            lyric.readLines().map { it.replace(Regex("\\[[^\\]]*\\]"), "").trim() }
                .filter { it.isNotEmpty() }.joinToString("\n")
        } else ""
        // Hidden when there is no .lrc file or nothing is left after stripping the tags.
        mTvLyric?.visibility = if (mTvLyric?.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        val path = File(Constants.MUSIC_PATH, "${musicBean.song_hash}.mp3").absolutePath
        if (mPushViewHolder != null) {
            mPushViewHolder.startBgm(path)
        } else {
            // This fallback path is not paused or resumed by onPause and onResume.
            mContext?.let { MLVBLiveRoom.sharedInstance(it).playBGM(path) }
        }
    }

    override fun onPause() {
        super.onPause()
        mPushViewHolder?.pauseBgm()
    }

    override fun onResume() {
        super.onResume()
        mPushViewHolder?.resumeBgm()
    }
}
