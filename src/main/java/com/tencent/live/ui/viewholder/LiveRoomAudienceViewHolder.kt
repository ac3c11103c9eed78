/*
 * Drives the audience-side overlay of a live room. It binds the header, toolbar and avatar strip,
 * routes taps to dialogs or server posts, and sends chat messages through the hosting activity.
 * After init, setLiveInfo must store the room and anchor ids, because every later request reads
 * them. Requests go through RetrofitClient.invokePost, and each onSuccess callback writes its
 * result into the bound views. A like takes two steps: the server accepts it first, then
 * sendPraise throttles the chat broadcast. Several paths cast mContext to LiveAudienceActivity, so
 * this holder throws a ClassCastException in any other host.
 */
package com.tencent.live.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.tencent.live.R
import com.tencent.live.adapter.AudienceAvatarListAdapter
import com.tencent.live.audience.TCFrequeControl
import com.tencent.live.bean.AudienceNumBean
import com.tencent.live.bean.GiftBean
import com.tencent.live.common.msg.TCSimpleUserInfo
import com.tencent.live.common.widget.TCInputTextMsgDialog
import com.tencent.live.dialog.AudienceInfoDialog
import com.tencent.live.dialog.AudienceListBottomDialog
import com.tencent.live.dialog.GiftBottomDialog
import com.tencent.live.socket.bean.CommonGroupMessage
import com.tencent.live.ui.live.LiveAudienceActivity
import com.v.common.data.Constants
import com.v.common.data.UserProfileData
import com.v.common.data.bean.StatusBean
import com.v.common.data.bean.UserInfo
import com.v.common.data.event.ConcernMessageEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.adapter.ReportType
import com.v.common.ui.dialog.CommonBottomDialog
import com.v.common.ui.dialog.ReportCommentDialog
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewConvertListener
import com.v.common.ui.dialog.base.ViewHolder
import com.v.common.util.ClickUtil
import com.v.common.util.LogUtils
import com.v.common.util.StatusBarUtil
import com.v.common.util.loadHeadImg
import com.v.common.util.showCenterToast

import org.greenrobot.eventbus.EventBus

import java.util.Locale

/**
 * Listens for taps on its own controls and for gift sends, so a gift chosen in GiftBottomDialog
 * comes back to onGiftSend.
 */
