/*
 * Opens the app's screens from any Activity or FragmentActivity through top-level extension
 * functions. Most of them pack arguments into a fresh Bundle under fixed string keys and pass it
 * to Router.forward, and some add a request code so the caller later receives a result. Screens
 * that need the camera, storage or microphone first ask through RxPermissions and show a centered
 * toast if the user refuses. Two helpers compress images, one file at a time or a whole list, and
 * report through callbacks. The RouterUtil object repeats many of the extensions as plain
 * functions that take the activity as their first argument.
 */
package com.v.shortvideo.utils.route

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.FileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.live.bean.RoomBean
import com.tencent.live.ui.live.LiveAnchorActivity
import com.tencent.live.ui.live.PrepareLiveActivity
import com.tencent.live.ui.live.TCAudienceActivity
import com.v.common.data.Constants
import com.v.common.data.UserProfileData
import com.v.common.util.LogUtils
import com.v.common.util.MyGlideEngine
import com.v.common.util.Router
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.BusinessVideoBean
import com.v.shortvideo.bean.LiveBean
import com.v.shortvideo.bean.MyAssetsBean
import com.v.shortvideo.bean.PayStoreBean
import com.v.shortvideo.bean.VersionBean
import com.v.shortvideo.bean.VideoBean
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.ui.login.FindPasswordActivity
import com.v.shortvideo.ui.login.LoginActivity
import com.v.shortvideo.ui.login.LoginByPasswordActivity
import com.v.shortvideo.ui.login.RegisterActivity
import com.v.shortvideo.ui.message.MessageActivity
import com.v.shortvideo.ui.message.SystemMessageActivity
import com.v.shortvideo.ui.mine.AnchorUpgradeActivity
import com.v.shortvideo.ui.mine.ApplyForAnchorActivity
import com.v.shortvideo.ui.mine.DynamicActivity
import com.v.shortvideo.ui.mine.EditForAnchorActivity
import com.v.shortvideo.ui.mine.ExtensionActivity
import com.v.shortvideo.ui.mine.FollowActivity
import com.v.shortvideo.ui.mine.ForgetPayPasswordActivity
import com.v.shortvideo.ui.mine.GradeDescriptionActivity
import com.v.shortvideo.ui.mine.MyFootprintActivity
import com.v.shortvideo.ui.mine.MyTeamActivity
import com.v.shortvideo.ui.mine.NoticeSettingActivity
import com.v.shortvideo.ui.mine.OtherUserInfoActivity
import com.v.shortvideo.ui.mine.PersonalInfoActivity
import com.v.shortvideo.ui.mine.ReportActivity
import com.v.shortvideo.ui.mine.SelectLocationActivity
import com.v.shortvideo.ui.mine.SettingActivity
import com.v.shortvideo.ui.mine.UpdateIntroductionActivity
import com.v.shortvideo.ui.mine.UpdatePasswordActivity
import com.v.shortvideo.ui.mine.VideoDetailActivity
import com.v.shortvideo.ui.mine.VisitorListActivity
import com.v.shortvideo.ui.mine.business.ApplyForBusinessActivity
import com.v.shortvideo.ui.mine.business.ApplyForSolidBusinessActivity
import com.v.shortvideo.ui.mine.business.ApplyForSolidBusinessStepOneActivity
import com.v.shortvideo.ui.mine.business.ApplyForSolidBusinessStepThreeActivity
import com.v.shortvideo.ui.mine.business.ApplyForSolidBusinessStepTwoActivity
import com.v.shortvideo.ui.mine.business.BusinessActivity
import com.v.shortvideo.ui.mine.business.BusinessVideoActivity
import com.v.shortvideo.ui.mine.business.SelectOpeningDaysActivity
import com.v.shortvideo.ui.mine.business.SelectShopClassifyActivity
import com.v.shortvideo.ui.mine.business.SolidBusinessActivity
import com.v.shortvideo.ui.mine.business.UploadSolidBusinessVideoActivity
import com.v.shortvideo.ui.mine.myassets.AccountListActivity
import com.v.shortvideo.ui.mine.myassets.AddAccountActivity
import com.v.shortvideo.ui.mine.myassets.AgentListActivity
import com.v.shortvideo.ui.mine.myassets.BankListActivity
import com.v.shortvideo.ui.mine.myassets.MyAccountDetailListActivity
import com.v.shortvideo.ui.mine.myassets.MyAssetsActivity
import com.v.shortvideo.ui.mine.myassets.MyQrCodeActivity
import com.v.shortvideo.ui.mine.myassets.PayActivity
import com.v.shortvideo.ui.mine.myassets.PaySuccessActivity
import com.v.shortvideo.ui.mine.myassets.RechargeActivity
import com.v.shortvideo.ui.mine.myassets.TeamProfitListActivity
import com.v.shortvideo.ui.mine.myassets.WithdrawalActivity
import com.v.shortvideo.ui.navigation.SearchActivity
import com.v.shortvideo.ui.navigation.SearchResultActivity
import com.v.shortvideo.ui.navigation.SolidStoreDetailActivity
import com.v.shortvideo.ui.navigation.SolidStoreListActivity
import com.v.shortvideo.ui.publish.CallFriendActivity
import com.v.shortvideo.ui.publish.PublishVideoActivity
import com.v.shortvideo.ui.publish.SelectGoodsActivity
import com.v.shortvideo.ui.publish.SelectVideoClassifyActivity
import com.v.shortvideo.utils.MyCommonUtil
import com.v.shortvideo.widget.scan.CaptureActivity
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import me.shouheng.compress.Compress
import me.shouheng.compress.listener.CompressListener
import me.shouheng.compress.strategy.Strategies
import java.io.File
import java.io.Serializable

