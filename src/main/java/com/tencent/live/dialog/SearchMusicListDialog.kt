/*
 * Lets the user search music by keyword, page through the results and download a chosen track.
 * Pressing search resets mPage to 1 and posts the query. Reaching the list's end raises mPage and
 * fetches the next page, which is appended to the list instead of replacing it. Tapping an item's
 * download button asks the server for a download address and any lyrics, then saves them as
 * <hash>.lrc and <hash>.mp3 under Constants.MUSIC_PATH. The registered ActionListener is told only
 * after the audio download succeeds. mPage and mContent are shared by the search button, the
 * load-more callback and the request callbacks.
 */
package com.tencent.live.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.tencent.live.R
import com.tencent.live.adapter.MusicListAdapter
import com.tencent.live.music.LiveMusicBean
import com.tencent.live.music.MusicUrlBean
import com.v.common.data.Constants
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.dialog.base.BaseBottomSheetDialogFragment
import com.v.common.util.DownloadUtil
import com.v.common.util.FileUtil
import com.v.common.util.LogUtils
import com.v.common.util.SoftInputUtil
import com.v.common.util.showCenterToast
import kotlinx.android.synthetic.main.dialog_search_music.*
import java.io.File

class SearchMusicListDialog : BaseBottomSheetDialogFragment() {

  private val mAdapter: MusicListAdapter by lazy {
    MusicListAdapter()
  }
  private var mDownloadUtil: DownloadUtil? = null
  /**
   * One-based page index sent with each search request. A new search sets it to 1, each load-more
   * raises it before the request, and a failed later page lowers it again so that a retry asks for
   * the same page.
   */
  private var mPage: Int = 1
  private var mPageSize: Int = 20
  /**
   * Last submitted query. Load-more requests reuse it, so typing in the field without pressing
   * search does not change what the next pages contain.
   */
  private var mContent: String? = null
  private var mActionListener: ActionListener? = null

  override fun getLayoutId(): Int {
    return R.layout.dialog_search_music
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(0, R.style.BottomSheetDialogStyle)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    rv_music.layoutManager = LinearLayoutManager(context)
    rv_music.adapter = mAdapter
    mAdapter.loadMoreModule?.setOnLoadMoreListener {
      mPage++
      getSearchList()
    }
    mAdapter.addChildClickViewIds(R.id.btn_download, R.id.tv_play)
    mAdapter.setOnItemChildClickListener { adapter, view, position ->
      if (view.id == R.id.btn_download) {
        val item = mAdapter.data[position]
        getMusicUrl(item)
      }
    }
    tv_close.setOnClickListener {
      dismiss()
    }
    btn_search.setOnClickListener {
      mContent = et_search.text.toString()
      // A blank field shows a toast and sends no request.
      if (!mContent.isNullOrEmpty()) {
        mPage = 1
        getSearchList()
        SoftInputUtil.hideKeyboardFrom(this@SearchMusicListDialog.actContext, et_search)
      } else {
        showCenterToast("请输入您需要搜索的内容")
      }
    }
  }

  private fun getSearchList() {

    RetrofitClient.getInstance()
      .invokePost(
        context,
        "api/music/searchMusic",
        mutableMapOf(
          "page" to mPage,
          "size" to mPageSize,
          "searchKey" to mContent
        )
      )
      .subscribe(object :
        CommonSubscriber<BaseResponse<List<LiveMusicBean>>>(context, false, false) {
        override fun onSuccess(t: BaseResponse<List<LiveMusicBean>>?) {
          mAdapter?.loadMoreModule?.loadMoreComplete()
          // Page 1 replaces the whole list, so a new search drops the earlier results.
          if (mPage == 1) {
            mAdapter.setList(t?.data)
          } else {
            t?.data?.let {
              mAdapter.addData(it)
            }
          }
          // Only an empty or missing reply ends paging. A short page, such as 5 items out of 20,
          // does not end it.
          if (t?.data.isNullOrEmpty()) {
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
          }
        }

        override fun onError(msg: String?, code: String?) {
          showCenterToast(msg)
          // The check keeps the index at 1 or above, so a failed first page cannot drop it to 0.
          if (mPage > 1) {
            mPage--
          }
          mAdapter?.loadMoreModule?.loadMoreFail()
        }
      })
  }


  /**
   * Resolves the track's download address by its song_hash before anything is written to disk.
   */
  private fun getMusicUrl(musicBean: LiveMusicBean) {
    RetrofitClient.getInstance()
      .invokePost(
        context,
        "api/music/downMusic",
        mutableMapOf("songHash" to musicBean.song_hash)
      )
      .subscribe(object :
        CommonSubscriber<BaseResponse<MusicUrlBean>>(context, false, false) {
        override fun onSuccess(t: BaseResponse<MusicUrlBean>?) {
          if (!TextUtils.isEmpty(t?.data?.downloadAddress)) {
            musicBean?.let {
              // One downloader is created on first use and reused for every later download in this
              // dialog.
              if (mDownloadUtil == null) {
                mDownloadUtil = DownloadUtil()
              }
              val hash = musicBean?.song_hash
              // The folder is created if missing, so both the lyric file and the audio file have a
              // place to go.
              val file = File(Constants.MUSIC_PATH)
              if (!file.exists()) {
                file.mkdirs()
              }
              // Lyrics are stored next to the track as <hash>.lrc
              if (!TextUtils.isEmpty(t?.data?.musicLyric)) {
                FileUtil.saveStringToFile(
                  file,
                  t?.data?.musicLyric!!,
                  hash + ".lrc"
                )
              }
              // The audio file shares the hash as its base name with the lyric file, which links
              // the two.
              mDownloadUtil?.download(
                "downloadMusic", file, "$hash.mp3", t?.data?.downloadAddress,
                object : DownloadUtil.Callback {
                  override fun onProgress(progress: Int) {
                  }

                  override fun onSuccess(file: File?) {
                    LogUtils.e("歌曲下载完成了哦")
                    mActionListener?.onChoose(musicBean)
                  }

                  override fun onError(e: Throwable?) {
                  }
                })
            }
          } else {
            // When the address is missing or empty, a toast is shown and nothing is saved, not
            // even the lyrics.
            showCenterToast("歌曲下载地址无效")
          }
        }

        override fun onError(msg: String?, code: String?) {
          showCenterToast(msg)
        }
      })
  }


  /**
   * The listener must be set before a download finishes. With no listener set, the finished
   * download is not reported.
   */
  fun setActionListener(actionListener: ActionListener) {
    mActionListener = actionListener
  }

  interface ActionListener {
    fun onChoose(musicBean: LiveMusicBean)
  }
}
