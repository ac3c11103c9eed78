/*
 * Shows a bottom sheet that pages through the audience of one live room and lets the user open a
 * single viewer's info dialog. Pages come from a POST to api/livePK/liveUserList. onResume always
 * reloads from page 1, and the load-more callback asks for the next page. The shared mPage counter
 * is rolled back when a request fails. EventBus is registered in onViewCreated and released in
 * onDestroyView; while registered, a blacklist event closes the sheet.
 */
package com.tencent.live.dialog

import android.os.Bundle
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.live.R
import com.tencent.live.adapter.AudienceListAdapter
import com.tencent.live.common.msg.TCSimpleUserInfo
import com.tencent.live.event.AddAudienceToBlackListEvent
import com.tencent.live.event.ForbiddenSpeechEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.dialog.base.BaseBottomSheetDialogFragment
import com.v.common.util.LogUtils
import com.v.common.util.showCenterToast
import com.v.common.weight.atfriend.FriendBean

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AudienceListBottomDialog : BaseBottomSheetDialogFragment() {

    /**
     * Page number sent to the server: load more raises it before a request, and onError lowers it
     * again on failure.
     */
    private var mPage: Int = 1
    /**
     * Sent as the page size on every request; only an empty page ends load more, not a page
     * shorter than this.
     */
    private var mPageSize: Int = 20
    private val mAdapter: AudienceListAdapter by lazy { AudienceListAdapter() }
    private val mRoomId: String? by lazy { arguments?.getString("roomId") }//房间ID
    /**
     * Bundle.getBoolean gives false when the key is absent, so this is null only when arguments is
     * null.
     */
    private val mIsShowManager: Boolean? by lazy { arguments?.getBoolean("isShowManager") }//是否显示管理

    override fun getLayoutId(): Int = R.layout.dialog_audience_list

    /**
     * Set through setOnAtListener and called with the FriendBean that AudienceInfoDialog passes
     * back.
     */
    private var atListener: ((FriendBean) -> Unit)? = null

    companion object{

        /**
         * The room ID and manager flag travel in the arguments Bundle, so they are read again
         * lazily after the fragment is recreated.
         */
        fun newInstance(roomId: String?, isShowManager: Boolean = false): AudienceListBottomDialog {
            return AudienceListBottomDialog().apply {
                arguments = Bundle().apply {
                    putString("roomId", roomId)
                    putBoolean("isShowManager", isShowManager)
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL,R.style.BottomSheetDialogStyle)

    }

    /**
     * Every resume restarts at page 1, whose success path replaces the adapter content instead of
     * appending to it.
     */
    override fun onResume() {
        super.onResume()
        mPage = 1
        getAudienceList()
    }

    private fun initLoadMore() {
        // Raising mPage first makes the request ask for the next page; onError undoes this if the
        // request fails.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            mPage++
            getAudienceList()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is tied to the view, and the matching unregister is in onDestroyView.
        EventBus.getDefault().register(this)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            activity?.supportFragmentManager?.let {
                // The tapped row's userid opens the info dialog; its confirm callback forwards the
                // choice to atListener and then closes this sheet.
                AudienceInfoDialog.newInstance(mAdapter.data[position].userid, mRoomId, mIsShowManager ?: false).setOnSureListener {
                    atListener?.invoke(it)
                    dialog?.dismiss()
                }.show(it, null)
            }
        }
        initLoadMore()
    }

    override fun onDestroyView() {
        // Stop receiving events once the view is gone
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    private fun getAudienceList() {
        // The page, the size and the possibly null room ID are sent as the POST body.
        RetrofitClient.getInstance().invokePost(context, "api/livePK/liveUserList", mutableMapOf<String, Any?>().apply {
            put("page", mPage)
            put("size", mPageSize)
            put("roomId", mRoomId)
        }).subscribe(object : CommonSubscriber<BaseResponse<MutableList<TCSimpleUserInfo>>>(context, false, false) {
            override fun onError(msg: String?, code: String?) {
                showCenterToast(msg)
                // Restores the page a failed load more had claimed; for example, if page 3 fails,
                // mPage goes back to 2, so the next load more asks for page 3 again.
                if (mPage > 1) {
                    mPage--
                }
                mAdapter.loadMoreModule.loadMoreFail()
            }

            override fun onSuccess(t: BaseResponse<MutableList<TCSimpleUserInfo>>?) {
                // Page 1 replaces the whole list: an empty result clears it and stops load more,
                // and anything else shows the rows and re-enables loading.
                if (mPage == 1) {
                    if (t?.data.isNullOrEmpty()) {
                        mAdapter.setList(null)
                        mAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        mAdapter.setList(t?.data)
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                } else {
                    // Later pages append; an empty page means no more data, so load more is marked
                    // as ended.
                    if (t?.data.isNullOrEmpty()) {
                        mAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        t?.data?.let {
                            mAdapter.addData(it)
                        }
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                }
            }
        })
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    fun setOnAtListener(sureListener: (FriendBean) -> Unit): AudienceListBottomDialog {
        this.atListener = sureListener
        return this
    }

    @Subscribe
    fun onRefreshUserInfoEvent(event: AddAudienceToBlackListEvent){
        LogUtils.e("AudienceListBottom", "拉黑用户")
        dismiss()
    }

    @Subscribe
    fun onRefreshUserInfoEvent(event: ForbiddenSpeechEvent){
        LogUtils.e("AudienceListBottom", "禁言用户")
    }
}