/**
 * Opens the login screen with no extras.
 */
fun Activity.startLoginActivity() {
    Router.forward(this, LoginActivity::class.java)
}

/**
 * Puts index under SHOW_INDEX, so MainActivity can tell which page to show. The default is 0, and
 * startUserInfoActivity passes 3 to reach the user's own profile page.
 */
fun Activity.startMainActivity(index: Int = 0) {
    val bundle = Bundle().apply {
        putInt("SHOW_INDEX",index)
    }
    Router.forward(this, MainActivity::class.java, false, bundle)
}

/**
 * When tuid is the logged-in user, this routes to the user's own page inside MainActivity instead
 * of the other-user screen. The jump runs as a lambda given to UserProfileData.judgeUserIsLogged,
 * which decides whether and when it is called. Any other tuid, null included, is sent to
 * startOtherUserInfoActivity.
 */
fun Activity.startUserInfoActivity(tuid: String?){
    if (UserProfileData.isUserSelf(tuid)) {
        UserProfileData.judgeUserIsLogged(this,{
            startMainActivity(3)
        })
    } else {
        startOtherUserInfoActivity(tuid)
    }
}

/**
 * userId is stored under user_id even when it is null, so the key is present but has no value.
 */
fun Activity.startOtherUserInfoActivity(userId: String?) {
    val bundle = Bundle().apply {
        putString("user_id", userId)
    }
    Router.forward(this, OtherUserInfoActivity::class.java, false, bundle)
}

/**
 * The two paths are stored under different key styles, key_video_editer_path and coverpath, and
 * PublishVideoActivity must read them with exactly these names.
 */
fun Activity.startPublishVideoActivity(videoPath: String?,coverPath: String?) {
    val bundle = Bundle().apply {
        putString("key_video_editer_path", videoPath)
        putString("coverpath", coverPath)
    }
    Router.forward(this, PublishVideoActivity::class.java, false, bundle)
}

/**
 * Passes the literal request code 1, so the caller's result handling must check for 1. The
 * video_type key is added only when a type is given.
 */
fun Activity.startSelectVideoClassifyActivity(videoType: String? = null) {
    val bundle = Bundle().apply {
        if (null != videoType)
        putString("video_type", videoType)
    }
    Router.forward(this, SelectVideoClassifyActivity::class.java, false, bundle, 1)
}

fun Activity.startCallFriendActivity() {
    val bundle = Bundle().apply {

    }
    // An empty bundle is still passed so that Constants.REQ_CODE_CHOOSE_FRIEND can be given.
    Router.forward(this, CallFriendActivity::class.java, false, bundle, Constants.REQ_CODE_CHOOSE_FRIEND)
}

fun Activity.startSettingActivity() {
    Router.forward(this,SettingActivity::class.java)
}

fun Activity.startNoticeSettingActivity() {
    Router.forward(this, NoticeSettingActivity::class.java)
}

/**
 * type and title go under the keys type and title. A null title is still stored as a key with no
 * value.
 */
fun Activity.startSystemMessageActivity(type:Int,title: String?) {
    val bundle = Bundle().apply {
        putInt("type", type)
        putString("title", title)
    }
    Router.forward(this, SystemMessageActivity::class.java, false, bundle)
}
/**
 * userId may be null, for example when the list belongs to the user's own account. It is stored
 * under user_id either way, next to follow_type.
 */