class LiveRoomAudienceViewHolder(context: AppCompatActivity, parentView: ViewGroup?) :
    BaseViewHoler(context, parentView), View.OnClickListener,GiftBottomDialog.OnGiftSendListener {

    /**
     * View references stay null until initView runs inside init, so every later access goes
     * through safe calls.
     */
    private var mIvAnchorAvatar:ImageView? = null
    private var mTvAnchorName:TextView? = null
    private var mTvVnumber: TextView? = null
    private var mMemberCount:TextView? = null
    private var mIvClose:ImageView? = null
    private var mIvMore:ImageView? = null
    private var mIvGift:ImageView? = null

    private var mLayoutControllLayer:RelativeLayout? = null
    private var mUserAvatarList:RecyclerView? = null
    private var mLayoutToolbar:RelativeLayout? = null

    private var mTvInput:TextView? = null

    private var mTvFollow: TextView? = null

    private var mIvLike:ImageView? = null

    private var mInputTextMsgDialog:TCInputTextMsgDialog? = null

    /**
     * Created on the first successful like and then kept, so throttling spans every like made
     * through this holder.
     */
    private var mLikeFrequeControl: TCFrequeControl? = null


    private var mAvatarListAdapter: AudienceAvatarListAdapter? = null

    /**
     * Set only by setLiveInfo; any request fired before that sends a null roomId.
     */
    private var mRoomId:String? = null
    /**
     * Anchor id: getUserInfo loads this user, and the follow tap does nothing while it is null.
     */
    private var mPushId:String? = null

    /**
     * A new dialog replaces this one on every accepted gift tap.
     */
    private var mGiftBottomDialog: GiftBottomDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_live_room_audience
    }

    override fun init() {
        // Views must be bound first so the adapter and layout manager below have a RecyclerView to
        // attach to.
        initView()

        //观众头像列表
        mAvatarListAdapter = AudienceAvatarListAdapter()
        mAvatarListAdapter?.setOnItemClickListener(object :OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                mContext?.run {
                   supportFragmentManager?.let {
                       // position indexes the adapter's current data, so the dialog opens for the
                       // user shown in that slot; if the data or entry is missing, a null user id
                       // is passed.
                       AudienceInfoDialog.newInstance(mAvatarListAdapter?.data?.get(position)?.userid,mRoomId,true).show(it,null)
                   }
                }
            }

        })
        mUserAvatarList?.adapter = mAvatarListAdapter
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mUserAvatarList?.layoutManager = layoutManager

        mContext?.let {
            // Adds the status bar height as top padding so the control layer starts below the
            // status bar.
            mLayoutControllLayer?.setPadding(0,StatusBarUtil.getStatusBarHeight(it),0,0)
        }
    }

    override fun onClick(v: View) {
        // Most branches pass through ClickUtil.canClick to drop repeated taps; back and like do
        // not.
        when(v.id){
           R.id.iv_back->{
                (mContext as LiveAudienceActivity).exitRoom()
            }
           R.id.iv_more->{
                if (ClickUtil.canClick()) {
                    showSettingDialog()
                }

            }
           R.id.tv_online_number->{

                if (ClickUtil.canClick()) {
                    mContext?.run {
                        AudienceListBottomDialog.newInstance(mRoomId,false).show(supportFragmentManager,null)
                    }
                }

            }
           R.id.btn_gift->{
                if (ClickUtil.canClick()) {
                    // The !! throws if the context is gone when the gift button is tapped.
                    mGiftBottomDialog = GiftBottomDialog.newInstance(mContext!!,mRoomId)
                    mGiftBottomDialog?.setOnGiftSendListener(this)
                    mGiftBottomDialog?.show(mContext?.supportFragmentManager)
                }
            }
           R.id.tv_follow->{
                if (ClickUtil.canClick()) {
                    mPushId?.let { follow(it) }
                }
            }
           R.id.btn_message_input->{
                if (ClickUtil.canClick()) {
                    (mContext as LiveAudienceActivity).showInputMsgDialog()
                }
            }
           R.id.btn_like->{
                // The like reaches the chat only after the server accepts it; roomLike calls
                // sendPraise on success.
                roomLike(mRoomId)
            }
        }
    }

    override fun onGiftSend(giftBean: GiftBean?) {
        // Type "6" messages carry the GiftBean serialized to JSON inside an outer JSON message, so
        // the gift payload is encoded twice; a missing profile leaves the sender fields null.
        var giftMessage = CommonGroupMessage("6",Gson().toJson(giftBean),UserProfileData.getUserInfo()?.name,
            UserProfileData.getUserInfo()?.headUrl,UserProfileData.getUserInfo()?.id,mRoomId,)
        (mContext as LiveAudienceActivity).sendChatMsg(Gson().toJson(giftMessage))
    }

    //点赞
    private fun sendPraise() {
        if (mLikeFrequeControl == null) {
            mLikeFrequeControl = TCFrequeControl()
            // These parameters are set once when the throttle is created; canTrigger then decides
            // whether each later like is broadcast.
            mLikeFrequeControl?.init(2, 1)
        }
        // When the throttle refuses, the server has already counted the like, but no praise
        // message goes to the chat.
        if (mLikeFrequeControl?.canTrigger() == true) {
           var likeMessage = CommonGroupMessage(Constants.IMCMD_PRAISE.toString(),"",UserProfileData.getUserInfo()?.name,
               UserProfileData.getUserInfo()?.headUrl,UserProfileData.getUserInfo()?.id,mRoomId)
            (mContext as LiveAudienceActivity).sendChatMsg(Gson().toJson(likeMessage))
        }
    }

    /**
     * Fires three independent requests, whose callbacks can arrive in any order and each update
     * their own views.
     */
    fun setLiveInfo(roomId: String?,anchorId:String?){
        mRoomId = roomId
        mPushId = anchorId
        getUserInfo()
        getAudienceNum()
        getAudienceList()
    }

    fun showHideToolBar(){
        mLayoutToolbar?.run {
            // GONE rather than INVISIBLE, so the hidden toolbar also gives up its space.
            visibility = if (this.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    /**
     * A null count leaves the label unchanged but still reloads the avatars; for example,
     * updateAudienceList(12) shows "12" and then refetches the list.
     */
    fun updateAudienceList(audienceNum: Long?=null){
        audienceNum?.run {
            mMemberCount?.text = String.format(Locale.CHINA,"%d",audienceNum)
        }
        getAudienceList()
    }

    /**
     * On success the follow button is hidden and a ConcernMessageEvent with the returned status is
     * posted for any EventBus subscribers.
     */
    private fun follow(userId:String){
        RetrofitClient.getInstance()
            .invokePost(mContext, "api/user/likeToUser",
                mutableMapOf("userId" to userId))
            .subscribe(object :
                CommonSubscriber<BaseResponse<StatusBean>?>(mContext, false, false) {
                override fun onError(msg: String?, code: String?) {
                    msg.showCenterToast()
                }
                override fun onSuccess(t: BaseResponse<StatusBean>?) {
                    mTvFollow?.visibility = View.GONE
                    EventBus.getDefault().post(ConcernMessageEvent(userId, t?.data?.status))
                }

            })
    }

    private fun initView(){
        // Each cast assumes the layout holds this id with this view type; a missing or mismatched
        // view throws during init.
        mIvAnchorAvatar = findViewById(R.id.anchor_iv_head_icon) as ImageView
        mTvAnchorName = findViewById(R.id.tv_push_name) as TextView
        mTvVnumber = findViewById(R.id.tv_v) as TextView
        mMemberCount = findViewById(R.id.tv_online_number) as TextView
        mLayoutControllLayer = findViewById(R.id.anchor_rl_controllLayer) as RelativeLayout
        mUserAvatarList = findViewById(R.id.anchor_rv_avatar) as RecyclerView
        mTvInput = findViewById(R.id.btn_message_input) as TextView
        mIvGift = findViewById(R.id.btn_gift) as ImageView
        mIvClose = findViewById(R.id.iv_back) as ImageView
        mIvMore = findViewById(R.id.iv_more) as ImageView
        mLayoutToolbar = findViewById(R.id.tool_bar) as RelativeLayout
        mTvFollow = findViewById(R.id.tv_follow) as TextView
        mIvLike = findViewById(R.id.btn_like) as ImageView


        // Every registered control routes to onClick; the avatar strip handles its own taps
        // through the adapter listener.
        mMemberCount?.setOnClickListener(this)
        mTvInput?.setOnClickListener(this)
        mIvClose?.setOnClickListener(this)
        mIvMore?.setOnClickListener(this)
        mTvFollow?.setOnClickListener(this)
        mIvGift?.setOnClickListener(this)
        mIvLike?.setOnClickListener(this)
    }

    private fun showSettingDialog() {
        // The sheet's only wired item is the report entry, which opens the reason picker and
        // dismisses this sheet.
        val dialog = CommonBottomDialog.newInstance().setLayoutId(R.layout.dialog_live_audience_setting).setConvertListener(object:
            ViewConvertListener {
            override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
                holder?.setOnClickListener(R.id.tv_report, View.OnClickListener {
                    val reportDialog = ReportCommentDialog.newInstance("2").setOnSelectListener(object:
                        ReportCommentDialog.OnSelectListener {
                        override fun onResult(bean: ReportType?, position: Int?) {
                            // Sends the room id with the chosen reason's id; a null bean sends a
                            // null type.
                            reportVideo(mRoomId,bean?.id)
                        }
                    })
                    reportDialog.show(mContext?.supportFragmentManager)
                    dialog?.dismiss()
                })
            }
        })
        dialog.show(mContext?.supportFragmentManager)
    }

    //直播点赞
    private fun roomLike(roomId: String?){
        // The server call is the gate for the chat praise: sendPraise runs only in onSuccess, and
        // a failure just shows the server message.
        RetrofitClient.getInstance().invokePost(mContext,"api/live/liveRoomLike", mutableMapOf("roomId" to roomId)).subscribe(object :
            CommonSubscriber<BaseResponse<Any>?>(mContext, false, false){
            override fun onError(msg: String?, code: String?) {
                msg.showCenterToast()
            }

            override fun onSuccess(t: BaseResponse<Any>?) {
                sendPraise()
            }

        })
    }

    //举报
     fun reportVideo(roomId: String?,type:Int?){
        // The type is sent as an Int next to the room id, and a confirmation toast appears only
        // when the server reports success.
        RetrofitClient.getInstance().invokePost(mContext,"api/live/liveReport", mutableMapOf("roomId" to roomId,"type" to type)).subscribe(object :
            CommonSubscriber<BaseResponse<Any>?>(mContext, false, false){
            override fun onError(msg: String?, code: String?) {
                msg.showCenterToast()
            }

            override fun onSuccess(t: BaseResponse<Any>?) {
                "举报成功".showCenterToast()
            }
        })
    }

    //获取用户信息
    private fun getUserInfo(){
        LogUtils.e("用户id--"+mPushId)
        // Looks up the anchor, not the viewer, because the request uses mPushId.
        RetrofitClient.getInstance().invokePost(mContext,"api/user/info", mutableMapOf("userId" to mPushId)).subscribe(object :
            CommonSubscriber<BaseResponse<UserInfo>?>(mContext, false, false){
            override fun onError(msg: String?, code: String?) {
                LogUtils.e("获取个人信息失败")
            }
            override fun onSuccess(t: BaseResponse<UserInfo>?) {
                mIvAnchorAvatar?.let {
                    mContext?.run {
                        // The avatar loads through the context's loadHeadImg extension; a null
                        // response passes a null URL.
                        loadHeadImg(it, t?.data?.headUrl)
                    }
                }

                mTvAnchorName?.let {
                    it.text = t?.data?.name
                }

                mTvVnumber?.let {
                    // A null response body shows the label followed by the text "null", because
                    // string concatenation renders null that way.
                    it.text = "V号："+t?.data?.inviteCode
                }

                // isLikeUser "0" shows the follow button and any other value hides it; a null
                // value leaves the visibility as it was.
                t?.data?.isLikeUser?.let { likeUser ->
                    mTvFollow?.let {
                        it.visibility = if (likeUser == "0"){
                            View.VISIBLE
                        }else{
                            View.GONE
                        }
                    }
                }

            }

        })
    }

    private fun getAudienceList(){
        // Requests only the first page of four users, which is enough for the strip, and setList
        // replaces the adapter's data with them.
        RetrofitClient.getInstance().invokePost(mContext, "api/livePK/liveUserList", mutableMapOf("page" to 1,"size" to 4,"roomId" to mRoomId)).subscribe(object :
            CommonSubscriber<BaseResponse<List<TCSimpleUserInfo>>?>(mContext, false, false){

            override fun onSuccess(t: BaseResponse<List<TCSimpleUserInfo>>?) {
                mAvatarListAdapter?.setList(t?.data)
            }
            override fun onError(msg: String?, code: String?) {
                LogUtils.e("msg")
            }

        })
    }

    private fun getAudienceNum(){
        RetrofitClient.getInstance().invokePost(mContext, "api/live/liveRoomOnlineNum", mutableMapOf("roomId" to mRoomId)).subscribe(object :
            CommonSubscriber<BaseResponse<AudienceNumBean?>?>(mContext, false, false){
            override fun onSuccess(t: BaseResponse<AudienceNumBean?>?) {
                (mContext as LiveAudienceActivity).setOnlineNum((t?.data?.onlineNum)?.toLong()?:0)
                mMemberCount?.run {
                    this@run.text = String.format(Locale.CHINA,"%d",(t?.data?.onlineNum)?.toLong()?:0)
                }
            }

            override fun onError(msg: String?, code: String?) {

            }

        })
    }

}
