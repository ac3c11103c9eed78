/*
 * Plays a list of business videos passed in the intent in a vertical ViewPager2, one full page per
 * video. A single MyVideoView with a TikTokController is reused: startPlay detaches it from its
 * old page and inserts it into the container of the holder whose position matches. The page
 * callback posts startPlay on selection and tracks the scroll direction. The same callback pauses
 * preloading while the pager moves and resumes it when it goes idle. Lifecycle hooks release the
 * player on pause and stop, restart the current page on resume, and drop all preload tasks on
 * destroy.
 */
package com.v.shortvideo.ui.mine.business

import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.v.common.ui.activity.BaseActivity
import com.v.common.util.LogUtils
import com.v.common.util.StatusBarUtil
import com.v.shortvideo.R
import com.v.shortvideo.bean.BusinessVideoBean
import com.v.shortvideo.ui.adapter.BusinessVideoAdapter
import com.v.shortvideo.widget.MyVideoView
import com.v.shortvideo.widget.ViewPagerLayoutManager
import com.v.shortvideo.widget.video.Utils
import com.v.shortvideo.widget.video.cache.PreloadManager
import com.v.shortvideo.widget.video.controller.TikTokController

import kotlinx.android.synthetic.main.activity_business_video.*

class BusinessVideoActivity : BaseActivity() {
    override val layoutId = R.layout.activity_business_video
    override val translucentStatus = true
    override val darkMode = false

    // Falls back to -1 when the extra is missing; it is nullable only because intent is treated as
    // nullable.
    private val mPosition by lazy {
        intent?.getIntExtra("video_position", -1)
    }

    // A missing "video_list" extra makes this cast fail with an exception the first time the list
    // is read, in initRecyclerView.
    private val mVideoList: MutableList<BusinessVideoBean> by lazy {
        intent?.getSerializableExtra("video_list") as MutableList<BusinessVideoBean>
    }
    private var mPage: Int? = null

    //页面正在播放索引
    private var mCurPos: Int = -1

    private var mVideoView: MyVideoView? = null
    private var mController: TikTokController? = null
    private var mVideoAdapter: BusinessVideoAdapter? = null
    private var layoutManager: ViewPagerLayoutManager? = null
    private var mPreloadManager: PreloadManager? = null
    private var mViewPagerImpl: RecyclerView? = null

    override fun initView() {
        title_view.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        // The pager is set up before the player exists; startPlay is only reached through a posted
        // runnable, so the player is created by then.
        initRecyclerView()
        initVideoView()
    }


    private fun initVideoView() {
        mVideoView = MyVideoView(this)

        mVideoView?.setLooping(true)
        mVideoView?.setScreenScaleType(0)
        mController =
            TikTokController(this)
        mVideoView?.setVideoController(mController)
        mPreloadManager =
            PreloadManager.getInstance(this)
    }

    /**
     * 设置ViewPager2
     */
    private fun initRecyclerView() {
        //初始化Adapter
        mVideoAdapter = BusinessVideoAdapter(mVideoList, this)

        //初始化
        layoutManager = ViewPagerLayoutManager(this, ViewPager2.ORIENTATION_VERTICAL)

        vp2.adapter = mVideoAdapter
        vp2.setOverScrollMode(ViewPager2.OVER_SCROLL_NEVER)
        // Keeps four pages on each side laid out, so startPlay's scan of attached children can
        // also find nearby pages.
        vp2.setOffscreenPageLimit(4)
        //ViewPager2 内部的 RecyclerView
        mViewPagerImpl = vp2.getChildAt(0) as RecyclerView
        vp2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Captured when a drag starts, as the reference for the direction check below.
            private var mCurItem = 0 //当前需要显示的page的位置
            private var mIsReverseScroll = false
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // Direction only updates once the reported position differs from the drag-start
                // page. Dragging from 3 back toward 2 reports position 2, so it is reverse.
                // Dragging forward keeps reporting 3 and returns early until page 4 is reached.
                if (position == mCurItem) return
                mIsReverseScroll = position < mCurItem
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Reselecting the page that is already playing does not restart it.
                if (position == mCurPos) return

                //开始播放
                vp2.post(object : Runnable {
                    override fun run() {
                        startPlay(position)
                    }
                })
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    mCurItem = vp2.currentItem
                }
                // Preload pauses for any non-idle state (dragging or settling) around mCurPos,
                // which is still the old page because startPlay updates it later.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    mPreloadManager?.resumePreload(mCurPos, mIsReverseScroll)
                } else {
                    mPreloadManager?.pausePreload(mCurPos, mIsReverseScroll)
                }
            }
        })

        // Jumps without animation; this triggers onPageSelected and so the first playback.
        mPosition?.let { vp2.setCurrentItem(it, false) }
    }

    /**
     * 开始播放
     */
    private fun startPlay(position: Int) {

        if (mViewPagerImpl == null) return


        // If no attached child has the requested position, nothing plays and mCurPos keeps its old
        // value.
        for (i in 0 until mViewPagerImpl!!.childCount) {
            val itemView: View = mViewPagerImpl!!.getChildAt(i)
            // Assumes every child's tag holds a VideoHolder; any other tag throws on this cast.
            val viewHolder: BusinessVideoAdapter.VideoHolder =
                itemView.tag as BusinessVideoAdapter.VideoHolder

            if (viewHolder.mPosition == position) {
                //重置之前的状态
                mVideoView?.release()
                // The view must leave its old parent first, because Android throws when adding a
                // view that still has a parent.
                Utils.removeViewFormParent(mVideoView)
                val bean = mVideoList[position]
                val videoUrl = bean.videoUrl
                LogUtils.e("startPlay  url: " + bean.videoUrl)

                //开始播放当前页面
                val playerUrl = mPreloadManager?.getPlayUrl(videoUrl)
                LogUtils.e("startPlay: position: $position  url: $playerUrl")
                mCurPos = position
                mVideoView?.setUrl(playerUrl)
                mController?.addControlComponent(viewHolder.mTikTokView, true)

                // Index 0 places the video beneath the container's other children.
                viewHolder.mPlayerContainer.addView(mVideoView, 0)

                mVideoView?.start()

                break
            }
        }
    }

    override fun onResume() {
        super.onResume()
        //开始播放
        if (mCurPos != -1) {
            startPlay(mCurPos)
        }
    }

    override fun onPause() {
        super.onPause()
        //释放
        mVideoView?.release()
    }

    override fun onStop() {
        super.onStop()
        //释放
        mVideoView?.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        //释放
        mPreloadManager?.removeAllPreloadTask()
        mVideoView?.release()
    }



}