fun Activity.startFollowActivity(type: Int,userId: String? = null) {
    val bundle = Bundle().apply {
        putString("user_id",userId)
        putInt("follow_type", type)
    }
    Router.forward(this, FollowActivity::class.java, false, bundle)
}

fun Activity.startPersonalInfoActivity() {
    Router.forward(this,PersonalInfoActivity::class.java)
}
fun Activity.startUpdatePasswordActivity() {
    Router.forward(this,UpdatePasswordActivity::class.java)
}
fun Activity.startRegisterActivity() {
    Router.forward(this,RegisterActivity::class.java)
}
fun Activity.startFindPasswordActivity() {
    Router.forward(this,FindPasswordActivity::class.java)
}

fun Activity.startLoginByPasswordActivity(){
    Router.forward(this,LoginByPasswordActivity::class.java)
}

/**
 * Passes the reported user's id under user_id.
 */
fun Activity.startReportActivity(userId: String?) {
    val bundle = Bundle().apply {
        putString("user_id",userId)
    }
    Router.forward(this,ReportActivity::class.java, false, bundle)
}
/**
 * Passes the current introduction text, so the edit screen can show it already filled in.
 */
fun Activity.startUpdateIntroductionActivity(content: String?) {
    val bundle = Bundle().apply {
        putString("introduction", content)
    }
    Router.forward(this, UpdateIntroductionActivity::class.java, false, bundle)
}
fun Activity.startMyTeamActivity(){
    Router.forward(this, MyTeamActivity::class.java)
}
fun Activity.startExtensionActivity(){
    Router.forward(this, ExtensionActivity::class.java)
}

fun Activity.startApplyForAnchorActivity() {
    Router.forward(this,ApplyForAnchorActivity::class.java)
}
/**
 * This is a FragmentActivity extension even though it only forwards, so it can be called only from
 * a FragmentActivity.
 */
fun FragmentActivity.startPrepareLiveActivity(){
    Router.forward(this, PrepareLiveActivity::class.java)
}

/**
 * Opens the video pager at position within list. It also passes page, pageSize, the API url and
 * map, which the detail screen can use to load more pages. Both list and map are cast to
 * Serializable, so the objects actually passed must implement it (for example ArrayList and
 * HashMap); otherwise the cast throws ClassCastException. my_video_type is added only when
 * videoType is not null. is_show_comment defaults to false.
 */
fun Activity.startVideoDetailActivity(
    list: List<VideoBean>,
    position: Int,
    page: Int,
    pageSize: Int,
    videoType: Int?,
    map: Map<String,Any?>,
    url: String,
    isShowComment :Boolean = false,
) {
    val bundle = Bundle().apply {
        putSerializable("video_list", list as Serializable)
        putInt("video_position", position)
        putInt("video_page", page)
        putInt("video_page_size", pageSize)
        if (videoType != null) putInt("my_video_type", videoType)
        putSerializable("extra_map", map as Serializable)
        putString("extra_api_url", url)
        putBoolean("is_show_comment", isShowComment)
    }
    Router.forward(this, VideoDetailActivity::class.java, false, bundle)
}
/**
 * Uses the same video_list and video_position keys as startVideoDetailActivity, but the list holds
 * BusinessVideoBean items and no paging data is passed. The same Serializable cast rule applies to
 * list.
 */
fun Activity.startShopVideoDetailActivity(
    list: List<BusinessVideoBean>,
    position: Int
) {
    val bundle = Bundle().apply {
        putSerializable("video_list", list as Serializable)
        putInt("video_position", position)
    }
    Router.forward(this, BusinessVideoActivity::class.java, false, bundle)
}

fun Activity.startSelectLocationActivity(){
    val bundle = Bundle().apply {
    }
    // The bundle is empty; it exists only so Constants.REQ_CODE_CHOOSE_LOCATION can be passed.
    Router.forward(this, SelectLocationActivity::class.java, false, bundle, Constants.REQ_CODE_CHOOSE_LOCATION)
}
/**
 * type is non-null and is stored under home_type.
 */
fun Activity.startApplyBusinessActivity(type: String) {
    val bundle = Bundle().apply {
        putString("home_type", type)
    }
    Router.forward(this, ApplyForBusinessActivity::class.java, false, bundle)
}

fun Activity.startSelectGoodsActivity() {
    val bundle = Bundle().apply {
    }
    // Empty bundle with Constants.REQ_CODE_CHOOSE_GOODS.
    Router.forward(this, SelectGoodsActivity::class.java, false, bundle, Constants.REQ_CODE_CHOOSE_GOODS)
}

