/*
 * Drives the anchor's overlay in a live room: it binds the header, audience-count, earnings and
 * toolbar views from the layout and routes taps on them either to dialogs or to methods of the
 * hosting LiveAnchorActivity. Several paths cast mContext to that activity, so the holder must be
 * created with one. Data comes from POST calls through RetrofitClient, keyed by mRoomId or
 * mPushId, and each success callback writes straight into the bound views or the avatar adapter.
 * The host refreshes the panel by calling updateAudienceList, getRoomEarning, setPkBtnVisible and
 * showHideToolBar. A successful PK request starts a ten-second timer that rebinds the PK button
 * for that window.
 */
package com.tencent.live.ui.viewholder

import android.Manifest
import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.live.R
import com.tencent.live.adapter.AudienceAvatarListAdapter
import com.tencent.live.bean.AudienceNumBean
import com.tencent.live.bean.EarningDetail
import com.tencent.live.bean.GoodsBean
import com.tencent.live.common.msg.TCSimpleUserInfo
import com.tencent.live.dialog.AudienceInfoDialog
import com.tencent.live.dialog.AudienceListBottomDialog
import com.tencent.live.dialog.InvitePkDialog
import com.tencent.live.dialog.LiveMoreSettingDialog
import com.tencent.live.dialog.PkBottomDialog
import com.tencent.live.dialog.SearchMusicListDialog
import com.tencent.live.dialog.SelectGoodsBottomDialog
import com.tencent.live.music.LiveMusicBean
import com.tencent.live.ui.live.LiveAnchorActivity
import com.v.common.data.bean.LiveShareBean
import com.v.common.data.bean.UserInfo
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.dialog.ShareAndCopyDialog
import com.v.common.util.ClickUtil
import com.v.common.util.LogUtils
import com.v.common.util.StatusBarUtil
import com.v.common.util.loadHeadImg
import com.v.common.util.showCenterToast

import java.util.Locale

/**
 * 主播直播间信息面板
 */
