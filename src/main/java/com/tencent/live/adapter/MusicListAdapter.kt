/*
 * Lists searched songs by name and singer and updates each row's download progress in place.
 * updateItem looks up a row position by song hash in mMap, stores the progress on that bean and
 * asks for a partial rebind with the REFRESH_DOWN_PROGRESS payload. The payload convert then turns
 * the row into its loading state. Progress updates only reach rows whose hash mMap already maps to
 * a position.
 */
package com.tencent.live.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.button.MaterialButton
import com.tencent.live.R
import com.tencent.live.music.LiveMusicBean

class MusicListAdapter :
    BaseQuickAdapter<LiveMusicBean, BaseViewHolder>(R.layout.item_search_music), LoadMoreModule {

    private var mMusicClickListener: MusicClickListener? = null

    /**
     * Payload value passed to notifyItemChanged to mark a rebind that only refreshes progress.
     */
    public val REFRESH_DOWN_PROGRESS = 1

    /**
     * Maps song_hash to adapter position. An entry is removed once its download reaches 100.
     */
    private var mMap = HashMap<String, Int>()

    override fun convert(holder: BaseViewHolder, item: LiveMusicBean) {
        holder.setText(R.id.tv_music_name, item.songname)
        holder.setText(R.id.tv_singer_name, item.singername)
    }

    /**
     * Runs for partial rebinds. Only the first payload is read, and it must be an Int.
     */
    override fun convert(
        holder: BaseViewHolder,
        item: LiveMusicBean,
        payloads: List<Any>
    ) {
        super.convert(holder, item, payloads)
        val `object` = payloads[0]
        val progress = (`object` as Int).toInt()
        if (progress == REFRESH_DOWN_PROGRESS) {
            refrshProgress(holder, item)
        }
    }

    fun updateItem(musicId: String, progress: Int) {
        if (TextUtils.isEmpty(musicId)) {
            return
        }
        // Returns early when no positions are tracked or the list is empty.
        if (mMap?.size == 0) return
        if (data.size == 0) return
        val item = mMap?.get(musicId)
        if (item != null) {
            // Drops positions outside the current data. The hash check that follows keeps a
            // shifted list from updating the wrong row.
            if (item < 0 || item >= data.size) return
            val bean = data[item] as LiveMusicBean
            if (bean == null) return
            if (musicId == bean.song_hash) {
                bean.progress = progress
                notifyItemChanged(item, REFRESH_DOWN_PROGRESS)
                // At 100 the hash is forgotten, so any later update for that song is ignored.
                if (progress == 100) {
                    mMap?.remove(musicId)
                }
            }
        }
    }

    /**
     * Switches the row to its loading state by hiding the download and play buttons and showing
     * the raw progress value. For example, progress 40 shows 已下载：40.
     */
    fun refrshProgress(helper: BaseViewHolder, item: LiveMusicBean) {
        helper.getView<TextView>(R.id.tv_loading).visibility = View.VISIBLE
        helper.getView<MaterialButton>(R.id.btn_download).visibility = View.GONE
        helper.getView<TextView>(R.id.tv_play).visibility = View.GONE
        // The play view's tag keeps the row's current position.
        helper.getView<TextView>(R.id.tv_play).tag = helper.getAdapterPosition()
        helper.setText(R.id.tv_loading, "已下载：" + item.progress)
    }


    /**
     * Callbacks for choosing and downloading a song, and for removal with the song id and a list
     * size.
     */
    interface MusicClickListener{
        fun onChoose(bean: LiveMusicBean?)
        fun onDownLoad(bean : LiveMusicBean?)
        fun onItemRemoved(musicId: String, listSize: Int)

    }

    fun setMusicClickListener(listener: MusicClickListener){
        mMusicClickListener = listener
    }

}