fun Activity.startDynamicActivity() {
    Router.forward(this,DynamicActivity::class.java)
}

fun Activity.startMyAssetsActivity() {
    Router.forward(this, MyAssetsActivity::class.java)
}

/**
 * The bean is passed whole under my_assets. putSerializable accepts it only because MyAssetsBean
 * is Serializable.
 */
fun Activity.startWithdrawalActivity(bean: MyAssetsBean) {
    val bundle = Bundle().apply {
        putSerializable("my_assets", bean)
    }
    Router.forward(this, WithdrawalActivity::class.java, false, bundle)
}

fun Activity.startAddAccountActivity() {
    Router.forward(this, AddAccountActivity::class.java)
}

fun Activity.startAccountListActivity() {
    val bundle = Bundle().apply {
    }
    // Empty bundle with Constants.REQ_CODE_CHOOSE_ACCOUNT.
    Router.forward(this, AccountListActivity::class.java, false, bundle, Constants.REQ_CODE_CHOOSE_ACCOUNT)
}

fun Activity.startBankListActivity() {
    val bundle = Bundle().apply {
    }
    // Empty bundle with Constants.REQ_CODE_CHOOSE_BANK.
    Router.forward(this, BankListActivity::class.java, false, bundle, Constants.REQ_CODE_CHOOSE_BANK)
}

fun Activity.startMyAccountDetailListActivity() {
    Router.forward(this, MyAccountDetailListActivity::class.java)
}

/**
 * rechargeType is added only when it is not null. If it is absent, RechargeActivity falls back to
 * its own default.
 */
fun Activity.startRechargeActivity(rechargeType: Int? = null) {
    val bundle = Bundle().apply {
        rechargeType?.let {
            putInt("rechargeType", it)
        }
    }
    Router.forward(this, RechargeActivity::class.java, false, bundle)
}

fun Activity.startAgentListActivity() {
    Router.forward(this, AgentListActivity::class.java)
}

fun Activity.startGradeDescriptionActivity() {
    Router.forward(this, GradeDescriptionActivity::class.java)
}

fun Activity.startMyFootprintActivity() {
    Router.forward(this, MyFootprintActivity::class.java)
}

fun Activity.startVisitorListActivity() {
    Router.forward(this, VisitorListActivity::class.java)
}

fun Activity.startMessageActivity() {
    Router.forward(this, MessageActivity::class.java)
}

fun Activity.startTeamProfitListActivity() {
    Router.forward(this, TeamProfitListActivity::class.java)
}

fun Activity.startAnchorUpgradeActivity() {
    Router.forward(this, AnchorUpgradeActivity::class.java)
}

fun Activity.startEditForAnchorActivity() {
    Router.forward(this, EditForAnchorActivity::class.java)
}

/**
 * RxPermissions emits a single true only when storage read, storage write and camera are all
 * granted. Otherwise this shows a toast and the scanner does not open. The second lambda only
 * prints errors from the permission stream.
 */
fun FragmentActivity.startQrCode() {
    val rxPermissions = RxPermissions(this)
    rxPermissions.request(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    ).subscribe({
        if (it) {
            Router.forward(this,CaptureActivity::class.java)
        } else {
            showCenterToast("请打开存储和相机权限~")
        }
    },{
        it.printStackTrace()
    })
}

fun FragmentActivity.startBusinessActivity() {
    Router.forward(this, BusinessActivity::class.java)
}

/**
 * content is stored even when null, so the search screen opens empty in that case.
 */
fun Activity.startSearchActivity(content: String? = null) {
    val bundle = Bundle().apply {
        putString("content", content)
    }
    Router.forward(this, SearchActivity::class.java, false, bundle)
}

fun FragmentActivity.startApplyForSolidBusinessStepOneActivity() {
    Router.forward(this, ApplyForSolidBusinessStepOneActivity::class.java)
}

/**
 * storeId is written with putSerializable, unlike step three, which uses putString with the same
 * key.
 */
fun Activity.startApplyForSolidBusinessStepTwoActivity(storeId: String? = null) {
    val bundle = Bundle().apply {
        putSerializable("storeId", storeId)
    }
    Router.forward(this, ApplyForSolidBusinessStepTwoActivity::class.java, false, bundle)
}

/**
 * storeId is stored under storeId even when null.
 */
fun Activity.startApplyForSolidBusinessStepThreeActivity(storeId: String? = null) {
    val bundle = Bundle().apply {
        putString("storeId", storeId)
    }
    Router.forward(this, ApplyForSolidBusinessStepThreeActivity::class.java, false, bundle)
}

