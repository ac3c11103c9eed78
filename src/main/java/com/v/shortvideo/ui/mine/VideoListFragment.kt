package com.v.shortvideo.ui.mine

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.v.common.data.event.ConcernMessageEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.fragment.BaseFragment
import com.v.common.util.DensityUtils
import com.v.common.util.LogUtils
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.VideoBean
import com.v.shortvideo.data.event.DeleteVideoEvent
import com.v.shortvideo.data.event.LikeMessageEvent
import com.v.shortvideo.ui.adapter.PersonalVideoAdapter
import com.v.shortvideo.utils.route.RouterUtil
import com.v.shortvideo.widget.decoration.GridItemDecoration
import kotlinx.android.synthetic.main.fragment_video_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我喜欢的，我发布的
 */
class VideoListFragment : BaseFragment() {

    /**
     * Shows a user's videos in a three-column grid and loads more pages as the list is scrolled.
     * The type and user id come from the arguments set in newInstance, and both are sent with
     * every request. mPage is the page cursor: load-more advances it, a failed request moves it
     * back, and like events on the liked list reset it to 1. EventBus handlers keep items in step
     * with follow, like and delete changes made elsewhere.
     */
    override fun getLayoutId(): Int = R.layout.fragment_video_list

    /**
     * Is null when there are no arguments; in that case item clicks do nothing, and onLikeMessage
     * takes its in-place update branch.
     */
    private val mType by lazy { arguments?.getInt("my_video_type") }
    private val mUserId by lazy { arguments?.getString("user_id") }
    private val mAdapter by lazy { PersonalVideoAdapter() }

    private lateinit var gridLayoutManager: GridLayoutManager

    /**
     * Eighteen fills six full rows of the three-column grid.
     */
    private var mPageSize = 18
    /**
     * Starts at 1; page 1 replaces the adapter's list, and later pages append to it.
     */
    private var mPage = 1

    override fun init() {
        initView()
        getVideoList()
    }

    override fun useEventBus(): Boolean = true

    private fun initView() {
        gridLayoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        rv_video.layoutManager = gridLayoutManager
        rv_video.adapter = mAdapter
        // Passes the current page, page size and request parameters along with the loaded list, so
        // the detail screen can go on paging from the same endpoint.
        mAdapter.setOnItemClickListener { _, _, position ->
            mType?.let {
                activity?.let { ct ->
                    RouterUtil.startVideoDetailActivity(
                        ct, mAdapter.data, position,
                        mPage, mPageSize, it,
                        mutableMapOf(
                            "size" to mPageSize,
                            "type" to mType,
                            "userId" to mUserId
                        ),
                        "api/shortVideo/myShortVideo", false
                    )
                }
            }
        }

        setDecoration()

        initLoadMore()
    }

    /**
     * 设置分割线
     */
    private fun setDecoration() {
        // Adds a transparent 1dp gap between rows and columns, and after the last row.
        rv_video.addItemDecoration(
            GridItemDecoration(1)
                .dividerHeight(DensityUtils.getDip2px(1))
                .dividerRowAndColHeight(DensityUtils.getDip2px(1), DensityUtils.getDip2px(1))
                .dividerColor(resources.getColor(R.color.transparent_color))
                .drawLastRowAfter(true, resources.getColor(R.color.transparent_color))
        )
    }

    private fun initLoadMore() {
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // The page is advanced before the request is made; onError steps it back so that a
            // retry asks for the same page.
            mPage++
            getVideoList()
        }
    }

    private fun getVideoList() {
        RetrofitClient.getInstance()
            .invokePost(
                context,
                "api/shortVideo/myShortVideo",
                mutableMapOf(
                    "page" to mPage,
                    "size" to mPageSize,
                    "type" to mType,
                    "userId" to mUserId
                )
            )
            .subscribe(object : CommonSubscriber<BaseResponse<List<VideoBean>>>(context, false, false) {
                override fun onSuccess(t: BaseResponse<List<VideoBean>>?) {
                    val data = t?.data
                    // An empty first page clears the grid; an empty later page keeps what was
                    // shown. Both end load-more, so no further pages are requested.
                    if (data.isNullOrEmpty()) {
                        if (mPage == 1) mAdapter.setList(null)
                        mAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        // For example, page 1 with 18 items replaces the list, page 2 with 5 items
                        // is appended, and an empty page 3 ends loading.
                        if (mPage == 1) mAdapter.setList(data) else mAdapter.addData(data)
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                }

                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                    // The guard keeps mPage from dropping below 1 when the first page fails.
                    if (mPage > 1) mPage--
                    mAdapter.loadMoreModule.loadMoreFail()
                }
            })
    }

    /**
     * 关注消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConcernMessage(message: ConcernMessageEvent) {
        // Every item whose userId matches is updated, so all of that author's videos in the grid
        // change together.
        if (mAdapter.data != null) {
            for (length in 0 until mAdapter.data.size) {
                val itemBean = mAdapter.data[length]
                if (message.uid == itemBean.userId) {
                    LogUtils.e("VideoAdapter", "刷新关注 下标：$length")
                    // Values 1 and 2 set isLikeUser to "0", values 3 and 4 set it to "1", and any
                    // other value leaves it unchanged.
                    when (message.isFollow) {
                        1 -> itemBean?.isLikeUser = "0"
                        2 -> itemBean?.isLikeUser = "0"
                        3 -> itemBean?.isLikeUser = "1"
                        4 -> itemBean?.isLikeUser = "1"
                    }
                    mAdapter.data.set(length, itemBean)
                }
            }
        }
    }

    /**
     * 点赞消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeMessage(message: LikeMessageEvent) {
        // On any list other than the liked one, matching items are patched in place; on the liked
        // list, the set of videos itself changes, so it is reloaded instead.
        if (mType == null || mType != TYPE_LIKE) {
            if (mAdapter.data != null) {
                // 从0开始判断，点赞后刷新对应item状态
                for (length in 0 until mAdapter.data.size) {
                    val itemBean = mAdapter.data[length]
                    if (message.pid == itemBean.videoId) {
                        LogUtils.e("VideoAdapter", "刷新点赞 下标：$length")
                        itemBean?.isLikeVideo = message.isLike
                        // A missing count is treated as 0: "10" with isLike "1" becomes "11", and
                        // with any other isLike it becomes "9".
                        itemBean?.likeNum = ((mAdapter.data[length].likeNum?.toInt() ?: 0).let {
                            if (message.isLike == "1") it + 1 else it - 1
                        }).toString()
                        mAdapter.data.set(length, itemBean)
                    }
                }
            }
        } else {
            // Resetting to page 1 makes onSuccess replace the list instead of appending to it.
            mPage = 1
            getVideoList()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoDeleteMessage(message: DeleteVideoEvent) {
        // Matches the video by its id rather than by position.
        mAdapter.delete(message.videoId)
    }

    companion object {

        private const val TYPE_LIKE = 2
        private const val TYPE_WORKS = 1

        /**
         * @param type 1视频是展示发布的视频 2视频是展示喜欢的视频
         */
        fun newInstance(type: Int, userId: String? = null): VideoListFragment =
            VideoListFragment().apply {
                // These keys must match the ones read by the lazy mType and mUserId properties
                // above; userId may be null.
                arguments = Bundle().apply {
                    putInt("my_video_type", type)
                    putString("user_id", userId)
                }
            }
    }
}
