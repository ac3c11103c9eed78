/*
 * Shows a video's comments in a bottom sheet and lets a logged-in user post, reply to, like and
 * report them. Server results land in mCommentList, a list of first-level comments that each hold
 * their loaded replies. dataSort flattens that tree into mData, the row list the adapter was built
 * on, and notifyDataSetChanged then redraws it. Taps reach the network methods through the
 * adapter's child click listeners, each wrapped in judgeUserIsLogged. Text typed into
 * InputTextMsgDialog goes to addComment and then to addLocalComment, which patches the local tree
 * instead of reloading it.
 */
package com.v.shortvideo.ui.dialog

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.v.common.data.UserProfileData
import com.v.common.data.UserProfileData.judgeUserIsLogged
import com.v.common.data.bean.StatusBean
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.adapter.ReportType
import com.v.common.ui.dialog.ReportCommentDialog
import com.v.common.ui.dialog.base.BaseBottomSheetDialogFragment
import com.v.common.util.LogUtils
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.CommentMoreBean
import com.v.shortvideo.bean.CommentResult
import com.v.shortvideo.bean.FirstLevelBean
import com.v.shortvideo.bean.FistCommentResponse
import com.v.shortvideo.bean.SecondCommentResponse
import com.v.shortvideo.bean.SecondLevelBean
import com.v.shortvideo.data.CommentMessageEvent
import com.v.shortvideo.ui.adapter.CommentDialogMutiAdapter
import kotlinx.android.synthetic.main.dialog_comment.*
import org.greenrobot.eventbus.EventBus

/**
 * Description:评论列表
 */