fun Activity.startApplyForSolidBusinessActivity() {
    Router.forward(this, ApplyForSolidBusinessActivity::class.java)
}

fun Activity.startSelectStoreClassifyActivity(parentId: String? = null,type: String? = null) {
    val bundle = Bundle().apply {
        if (null != type)
            putString("video_type", type)
        if (parentId != null)
            putString("parentId", parentId)
    }
    // Constants.REQ_CODE_CHOOSE_STORE_CLASSIFY. Both extras are optional and are left out when
    // null.
    Router.forward(this, SelectShopClassifyActivity::class.java, false, bundle, Constants.REQ_CODE_CHOOSE_STORE_CLASSIFY)
}

fun Activity.startSelectOpeningHoursActivity(type: String? = null) {
    val bundle = Bundle().apply {
        if (null != type)
            putString("video_type", type)
    }
    // Constants.REQ_CODE_CHOOSE_OPEN_HOUR. The extra is named video_type here as well.
    Router.forward(this, SelectOpeningDaysActivity::class.java, false, bundle, Constants.REQ_CODE_CHOOSE_OPEN_HOUR)
}

/**
 * title comes first and type second, and each key is added only when its value is not null.
 * Callers passing one argument by position set the title, not the type.
 */
fun Activity.startShopListActivity(title: String? = null,type: String? = null) {
    val bundle = Bundle().apply {
        if (null != type)
            putString("type", type)
        if (title != null)
            putString("title", title)
    }
    Router.forward(this, SolidStoreListActivity::class.java, false, bundle)
}

/**
 * The parameter storeId is stored under a different key, offlineStoreId, and only when it is not
 * null.
 */
fun Activity.startSolidStoreDetailActivity(storeId: String? = null) {
    val bundle = Bundle().apply {
        if (storeId != null)
        putString("offlineStoreId", storeId)
    }
    Router.forward(this, SolidStoreDetailActivity::class.java, false, bundle)
}

/**
 * content is non-null here, unlike startSearchActivity.
 */
fun Activity.startSearchResultActivity(content: String) {
    val bundle = Bundle().apply {
        putString("content", content)
    }
    Router.forward(this, SearchResultActivity::class.java, false, bundle)
}

fun Activity.startMyQrCodeActivity() {
    Router.forward(this, MyQrCodeActivity::class.java)
}

/**
 * bean has a default but content does not, so a caller that leaves out bean must pass content by
 * name. A null content or bean is still written under data and bean.
 */
fun Activity.startPayActivity(bean: PayStoreBean? = null,content: String?) {
    val bundle = Bundle().apply {
        putString("data", content)
        putSerializable("bean", bean)
    }
    Router.forward(this, PayActivity::class.java, false, bundle)
}

fun Activity.startForgetPayPasswordActivity() {
    Router.forward(this, ForgetPayPasswordActivity::class.java)
}

/**
 * Uses the keys payBean and money, which differ from PayActivity's bean key. Both values may be
 * null and are stored either way.
 */
fun Activity.startPaySuccessActivity(bean: PayStoreBean? = null, money: String? = null) {
    val bundle = Bundle().apply {
        putSerializable("payBean", bean)
        putString("money", money)
    }
    Router.forward(this, PaySuccessActivity::class.java, false, bundle)
}

fun Activity.startSolidBusinessVideoActivity() {
    Router.forward(this, UploadSolidBusinessVideoActivity::class.java)
}

fun Activity.startSolidBusinessActivity() {
    Router.forward(this, SolidBusinessActivity::class.java)
}
/**
 * Builds the Intent itself and calls startActivity instead of Router.forward. pusher_id falls back
 * to an empty string when userId is null. pusher_name falls back to userId when userName is null
 * or empty; for example, userName "" with userId "42" gives pusher_name "42". The heart and member
 * counts always start as the string "0".
 */
fun Activity.startLivePlay(item: LiveBean) {
    val mIntent = Intent(this, TCAudienceActivity::class.java)
    mIntent.putExtra("play_url", item.playUrl)
    mIntent.putExtra("pusher_id", if (item.userId == null) "" else item.userId)
    mIntent.putExtra("pusher_name", if (TextUtils.isEmpty(item.userName)) item.userId else item.userName)
    mIntent.putExtra("pusher_avatar", item.headUrl)
    mIntent.putExtra("heart_count", "0")
    mIntent.putExtra("member_count", "0")
    mIntent.putExtra("group_id", item.roomId)
    mIntent.putExtra("play_type", true)
    mIntent.putExtra("cover_pic", item.bannerUrl)
    mIntent.putExtra("room_title", item.roomName)
    startActivity(mIntent)
}