class LiveRoomAnchorViewHolder(context: AppCompatActivity, parentView: ViewGroup?
                               ,var mRoomId:String?, var mPushId:String?): BaseViewHoler(context, parentView), View.OnClickListener {

    // 昵称
    private var mTvAnchorName: TextView ?= null

    // anchorV
    private var mTvVnumber: TextView ?= null

    // 观众人数
    private var mMemberCount: TextView ?= null

    // 布局控制面板
    private var mLayoutControllLayer: RelativeLayout ?= null

    // 钻石
    private var mTvDiamonds:TextView ?= null

    // 积分
    private var mTvIntegral:TextView ?= null

    // 用户头像
    private var mUserAvatarList: RecyclerView ?= null

    // pk
    private var mIvPK: ImageView?= null

    // 输入框
    private var mTvInput: TextView ?= null

    // 关闭直播
    private var mIvClose: ImageView ?= null

    // more
    private var mIvMore: ImageView ?= null

    // 工具条
    private var mLayoutToolbar: LinearLayout ?= null

    // 主播头像
    private var mIvAnchorAvatar: ImageView?= null

    // 头像列表adapter
    private var mAvatarListAdapter: AudienceAvatarListAdapter ?= null

    override fun getLayoutId(): Int {
        return R.layout.layout_live_room_anchor
    }

    /**
     * Looks up every view by id before any listener or adapter is attached, because the later
     * steps in this method dereference these fields through safe calls and would silently do
     * nothing if a lookup were moved after them.
     */
    override fun init() {
        mIvAnchorAvatar = findViewById(R.id.anchor_iv_head_icon) as ImageView
        mTvAnchorName = findViewById(R.id.tv_push_name) as TextView
        mTvVnumber = findViewById(R.id.tv_v) as TextView
        mMemberCount = findViewById(R.id.anchor_tv_member_counts) as TextView
        mLayoutControllLayer = findViewById(R.id.anchor_rl_controllLayer) as RelativeLayout
        mTvDiamonds = findViewById(R.id.tv_diamonds) as TextView
        mTvIntegral = findViewById(R.id.tv_integral) as TextView
        mUserAvatarList = findViewById(R.id.anchor_rv_avatar) as RecyclerView
        mIvPK = findViewById(R.id.iv_pk) as ImageView
        mTvInput = findViewById(R.id.btn_message_input) as TextView
        mIvClose = findViewById(R.id.btn_close) as ImageView
        mIvMore = findViewById(R.id.iv_more) as ImageView
        mLayoutToolbar = findViewById(R.id.tool_bar) as LinearLayout

        // set click
        mMemberCount?.setOnClickListener(this)
        // The holder itself is the listener for these buttons, so taps end up in the when-branches
        // of onClick keyed by view id.
        mIvPK?.setOnClickListener(this)
        mTvInput?.setOnClickListener(this)
        mIvClose?.setOnClickListener(this)
        mIvMore?.setOnClickListener(this)

        // 初始化头像列表
        mAvatarListAdapter = AudienceAvatarListAdapter()
        // The position comes from the tapped row, so data[position] is the user shown there;
        // AudienceInfoDialog is opened with that user's id and the current mRoomId, which is read
        // at tap time rather than when the listener is registered.
        mAvatarListAdapter?.setOnItemClickListener { adapter, view, position ->
            mContext?.supportFragmentManager?.let {
                AudienceInfoDialog.newInstance(mAvatarListAdapter?.data?.get(position)?.userid,mRoomId,true)
                    .setOnSureListener {
                        (mContext as LiveAnchorActivity).showInputMsgDialog(it)
                    }
                    .show(it,null)
            }
        }
        mUserAvatarList?.adapter = mAvatarListAdapter
        // A horizontal LinearLayoutManager lays the avatars out in one row next to the anchor
        // header.
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mUserAvatarList?.layoutManager = layoutManager

        mContext?.run {
            // Top padding equal to the status bar height keeps the control layer from drawing
            // under the status bar.
            mLayoutControllLayer?.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        }

        // 观众列表点击事件
        mMemberCount?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Taps rejected by ClickUtil.canClick() are dropped, which keeps repeated taps
                // from stacking several audience dialogs.
                if (!ClickUtil.canClick()){
                    return
                }

                // This listener replaces the one set to the holder above, so a tap on the count
                // opens the audience list with an @ callback that passes the chosen user to the
                // host's message input.
                mContext?.run {
                    this.supportFragmentManager?.let {
                        AudienceListBottomDialog.newInstance(mRoomId,true).also {
                            it.setOnAtListener {
                                (mContext as LiveAnchorActivity).showInputMsgDialog(it)
                            }
                        }.show(it,null)
                    }
                }
            }
        })

    }

    // Runs after the constructor has set mRoomId and mPushId (init() runs before that, from the
    // base constructor), with the header views already bound.
    init {
        getUserInfo()
    }

    /**
     * Each branch matches a view id; close, more, audience count and beauty only act when
     * ClickUtil.canClick() allows it, while the PK and message-input branches run on every tap.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.btn_close ->{
                if (ClickUtil.canClick()) {
                    (mContext as LiveAnchorActivity).showCloseDialog()
                }
            }

            R.id.iv_more -> {
                if (ClickUtil.canClick()) {
                    showMoreSettingDialog()
                }
            }

            // pk
            R.id.iv_pk -> {
                // While countDownTimer is running, this branch is not used: the timer puts its own
                // listener on the PK button until it finishes.
                showPkDialog()
            }

            // 观众列表
            R.id.anchor_tv_member_counts ->{
                if (ClickUtil.canClick()) {
                    mContext?.run {
                        AudienceListBottomDialog.newInstance(mRoomId,true)
                            .show(this.supportFragmentManager,null)
                    }
                }
            }

            // 美颜
            R.id.faceunity_control ->{
                if (ClickUtil.canClick()){
                    (mContext as LiveAnchorActivity).setBeauty()
                }
            }

            // 输入弹幕
            R.id.btn_message_input ->{
                (mContext as LiveAnchorActivity).showInputMsgDialog()
            }

        }
    }


    /**
     * 显示隐藏工具条
     */
    fun showHideToolBar(){
        mLayoutToolbar?.run {
            // Any state other than VISIBLE, including INVISIBLE, switches to VISIBLE, and VISIBLE
            // switches to GONE, so the toolbar also gives up its layout space while hidden.
            visibility = if (this.visibility == View.VISIBLE){
               View.GONE
            }else{
               View.VISIBLE
            }
        }
    }

    /**
     * 主播选择邀请pk的弹框
     */
    private fun showPkDialog() {
        mContext?.run {
            supportFragmentManager?.run {
                PkBottomDialog()
                    .setOnSureListener { anchor ->
                        requestPk(anchor?.roomId)
                    }
                    .show(this,null)
            }
        }

    }

    /**
     * 设置PK按钮是否可见
     */
    fun setPkBtnVisible(visible: Boolean){
        // Visibility is only assigned when it would change; hiding uses GONE so the button takes
        // no space in the toolbar.
        if (visible){
            if (mIvPK?.visibility != View.VISIBLE) mIvPK?.visibility = View.VISIBLE
        }else{
            if (mIvPK?.visibility == View.VISIBLE) mIvPK?.visibility = View.GONE
        }
    }

    /**
     * 显示更多设置的弹框
     */
    fun showMoreSettingDialog(){
        // The callback gets a function code from LiveMoreSettingDialog; camera, flash and beauty
        // go straight to the host activity, music first asks for storage permission, goods opens
        // the picker, and share fetches the share link under a click check.
        LiveMoreSettingDialog {
            when(it){
                // change camera
                LiveMoreSettingDialog.LIVE_FUNC_CAMERA ->(mContext as LiveAnchorActivity).toggleCamera()
                // flash
                LiveMoreSettingDialog.LIVE_FUNC_FLASH ->(mContext as LiveAnchorActivity).toggleFlash()
                // 设置美颜
                LiveMoreSettingDialog.LIVE_FUNC_BEAUTY ->(mContext as LiveAnchorActivity).setBeauty()
                // 配乐
                LiveMoreSettingDialog.LIVE_FUNC_MUSIC ->{
                    onMusicDialog()
                }

                // 商品列表
                LiveMoreSettingDialog.LIVE_FUNC_GOODS ->{
                    showSelectGoodsDialog()
                }

                // 推广
                LiveMoreSettingDialog.LIVE_FUNC_SHARE ->{
                    if (ClickUtil.canClick()){
                        getShareInfo()
                    }
                }
            }
        }.show(mContext?.supportFragmentManager)
    }

    private fun onMusicDialog(){
        // Both storage permissions are requested together, and the single result is true only when
        // all of them are granted; otherwise a toast asks the user to enable storage access and no
        // dialog opens.
        RxPermissions(mContext as LiveAnchorActivity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe({ isGranted ->
                    if (isGranted){
                        showSearchMusicDialog()
                    }else{
                        showCenterToast("请打开存储权限~")
                    }
                })
    }

    /**
     * 选择音乐的dialog
     */
    fun showSearchMusicDialog(){
        // One dialog instance is captured by the listener so that onChoose can dismiss that same
        // instance right after handing the track to the host's player.
        val globalMusicDialog = SearchMusicListDialog()
        globalMusicDialog.setActionListener(object : SearchMusicListDialog.ActionListener{
            override fun onChoose(musicBean: LiveMusicBean) {
                (mContext as LiveAnchorActivity).startPlayMusic(musicBean)
                // 隐藏音乐列表
                globalMusicDialog.dismiss()
            }
        })
        mContext?.run {
            this.supportFragmentManager?.let {
                globalMusicDialog.show(it,null)
            }
        }
    }

    /**
     * 更新用户列表
     */
    fun updateAudienceList(){
        // The two requests run independently and their responses may arrive in either order, since
        // each one updates a different view.
        getAudienceList()
        getAudienceNum()
    }

    /**
     * 显示选择商品列表
     */
    private fun showSelectGoodsDialog() {
        mContext?.run {
            supportFragmentManager?.run {
                // The picked goods item is sent to the server by updateLiveGoods; cancelling the
                // dialog sends nothing.
                SelectGoodsBottomDialog(this@LiveRoomAnchorViewHolder.mContext)
                        .setOnSureListener {
                            updateLiveGoods(it)
                        }.show(supportFragmentManager, null)
            }
        }
    }

    /**
     * 获取分享信息
     */
    private fun getShareInfo(){
        // On success the returned URL, banner and title fill ShareAndCopyDialog; a failed request
        // is logged and its message is shown as a toast.
        RetrofitClient.getInstance().invokePost(mContext, "api/live/liveRoomShareUrl", mutableMapOf("roomId" to mRoomId))
                .subscribe(object : CommonSubscriber<BaseResponse<LiveShareBean>>(mContext, false, false) {
                    override fun onError(msg: String, code: String) {
                        LogUtils.e("获取直播间分享地址失败")
                        showCenterToast(msg)
                    }

                    override fun onSuccess(t: BaseResponse<LiveShareBean>?) {


                        // 分享地址
                        mContext?.let {
                            // Fields missing from the response are passed on as null, and the last
                            // argument is always an empty string.
                            ShareAndCopyDialog.newInstance(it
                                    , t?.data?.liveShareUrl
                                    , t?.data?.banner, t?.data?.title, "").show(mContext?.supportFragmentManager)
                        }
                    }
                })
    }

    /**
     * 获取个人信息
     */
    private fun getUserInfo(){
        // Loads the profile of the user with id mPushId and fills the avatar, name and the "V号："
        // line followed by the invite code; a failure is only logged.
        RetrofitClient.getInstance().invokePost(mContext, "api/user/info", mutableMapOf("userId" to mPushId))
                .subscribe(object : CommonSubscriber<BaseResponse<UserInfo>>(mContext, false, false) {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(t: BaseResponse<UserInfo>?) {

                        // The avatar is only loaded when both the view and mContext are present;
                        // the URL may be null when the response carries no data.
                        mIvAnchorAvatar?.let { view -> mContext?.run{ loadHeadImg(this,view,t?.data?.headUrl) } }
                        mTvAnchorName?.text = t?.data?.name
                        mTvVnumber?.text = "V号："+t?.data?.inviteCode
                    }

                    override fun onError(msg: String, code: String) {
                        LogUtils.e("获取个人信息失败")
                    }
                })
    }

    /**
     * 发送pk请求
     */
    private fun requestPk(byRoomId: String?){
        // Sends this room's id together with the picked anchor's room id; the server's error
        // message, if any, is shown as a toast.
        RetrofitClient.getInstance().invokePost(mContext, "api/chat/liveRequestPk"
                , mutableMapOf("roomId" to mRoomId,"byRoomId" to byRoomId))
            .subscribe(object : CommonSubscriber<BaseResponse<Any>>(mContext, false, false) {
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<Any>?) {
                    showCenterToast("已发送PK请求")
                    // The timer starts only after the server accepts the request, so the PK button
                    // is rebound only after a request was actually sent.
                    countDownTimer.start()
                }
            })
    }

    // 10秒倒计时
    val countDownTimer = object: CountDownTimer(10000L,1000L){
        // Restores the holder as the PK button's listener, so later taps reach the iv_pk branch of
        // onClick and open the picker again.
        override fun onFinish() {
            // set click
            mIvPK?.setOnClickListener(this@LiveRoomAnchorViewHolder)
        }

        override fun onTick(millisUntilFinished: Long) {
            // CountDownTimer ticks first at start and then about once a second, so from the first
            // tick until onFinish, a tap on PK shows InvitePkDialog instead of the picker;
            // assigning the same listener on each tick has no further effect.
            mIvPK?.setOnClickListener {
                InvitePkDialog().show(mContext?.supportFragmentManager)
            }

        }
    }

    /**
     * 获取当前直播间的钻石收益
     */
    fun getRoomEarning(){
        // The diamond and integral values from the response are written to their text views as
        // returned.
        RetrofitClient.getInstance().invokePost(mContext, "api/live/liveRoomEarning", mutableMapOf("roomId" to mRoomId))
                .subscribe(object : CommonSubscriber<BaseResponse<EarningDetail>>(mContext, false, false) {
                    override fun onError(msg: String, code: String) {
                        showCenterToast(msg)
                    }

                    override fun onSuccess(t: BaseResponse<EarningDetail>?) {
                        mTvDiamonds?.text = t?.data?.diamond
                        mTvIntegral?.text = t?.data?.integral
                    }
                })
    }

    /**
     * 获取当前直播间的观众人数
     */
    @SuppressLint("DefaultLocale")
    private fun getAudienceNum(){
        // A failure is ignored, so the count keeps its previous text.
        RetrofitClient.getInstance().invokePost(mContext, "api/live/liveRoomOnlineNum", mutableMapOf("roomId" to mRoomId))
                .subscribe(object : CommonSubscriber<BaseResponse<AudienceNumBean>>(mContext, false, false) {
                    override fun onError(msg: String, code: String) {
                    }

                    override fun onSuccess(t: BaseResponse<AudienceNumBean>?) {
                        // Missing data formats as 0, and a returned onlineNum that converts to 128
                        // shows as "128"; the fixed locale keeps the digits from depending on the
                        // device language.
                        mMemberCount?.text = String.format(Locale.CHINA,"%d", t?.data?.onlineNum?.toLong()?:0 )
                    }
                })
    }

    /**
     * 获取当前直播间的观众列表
     */
    private fun getAudienceList(){
        // Asks for page 1 with size 4 of this room's audience, for the short avatar row beside the
        // header.
        RetrofitClient.getInstance().invokePost(mContext, "api/livePK/liveUserList", mutableMapOf("page" to 1,"size" to 4, "roomId" to mRoomId))
                .subscribe(object : CommonSubscriber<BaseResponse<List<TCSimpleUserInfo>>>(mContext, false, false) {
                    override fun onError(msg: String, code: String) {
                        LogUtils.e(msg)
                    }

                    override fun onSuccess(t: BaseResponse<List<TCSimpleUserInfo>>?) {
                        // setList replaces the adapter's rows with the new page instead of
                        // appending to them, so each refresh shows only the latest audience
                        // members.
                        mAvatarListAdapter?.setList(t?.data)

                    }
                })
    }

    /**
     * 发布商品
     */
    private fun updateLiveGoods(goods: GoodsBean?) {
        // The goods id comes from the picked GoodsBean and is null if no item was passed in; an
        // error from the server is shown as a toast.
        RetrofitClient.getInstance().invokePost(mContext, "api/livePK/sureLiveGood"
                , mutableMapOf("roomId" to mRoomId, "goodsId" to goods?.id))
                .subscribe(object : CommonSubscriber<BaseResponse<Any>>(mContext, false, false) {
                    override fun onError(msg: String, code: String) {
                        showCenterToast(msg)
                    }

                    // Success changes nothing in this panel.
                    override fun onSuccess(t: BaseResponse<Any>?) {
                    }
                })
    }
}