class CommentBottomDialogFragment(var mHostActivity: FragmentActivity? = null) :
    BaseBottomSheetDialogFragment(), View.OnClickListener {

    companion object {
        /**
         * The video id travels in the arguments bundle, but the host activity goes only through
         * the constructor. A fragment built with the no-argument default constructor therefore
         * gets its host later, in onCreate.
         */
        fun newInstance(videoId: String?, hostActivity: FragmentActivity?): CommentBottomDialogFragment {
            val bottomSheetDialogFragment = CommentBottomDialogFragment(hostActivity)
            val bundle = Bundle()
            bundle.putString("video_id", videoId)
            bottomSheetDialogFragment.arguments = bundle
            return bottomSheetDialogFragment
        }
    }

    /**
     * Read by applyBottomSheetBehaviorSettings, which does nothing while this is null.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<LinearLayoutCompat>? = null
    /**
     * Holds at most one input dialog; initInputTextMsgDialog discards the old one before building
     * a new one.
     */
    private var inputTextMsgDialog: InputTextMsgDialog? = null

    /**
     * Built on mData itself, so rebuilding mData and calling notifyDataSetChanged is how every
     * change reaches the screen.
     */
    internal var mAdapter: CommentDialogMutiAdapter? = null

    /**
     * The anchor view's top, scrolled by when the input opens and scrolled back by its negative
     * when the input closes.
     */
    private var offsetY: Int = 0  //键盘弹窗显示的高度

    /**
     * Used twice in addLocalComment: first as the parent's positionCount plus one, then as the new
     * reply's row index in mData, which is the scroll target.
     */
    private var positionCount: Int = 0  //评论个数
    /**
     * Shared by top-level and reply paging. dataSort also divides by it to work out how many reply
     * pages are loaded.
     */
    private var mPageSize = 10
    /**
     * Raised before each load-more request and lowered again on failure, so a retry asks for the
     * same page.
     */
    private var mPage = 1
    internal val mVideoId by lazy {
        arguments?.getString("video_id")
    }
    /**
     * The comment tree and the source of truth; mData is always rebuilt from it rather than edited
     * directly.
     */
    var mCommentList = mutableListOf<FirstLevelBean>()
    private val mData = mutableListOf<MultiItemEntity>()

    override fun getLayoutId() = R.layout.dialog_comment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
        // A fragment re-created without a host falls back to the activity it is attached to. Login
        // checks need this host.
        if (mHostActivity == null) mHostActivity = activity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must exist before the first request returns, because onSuccess notifies and
        // ends loading through it.
        initView()

        getCommentList()
    }

    private fun initView() {
        (rv_lists.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        rv_lists.setHasFixedSize(true)
        rv_lists.layoutManager = LinearLayoutManager(actContext)

        // No adapter is created while the fragment has no activity, and every later mAdapter?.
        // call then does nothing.
        mAdapter = activity?.let { CommentDialogMutiAdapter(it, mData) }
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            // Raises the page first, so getCommentList asks for the next page. Its onError lowers
            // the page again.
            mPage++
            getCommentList()
        }
        rv_lists.adapter = mAdapter
        // The bar opens the input with no target item, which makes onTextSend post a top-level
        // comment with position -1.
        rl_comment.setOnClickListener {
            mHostActivity?.let { hostActivity ->
                judgeUserIsLogged(hostActivity) {
                    initInputTextMsgDialog()
                }
            }
        }
        mAdapter?.animationEnable = true

        initItemClick()
    }

    private fun initItemClick() {
        // Clicks on these child views reach the listener below, and long clicks on rl_group reach
        // the report flow.
        mAdapter?.addChildClickViewIds(R.id.ll_like, R.id.rl_group, R.id.ll_group)
        // 设置长按事件的 View
        mAdapter?.addChildLongClickViewIds(R.id.rl_group)
        // The clicked view's tag, set by the adapter, chooses the branch: 1 is a first-level row,
        // 2 is a reply row and 3 is a "more replies" row. The position indexes mAdapter.data,
        // which is mData.
        mAdapter?.setOnItemChildClickListener { _, view, position ->
            Log.i("test", "setOnItemChildClickListener")
            //显示回复框
            when (view.tag as Int) {
                // 一级评论
                1 -> {
                    // On a first-level row, ll_like sends a like. Any other registered child opens
                    // a reply input anchored at the view's parent.
                    val bean = mAdapter?.data?.get(position) as FirstLevelBean
                    if (view.id == R.id.ll_like) {
                        mHostActivity?.let { hostActivity ->
                            judgeUserIsLogged(hostActivity) {
                                likeComment(bean.commentId, 1, position)
                            }
                        }
                    } else {
                        Log.i("test", "添加二级评论")
                        mHostActivity?.let { hostActivity ->
                            judgeUserIsLogged(hostActivity) {
                                // Passing the row item makes the sent text a reply to this
                                // comment, with parentId and commentId both set to this comment's
                                // id.
                                initInputTextMsgDialog(
                                    view.parent as View,
                                    mAdapter?.data?.get(position), bean.name, position
                                )
                            }
                        }
                    }
                }

                // 二级评论
                2 -> {
                    // On a reply row, rl_group opens an input anchored at the view itself, and
                    // ll_like likes the reply.
                    val bean = mAdapter?.data?.get(position) as SecondLevelBean
                    if (view.id == R.id.rl_group) {
                        Log.i("test", "添加二级评论HUIFU")
                        mHostActivity?.let { hostActivity ->
                            judgeUserIsLogged(hostActivity) {
                                initInputTextMsgDialog(view, mAdapter?.data?.get(position), bean.name, position)
                            }
                        }
                    } else if (view.id == R.id.ll_like) {
                        mHostActivity?.let { hostActivity ->
                            judgeUserIsLogged(hostActivity) {
                                likeComment(bean.commentId, 2, position)
                            }
                        }
                    }
                }

                // 加载更多子评论
                3 -> {
                    if (view.id == R.id.ll_group) {
                        // bean.position is the parent's index in mCommentList, and bean.page is
                        // the number of reply pages already loaded. Example: page 1 requests page
                        // 2. A null page sends a null page.
                        val bean = mAdapter?.data?.get(position) as CommentMoreBean
                        getChildList(
                            bean.parentId, bean.page?.plus(1), bean.position.toInt()
                        )
                    }
                }
            }
        }

        // 设置长按事件
        mAdapter?.setOnItemChildLongClickListener { _, view, position ->
            mHostActivity?.let { hostActivity ->
                judgeUserIsLogged(hostActivity) {
                    // The dialog reports back the chosen reason. The row's itemType at that moment
                    // decides which bean's commentId is reported, and other row types are ignored.
                    ReportCommentDialog.newInstance("1").setOnSelectListener(object : ReportCommentDialog.OnSelectListener {
                        override fun onResult(bean: ReportType?, statePosition: Int?) {
                            if (mAdapter?.data?.get(position) != null && mAdapter?.data?.get(position)?.itemType == 1) {
                                val firstLevelBean = mAdapter?.data?.get(position) as FirstLevelBean
                                reportComment(firstLevelBean.commentId, bean?.id)
                            } else if (mAdapter?.data?.get(position) != null && mAdapter?.data?.get(position)?.itemType == 2) {
                                val secondItemBean = mAdapter?.data?.get(position) as SecondLevelBean
                                reportComment(secondItemBean.commentId, bean?.id)
                            }
                        }
                    }).show(mHostActivity?.supportFragmentManager)
                }
            }

            // Returning true consumes the long press, so no plain click follows it.
            true
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }

    override fun onStart() {
        super.onStart()
        // Applied again on every start, so the sheet opens fully expanded and cannot be swiped
        // away.
        applyBottomSheetBehaviorSettings()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // Also applied right after show, before onStart has run.
        applyBottomSheetBehaviorSettings()
    }

    private fun applyBottomSheetBehaviorSettings() {
        bottomSheetBehavior?.apply {
            // A peek height of the full screen height, together with the expanded state, makes the
            // collapsed and expanded sheets the same size.
            peekHeight = ScreenUtils.getScreenHeight()
            isFitToContents = true
            skipCollapsed = false
            isHideable = false
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * 初始化输入框
     */
    internal fun initInputTextMsgDialog(
        view: View? = null,
        item: MultiItemEntity? = null,
        nickName: String? = null,
        position: Int? = null
    ) {
        // Each call builds a fresh dialog, so the hint name and the captured item and position
        // always match the row that was tapped.
        dismissInputDialog()
        view?.apply {
            // Without an anchor view there is no scroll, and offsetY keeps its last value.
            offsetY = top
            scrollLocation(offsetY)
        }
        if (null == inputTextMsgDialog) {
            inputTextMsgDialog = InputTextMsgDialog(actContext, R.style.dialog_center)
            inputTextMsgDialog?.setHintNickName(nickName)
            inputTextMsgDialog?.setmOnTextSendListener(object : InputTextMsgDialog.OnTextSendListener {
                override fun onTextSend(msg: String) {
                    item?.let {
                        when (it) {
                            is FirstLevelBean -> {
                                // A first-level target sends its own id as both parentId and
                                // commentId.
                                addComment(msg, position, it, it.commentId, it.commentId)
                            }
                            is SecondLevelBean -> {
                                // A reply target sends its parent's id as parentId and its own id
                                // as commentId, so the new reply lands under the same first-level
                                // comment.
                                addComment(msg, position, it, it.parentId, it.commentId)
                            }
                        }
                    } ?: addComment(msg, -1)
                }

                override fun dismiss() {
                    // Undoes the scroll done when the input opened.
                    scrollLocation(-offsetY)
                }
            })
        }

        showInputTextMsgDialog()
    }

    private fun showInputTextMsgDialog() {
        inputTextMsgDialog?.show()
    }

    private fun dismissInputDialog() {
        inputTextMsgDialog?.apply {
            // Only a showing dialog is dismissed, but it is always cancelled and dropped so the
            // next call starts clean.
            if (isShowing) {
                dismiss()
            }
            cancel()
            inputTextMsgDialog = null
        }
    }

    fun scrollLocation(offsetY: Int) {
        // Any exception from the scroll is printed and ignored.
        try {
            rv_lists.smoothScrollBy(0, offsetY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 关闭recycleView的闪动效果
     */
    fun closeDefaultAnimator(mRvCustomer: RecyclerView?) {
        if (mRvCustomer == null) {
            return
        }
        // Zeroes every animation duration, so insertions and removals appear at once.
        mRvCustomer.itemAnimator?.addDuration = 0
        mRvCustomer.itemAnimator?.changeDuration = 0
        mRvCustomer.itemAnimator?.moveDuration = 0
        mRvCustomer.itemAnimator?.removeDuration = 0
        (mRvCustomer.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    /**
     * 举报评论
     */
    internal fun reportComment(commentId: String?, type: Int?) {
        // The type is the id of the chosen ReportType. A success shows only a toast and leaves the
        // list unchanged.
        RetrofitClient.getInstance().invokePost(context, "api/comment/commentReport", mutableMapOf<String, Any?>().apply {
            put("commentId", commentId)
            put("detail", "")
            put("type", type)
        })
            .subscribe(object : CommonSubscriber<BaseResponse<FistCommentResponse>>(context, false, false) {
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<FistCommentResponse>?) {
                    showCenterToast("举报成功")
                }

            })
    }

    /**
     * 获取评论
     */
    private fun getCommentList() {
        // Fetches one page of first-level comments for mVideoId, using mPage and mPageSize.
        RetrofitClient.getInstance().invokePost(context, "api/comment/queryVideoComment", mutableMapOf<String, Any?>().apply {
            put("page", mPage)
            put("size", mPageSize)
            put("videoId", mVideoId)
        })
            .subscribe(object : CommonSubscriber<BaseResponse<FistCommentResponse>>(context, false, false) {

                override fun onError(msg: String, code: String) {
                    // Lowers the page only past the first one, so the next load-more request
                    // retries the page that failed.
                    if (mPage > 1) mPage--
                    mAdapter?.loadMoreModule?.loadMoreFail()
                }

                override fun onSuccess(t: BaseResponse<FistCommentResponse>?) {
                    t?.data?.run {
                        list?.apply {
                            // Pages are appended, so the tree grows with each successful
                            // load-more.
                            mCommentList.addAll(this)
                        }
                    }
                    // A position of 0 clears mData and rebuilds every row from mCommentList.
                    dataSort(0)
                    mAdapter?.notifyDataSetChanged()
                    mAdapter?.loadMoreModule?.loadMoreComplete()
                    // With no total the loader stays open. The null check keeps toInt below from
                    // seeing an empty value.
                    if (t?.data?.total.isNullOrEmpty()) {
                        return
                    }
                    // A total below 1 ends paging without the "no more" footer, which is what
                    // false requests.
                    if (t?.data?.total?.toInt()!! < 1) {
                        mAdapter?.loadMoreModule?.loadMoreEnd(false)
                    }
                }
            })
    }

    /**
     * 获取子评论
     */
    internal fun getChildList(parentId: String?, page: Int?, position: Int) {
        // Uses the same endpoint as getCommentList; parentId narrows it to the replies of one
        // comment. position is that comment's index in mCommentList.
        RetrofitClient.getInstance().invokePost(context, "api/comment/queryVideoComment", mutableMapOf<String, Any?>().apply {
            put("page", page)
            put("size", mPageSize)
            put("videoId", mVideoId)
            put("parentId", parentId)
        })
            .subscribe(object : CommonSubscriber<BaseResponse<SecondCommentResponse>>(context, false, false) {

                override fun onError(msg: String, code: String) {
                    // Failure only shows a toast, and the "more" row keeps its page.
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<SecondCommentResponse>?) {
                    t?.data?.run {
                        list?.apply {
                            // New replies are appended to the parent's list. If that list is null,
                            // nothing is added.
                            mCommentList[position].secondLevelBeans?.addAll(this)
                        }
                        // The comment keeps its own remaining count, so later rebuilds keep its
                        // "more" row while the server reports a positive total.
                        mCommentList[position].nextNum = total
                    }
                    // A null total stops dataSort after the replies of a comment that has no
                    // remaining count of its own.
                    dataSort(0, t?.data?.total?.toInt())
                    // dataSort(0) has rebuilt every row, so a full refresh is needed.
                    mAdapter?.notifyDataSetChanged()
                }
            })
    }

    /**
     * 点赞操作
     */
    internal fun likeComment(commentId: String?, itemType: Int, position: Int) {
        // The server toggles the like and returns the new status. The adapter row at position is
        // updated locally instead of reloading.
        RetrofitClient.getInstance().invokePost(context, "api/comment/likeVideoComment", mutableMapOf<String, Any?>().apply {
            put("commentId", commentId)
        })
            .subscribe(object : CommonSubscriber<BaseResponse<StatusBean>>(context, false, false) {

                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<StatusBean>?) {
                    when (itemType) {
                        // 一级评论
                        1 -> {
                            // Status 0 means the like was removed. Example: likeNum "5" becomes
                            // "4" on status 0, and "6" on any other status.
                            val bean = mAdapter?.data?.get(position) as FirstLevelBean
                            (mAdapter?.data?.get(position) as FirstLevelBean).myIsLike =
                                t?.data?.status.toString()
                            (mAdapter?.data?.get(position) as FirstLevelBean).likeNum =
                                bean.likeNum?.let {
                                    // myIsLike takes the status as text, so a status of 1 gives
                                    // "1".
                                    if (t?.data?.status == 0) {
                                        it.toInt() - 1
                                    } else {
                                        it.toInt() + 1
                                    }
                                }.toString()
                            // The rows are mData, so the edited bean is already in place and only
                            // needs redrawing.
                            mAdapter?.notifyDataSetChanged()
                        }

                        // 二级评论
                        2 -> {
                            // Works the same way as the first-level branch, but on a
                            // SecondLevelBean.
                            val bean = mAdapter?.data?.get(position) as SecondLevelBean
                            (mAdapter?.data?.get(position) as SecondLevelBean).myIsLike =
                                t?.data?.status.toString()
                            (mAdapter?.data?.get(position) as SecondLevelBean).likeNum =
                                bean.likeNum?.let {
                                    if (t?.data?.status == 0) {
                                        (it.toInt() - 1).toString()
                                    } else {
                                        (it.toInt() + 1).toString()
                                    }
                                } ?: null.toString()
                            mAdapter?.notifyDataSetChanged()
                        }

                    }
                }

            })
    }

    /**
     * position is the first mCommentList index to rebuild. At 0 or below, mData is cleared first.
     * At a higher value, existing rows stay and the count continues from mData.size. rest is the
     * remaining-reply count to use when a comment has none of its own.
     */
    internal fun dataSort(position: Int, rest: Int? = 0) {
        // With no comments, mData holds only a placeholder of item type 4.
        if (mCommentList.isEmpty()) {
            // 空列表占位条目
            mData.clear()
            // The empty-list row, item type 4, lets the adapter show an empty state.
            mData.add(object : MultiItemEntity {
                override val itemType: Int
                    get() = 4
            })
            return
        } else {
            if (position <= 0) {
                mData.clear()
            }
        }
        var firstLevelBean: FirstLevelBean?
        var firstCount: Long = mData.size.toLong()
        for (index in mCommentList.indices) {
            if (index >= position) {
                firstCount += 2
                firstLevelBean = mCommentList[index]
                // Stored so click handlers and "more" rows can find the comment again in
                // mCommentList.
                firstLevelBean.position = index.toLong()
                var itemSecondLevelSize = firstLevelBean.secondLevelBeans?.size ?: 0
                // 没有子评论时只添加一级评论，必要时追加“更多”条目
                if (firstLevelBean.secondLevelBeans.isNullOrEmpty() || itemSecondLevelSize < 1) {
                    // A comment without loaded replies still gets a "more" row when its nextNum is
                    // above 0, and that row carries nextNum and the comment's index.
                    firstLevelBean.positionCount = firstCount
                    mData.add(firstLevelBean)
                    if (firstLevelBean.nextNum == null || firstLevelBean.nextNum?.toInt()!! <= 0) {
                        continue
                    } else {
                        // This "more" row sets no page, so a click on it passes a null page to
                        // getChildList.
                        val commentMoreBean = CommentMoreBean()
                        commentMoreBean.nextNum = firstLevelBean.nextNum
                        commentMoreBean.position = firstLevelBean.position
                        commentMoreBean.parentId = firstLevelBean.commentId
                        commentMoreBean.positionCount = firstCount
                        commentMoreBean.totalCount = firstLevelBean.totalCount
                        mData.add(commentMoreBean)
                        continue
                    }
                } else {
                    // Each reply is stamped with its parent's index and its own index among the
                    // replies, which addLocalComment and likeComment rely on.
                    firstCount += firstLevelBean.secondLevelBeans?.size!!
                    firstLevelBean.positionCount = firstCount
                    mData.add(firstLevelBean)
                    for (childIndex in 0 until (firstLevelBean.secondLevelBeans?.size ?: 0)) {
                        val secondLevelBean = firstLevelBean.secondLevelBeans!![childIndex]
                        secondLevelBean.childPosition = childIndex.toLong()
                        secondLevelBean.position = index.toLong()
                        secondLevelBean.positionCount = firstCount
                        mData.add(secondLevelBean)
                    }
                    // A comment's own remaining count, kept by getChildList, stands before the rest
                    // passed in. A null rest ends the whole pass here, so first-level comments
                    // after this one are not added to mData.
                    val rest = firstLevelBean.nextNum?.toIntOrNull() ?: rest
                    // Trace: B has 2 replies and no nextNum, and rest is the default 0. The
                    // condition below is true through rest <= 0, so no "more" row follows B.
                    if (null == rest) {
                        return
                    }
                    // && binds before ||, so no "more" row is added when the comment has at most
                    // one reply, or when rest is 0 or less.
                    if (firstLevelBean.secondLevelBeans != null && itemSecondLevelSize <= 1 || rest <= 0) {
                        continue
                    } else {
                        val commentMoreBean = CommentMoreBean()
                        commentMoreBean.position = index.toLong()
                        commentMoreBean.positionCount = firstCount
                        commentMoreBean.totalCount = firstLevelBean.totalCount
                        commentMoreBean.parentId = firstLevelBean.commentId
                        commentMoreBean.rest = rest
                        // The pages already loaded, so the row fetches the next one.
                        commentMoreBean.page = itemSecondLevelSize / mPageSize
                        mData.add(commentMoreBean)
                    }
                }
            }
        }
    }

    private fun addComment(content: String?, position: Int?, item: MultiItemEntity? = null, parentId: String? = null, commentId: String? = null) {
        // For a top-level comment, parentId and commentId are both null.
        RetrofitClient.getInstance().invokePost(context, "api/comment/shortVideoComment", mutableMapOf<String, Any?>().apply {
            put("content", content)
            put("parentId", parentId)
            put("commentId", commentId)
            put("videoId", mVideoId)
        })
            .subscribe(object : CommonSubscriber<BaseResponse<CommentResult>>(context, false, false) {

                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<CommentResult>?) {
                    // The local tree is patched from the server result instead of reloading the
                    // list.
                    addLocalComment(position, content, item, t?.data)
                    // Tells other EventBus subscribers that this video got a new comment.
                    EventBus.getDefault().post(CommentMessageEvent(mVideoId, true))
                }

            })
    }

    internal fun addLocalComment(position: Int?, content: String?, item: MultiItemEntity?, commentResult: CommentResult?) {
        LogUtils.e("position->$position -content:$content")
        var name: String? = null
        var parentIndex: Int = 0
        // Any position other than -1, including null, is treated as a reply. -1 comes only from
        // the comment bar.
        if (position == null || position != -1) {
            when (item) {
                is FirstLevelBean -> {
                    // One past the parent's positionCount is kept until the rebuild gives the
                    // reply's real row, which is the scroll target.
                    positionCount = (item.positionCount + 1).toInt()
                    // parentIndex is the parent comment's index in mCommentList, where the
                    // reply is appended.
                    parentIndex = item.position.toInt()
                    name = item.name
                }
                is SecondLevelBean -> {
                    positionCount = (item.positionCount + 1).toInt()
                    parentIndex = item.position.toInt()
                    name = item.name
                }
            }
            // Built from the current user's profile and the ids the server returned, with "刚刚" as
            // its display time.
            val bean = SecondLevelBean()
            bean.parentName = name
            bean.content = content
            bean.headUrl = UserProfileData.getUserInfo()?.headUrl
            bean.createTime = "刚刚"
            bean.myIsLike = "0"
            bean.name = UserProfileData.getUserInfo()?.name
            bean.commentId = commentResult?.commentId
            bean.parentId = commentResult?.parentId
            bean.positionCount = positionCount.toLong()
            // The reply goes to the end of the parent's reply list. If that list is null, the
            // reply is dropped.
            mCommentList[parentIndex].secondLevelBeans?.add(bean)
            dataSort(0)
            // An index of -1, when the bean was not placed in mData, becomes row 0.
            positionCount = mData.indexOf(bean).coerceAtLeast(0)
            mAdapter?.notifyDataSetChanged()
            // 把条目设置允许焦点在中间
            rv_lists.postDelayed({
                (rv_lists.layoutManager as LinearLayoutManager).apply {
                    // Example: with 8 rows and the reply at row 3 in a list 1000 px high, row 3
                    // starts 500 px down. At or past the last row, Int.MIN_VALUE is the layout
                    // manager's invalid offset, so the last row is simply brought into view. The
                    // 100 ms delay runs this after the refresh.
                    scrollToPositionWithOffset(
                        if (positionCount >= mData.size - 1) mData.size - 1 else positionCount,
                        if (positionCount >= mData.size - 1) Int.MIN_VALUE else rv_lists.height / 2
                    )
                }
            }, 100)
        } else {
            // The new top-level comment is inserted at index 0, so the full rebuild shows it first
            // and the list scrolls to the top.
            val firstLevelBean = FirstLevelBean()
            firstLevelBean.name = UserProfileData.getUserInfo()?.name
            firstLevelBean.headUrl = UserProfileData.getUserInfo()?.headUrl
            firstLevelBean.createTime = "刚刚"
            firstLevelBean.content = content
            firstLevelBean.likeNum = "0"
            firstLevelBean.myIsLike = "0"
            firstLevelBean.commentId = commentResult?.commentId
            mCommentList.add(0, firstLevelBean)
            dataSort(0)
            mAdapter?.notifyDataSetChanged()
            rv_lists.scrollToPosition(0)
        }
    }
}