/**
 * Opens the same TCAudienceActivity as startLivePlay, but passes a single RoomBean under roomBean
 * instead of separate extras. Only room id, play url, anchor id and cover url are set, and any
 * other RoomBean fields keep their defaults.
 */
fun Activity.startLiveAudienceActivity(bean: LiveBean) {
    val bundle = Bundle().apply {
        putSerializable("roomBean", RoomBean(
            roomId = bean.roomId,
            playUrl = bean.playUrl,
            anchorId = bean.userId,
            coverUrl = bean.bannerUrl,

        ))
    }
    Router.forward(this, TCAudienceActivity::class.java, false, bundle)
}

/**
 * The video picker opens only after storage and camera permissions are all granted. requestCode -1
 * is the marker for "not given" and is replaced by Constants.REQ_CODE_SHOP_VIDEO. For example,
 * startSelectVideo(3) allows three videos and returns with REQ_CODE_SHOP_VIDEO, while
 * startSelectVideo(1, 7) returns with 7. Capture is switched off, so the CaptureStrategy passed
 * here does not take effect.
 */
fun FragmentActivity.startSelectVideo(max: Int, requestCode: Int = -1) {
    val rxPermissions = RxPermissions(this)
    rxPermissions.request(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    ).subscribe({
        if (it) {
            Matisse.from(this)
                .choose(MimeType.ofVideo())
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .maxSelectable(max)//设置选择数量
                .showSingleMediaType(true)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .capture(false)
                .captureStrategy(
                    CaptureStrategy(true, "PhotoPicker")
                )
                .imageEngine(MyGlideEngine())
                .forResult(if (requestCode == -1) Constants.REQ_CODE_SHOP_VIDEO else requestCode)
        } else {
            showCenterToast("请打开存储和相机权限~")
        }
    },{
        it.printStackTrace()
    })
}

/**
 * Compresses file at quality 80 with the luban strategy. Whenever the output is 1024 KB or larger,
 * it recompresses that output, repeating until a pass gives a smaller file. The size uses integer
 * division by 1024. For example, 1,500,000 bytes is 1464 KB, so the file is compressed again,
 * while 900,000 bytes is 878 KB, so successed receives it. On error, successed receives null
 * before the toast is shown.
 */
fun FragmentActivity.CompressPic(file: File, successed: (File?) -> Unit) {
    Compress.with(this, file)
        .setCompressListener(object : CompressListener {
            override fun onStart() {
                // Logs the thread the compression starts on.
                LogUtils.e("开始压缩图片：${Thread.currentThread()}")
            }

            override fun onSuccess(result: File?) {
                LogUtils.e("图片压缩成功${result?.absolutePath}")
                LogUtils.e("文件的大小：${FileUtils.getFileLength(result?.absolutePath) / 1024}")
                // The length is read a second time here for the size check, in KB.
                val fileLength = FileUtils.getFileLength(result?.absolutePath) / 1024
                if (fileLength < 1024) {
                    successed.invoke(result)
                } else {
                    result?.let {
                        // Recursion feeds the compressed output back in with the same callback, so
                        // successed is called once, either with the final file or with null from a
                        // later error.
                        CompressPic(it, successed);
                    }
                }
            }

            override fun onError(throwable: Throwable?) {
                successed.invoke(null)
                LogUtils.e(Thread.currentThread().toString())
                showCenterToast("压缩图片出错")
            }
        })
        .setQuality(80)
        .strategy(Strategies.luban())
        .launch()
}

fun FragmentActivity.CompressPicList(
    filePath: List<String>?,
    successed: (List<String>?) -> Unit
) {
    // Results are collected here from callbacks that can arrive in any order.
    val filePathList = mutableListOf<String>()
    // Both a null list and an empty list report null right away without compressing anything.
    if (null == filePath || filePath.isEmpty()) {
        successed.invoke(null);
        return
    } else {
        // Every file starts its own compression. The first failing file calls successed(null)
        // once, and no success is reported after that.
        var doneCount = 0
        var failed = false
        filePath.forEach { value ->
            CompressPic(File(value)) {
                // Counts a file as done whether it failed or succeeded.
                doneCount++
                if (null == it) {
                    if (!failed) successed.invoke(null)
                    failed = true
                } else {
                    filePathList.add(it.absolutePath)
                    // Success is reported once every callback has arrived. Paths are added in
                    // the order their callbacks arrive, not in input order.
                    if (doneCount == filePath.size && !failed) {
                        successed.invoke(filePathList)
                    }
                }
            }
        }
    }
}

/**
 * phoneNum is parsed as-is into the Intent data, so it should already include the tel: scheme for
 * the dialer to read the number. ACTION_DIAL only opens the dialer with the number and does not
 * place the call.
 */
fun Activity.callPhoneStr(phoneNum: String) {
    val intent = Intent(Intent.ACTION_DIAL)
    val data = Uri.parse(phoneNum)
    intent.data = data
    startActivity(intent)
}

/**
 * Asks only for storage permissions before handing bean to MyCommonUtil.showCheckVersion. If they
 * are refused, it shows a toast and no version dialog.
 */
fun FragmentActivity.startCheckApkVersion(bean: VersionBean) {
    val rxPermissions = RxPermissions(this)
    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    ).subscribe({
        if (it) {
            MyCommonUtil.showCheckVersion(bean)
        } else {
            showCenterToast("请打开存储权限~")
        }
    },{
        it.printStackTrace()
    })
}

/**
 * 跳转创建直播间界面
 */
fun FragmentActivity.startLiveAnchorActivity() {
    // Asks for microphone and camera. LiveAnchorActivity opens only if both are granted, and
    // otherwise a toast is shown. This subscribe has no error lambda.
    val rxPermissions = RxPermissions(this)
    rxPermissions.request(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA
    ).subscribe {
        if (it) {
            Router.forward(this,LiveAnchorActivity::class.java)
        } else {
            showCenterToast("请打开相机权限")
        }
    }
}

/**
 * Plain-call form of the extensions above, for callers that write RouterUtil.startX(activity, ...).
 */
object RouterUtil {
    fun startLoginActivity(activity: Activity) = activity.startLoginActivity()
    fun startMainActivity(activity: Activity, index: Int = 0) = activity.startMainActivity(index)
    fun startUserInfoActivity(activity: Activity, tuid: String?) = activity.startUserInfoActivity(tuid)
    fun startOtherUserInfoActivity(activity: Activity, userId: String?) = activity.startOtherUserInfoActivity(userId)
    fun startCallFriendActivity(activity: Activity) = activity.startCallFriendActivity()
    fun startSettingActivity(activity: Activity) = activity.startSettingActivity()
    fun startNoticeSettingActivity(activity: Activity) = activity.startNoticeSettingActivity()
    fun startSystemMessageActivity(activity: Activity, type: Int, title: String?) = activity.startSystemMessageActivity(type, title)
    fun startFollowActivity(activity: Activity, type: Int, userId: String? = null) = activity.startFollowActivity(type, userId)
    fun startPersonalInfoActivity(activity: Activity) = activity.startPersonalInfoActivity()
    fun startUpdatePasswordActivity(activity: Activity) = activity.startUpdatePasswordActivity()
    fun startRegisterActivity(activity: Activity) = activity.startRegisterActivity()
    fun startFindPasswordActivity(activity: Activity) = activity.startFindPasswordActivity()
    fun startReportActivity(activity: Activity, userId: String?) = activity.startReportActivity(userId)
    fun startUpdateIntroductionActivity(activity: Activity, content: String?) = activity.startUpdateIntroductionActivity(content)
    fun startMyTeamActivity(activity: Activity) = activity.startMyTeamActivity()
    fun startExtensionActivity(activity: Activity) = activity.startExtensionActivity()
    fun startApplyForAnchorActivity(activity: Activity) = activity.startApplyForAnchorActivity()
    /**
     * goComment is passed as isShowComment, and videoType, map and url are forwarded unchanged.
     */
    fun startVideoDetailActivity(
        activity: Activity, list: List<VideoBean>, position: Int, page: Int, pageSize: Int, videoType: Int?,
        map: Map<String, Any?>, url: String, goComment: Boolean = false
    ) = activity.startVideoDetailActivity(list, position, page, pageSize, videoType, map, url, goComment)
    fun startShopVideoDetailActivity(activity: Activity, list: List<BusinessVideoBean>, position: Int) =
        activity.startShopVideoDetailActivity(list, position)
    fun startSelectLocationActivity(activity: Activity) = activity.startSelectLocationActivity()
    fun startApplyBusinessActivity(activity: Activity, type: String) = activity.startApplyBusinessActivity(type)
    fun startSelectGoodsActivity(activity: Activity) = activity.startSelectGoodsActivity()
    fun startDynamicActivity(activity: Activity) = activity.startDynamicActivity()
    fun startMyAssetsActivity(activity: Activity) = activity.startMyAssetsActivity()
    fun startWithdrawalActivity(activity: Activity, bean: MyAssetsBean) = activity.startWithdrawalActivity(bean)
    fun startAddAccountActivity(activity: Activity) = activity.startAddAccountActivity()
    fun startAccountListActivity(activity: Activity) = activity.startAccountListActivity()
    fun startBankListActivity(activity: Activity) = activity.startBankListActivity()
    fun startMyAccountDetailListActivity(activity: Activity) = activity.startMyAccountDetailListActivity()
    fun startRechargeActivity(activity: Activity, rechargeType: Int? = null) = activity.startRechargeActivity(rechargeType)
    fun startAgentListActivity(activity: Activity) = activity.startAgentListActivity()
    fun startGradeDescriptionActivity(activity: Activity) = activity.startGradeDescriptionActivity()
    fun startMyFootprintActivity(activity: Activity) = activity.startMyFootprintActivity()
    fun startVisitorListActivity(activity: Activity) = activity.startVisitorListActivity()
    fun startMessageActivity(activity: Activity) = activity.startMessageActivity()
    fun startTeamProfitListActivity(activity: Activity) = activity.startTeamProfitListActivity()
    fun startAnchorUpgradeActivity(activity: Activity) = activity.startAnchorUpgradeActivity()
    fun startEditForAnchorActivity(activity: Activity) = activity.startEditForAnchorActivity()
    fun startQrCode(activity: FragmentActivity) = activity.startQrCode()
    fun startBusinessActivity(activity: FragmentActivity) = activity.startBusinessActivity()
    fun startSearchActivity(activity: Activity, content: String? = null) = activity.startSearchActivity(content)
    fun startApplyForSolidBusinessStepOneActivity(activity: FragmentActivity) = activity.startApplyForSolidBusinessStepOneActivity()
    fun startApplyForSolidBusinessStepThreeActivity(activity: Activity, storeId: String? = null) =
        activity.startApplyForSolidBusinessStepThreeActivity(storeId)
    fun startApplyForSolidBusinessActivity(activity: Activity) = activity.startApplyForSolidBusinessActivity()
    /**
     * classifyId becomes the parentId argument, and type is left null, so only the parentId extra
     * can be set through this form.
     */
    fun startSelectStoreClassifyActivity(activity: Activity, classifyId: String? = null) =
        activity.startSelectStoreClassifyActivity(classifyId)
    fun startSelectOpeningHoursActivity(activity: Activity, type: String? = null) = activity.startSelectOpeningHoursActivity(type)
    fun startShopListActivity(activity: Activity, title: String? = null, type: String? = null) = activity.startShopListActivity(title, type)
    fun startSolidStoreDetailActivity(activity: Activity, storeId: String? = null) = activity.startSolidStoreDetailActivity(storeId)
    fun startSearchResultActivity(activity: Activity, content: String) = activity.startSearchResultActivity(content)
    fun startMyQrCodeActivity(activity: Activity) = activity.startMyQrCodeActivity()
    fun startForgetPayPasswordActivity(activity: Activity) = activity.startForgetPayPasswordActivity()
    fun startPaySuccessActivity(activity: Activity, bean: PayStoreBean? = null, money: String? = null) =
        activity.startPaySuccessActivity(bean, money)
    fun startSolidBusinessVideoActivity(activity: Activity) = activity.startSolidBusinessVideoActivity()
    fun startSolidBusinessActivity(activity: Activity) = activity.startSolidBusinessActivity()
    fun startLiveAudienceActivity(activity: Activity, bean: LiveBean) = activity.startLiveAudienceActivity(bean)
    /**
     * Keeps the same -1 default, so leaving out requestCode here also ends up with
     * Constants.REQ_CODE_SHOP_VIDEO.
     */
    fun startSelectVideo(activity: FragmentActivity, max: Int, requestCode: Int = -1) = activity.startSelectVideo(max, requestCode)
    /**
     * The size loop and the single null-on-error callback of the extension apply here unchanged.
     */
    fun CompressPic(activity: FragmentActivity, file: File, successed: (File?) -> Unit) = activity.CompressPic(file, successed)
    /**
     * A null or empty list still reports null straight away, as in the extension.
     */
    fun CompressPicList(activity: FragmentActivity, filePath: List<String>?, successed: (List<String>?) -> Unit) =
        activity.CompressPicList(filePath, successed)
    fun startCheckApkVersion(activity: FragmentActivity, bean: VersionBean) = activity.startCheckApkVersion(bean)
}
