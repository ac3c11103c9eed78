/*
 * Shows and edits the signed-in user's profile: getUserInfo loads it from "api/user/info" into
 * mUserInfo, and bindData fills the views. Nickname, sex and region edits each go out alone
 * through postUserInfo. A new avatar is picked, compressed and then sent by upLoadPic. After each
 * successful change the shared UserProfileData cache is rewritten and a UserStateChangedEvent with
 * ProfileChanged is posted on EventBus so other screens can refresh. mSexBean carries the current
 * sex choice between bindData, the sex dialog and its reopening.
 */
package com.v.shortvideo.ui.mine

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.v.common.data.Constants
import com.v.common.data.UserProfileData
import com.v.common.data.bean.UserInfo
import com.v.common.data.event.UserState
import com.v.common.data.event.UserStateChangedEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.dialog.LoadingDialog
import com.v.common.util.LogUtils
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.loadHeadImg
import com.v.common.util.showCenterToast
import com.v.common.weight.TitleBarView
import com.v.shortvideo.R
import com.v.shortvideo.bean.ImageUrlBean
import com.v.shortvideo.ui.dialog.SexDialog
import com.v.shortvideo.utils.PickViewUtil
import com.v.shortvideo.utils.route.RouterUtil
import com.zhihu.matisse.Matisse
import org.greenrobot.eventbus.EventBus
import java.io.File

class PersonalInfoActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_personal_info
    override val darkMode: Boolean
        get() = true
    private val TAG = "PersonalInfoActivity"
    private var mUserInfo: UserInfo? = null
    private var mLoadingPopup: LoadingDialog? = null
    /**
     * Set only by bindData for sex "0" or "1" and by the dialog result, so it stays null until one
     * of those has run.
     */
    private var mSexBean: SexDialog.SexBean? = null
    /**
     * Listeners are wired before getUserInfo starts the load, so taps can reach postUserInfo
     * before bindData has filled the views.
     */
    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        mLoadingPopup = LoadingDialog(this)
        findViewById<RelativeLayout>(R.id.lay_head).setOnClickListener {//头像
            RouteUtil.startSelectPicture(this, 1)
        }
        findViewById<RelativeLayout>(R.id.lay_sex).setOnClickListener {//性别
            // Passes null when no sex is known yet. Otherwise the stored id is converted, for
            // example "1" becomes 1.
            showSexDialog(mSexBean?.id?.toInt())
        }

        findViewById<TitleBarView>(R.id.title_view).setForwardListener {
            save()
        }
        findViewById<RelativeLayout>(R.id.lay_address).setOnClickListener {//地区
            // The three picked parts are joined with single spaces into the city field, so
            // "Guangdong", "Shenzhen", "Nanshan" is sent as "Guangdong Shenzhen Nanshan".
            PickViewUtil().showPickerView(this,PickViewUtil.OnSelectListener{ province, city, area ->
                postUserInfo(city = "$province $city $area")
            })
        }
        // Returning true consumes the Done key so save runs once. Other actions return false and
        // keep their default handling.
        findViewById<EditText>(R.id.et_nickname).setOnEditorActionListener { v, actionId, event ->
            if(actionId == EditorInfo.IME_ACTION_DONE){
                save()
                true
            }else{
                false
            }
        }
        getUserInfo()
    }

    private fun save() {
        val nickName = findViewById<EditText>(R.id.et_nickname).text.toString()
        // Whitespace is ignored only for the emptiness check. The value sent is the untrimmed
        // text, so " Tom " is posted with its spaces.
        if (nickName.trim().isEmpty()) {
            showCenterToast("请输入昵称")
        } else {
            postUserInfo(name = findViewById<EditText>(R.id.et_nickname).text.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick with Constants.REQ_CODE_CHOOSE_PIC is handled here; all other
        // results are left to the base class call above.
        if (resultCode == RESULT_OK && requestCode == Constants.REQ_CODE_CHOOSE_PIC) {
            //图片选择结果回调
            val selectList: List<String?> = Matisse.obtainPathResult(data)
            // Only the first selected path is used.
            LogUtils.e(TAG, "选择的图片地址：" + selectList[0])
            val file = File(selectList[0]!!)
            // The loading dialog stays up through compression and upload. It is closed here when
            // compression yields null, or in upLoadPic's success and error callbacks.
            mLoadingPopup?.show()
            RouterUtil.CompressPic(this,file) { compressedFile: File? ->
                        if(compressedFile==null){
                            mLoadingPopup?.dismiss()
                        }else{
                            upLoadPic(compressedFile.absolutePath)
                        }

            }
        }
    }

    /**
     * 展示性别选择框
     */
    private fun showSexDialog(type: Int?) {
        val instance = SexDialog.newInstance(type)
        instance.setOnSelectListener(object : SexDialog.OnSelectListener {
            override fun onResult(bean: SexDialog.SexBean?, position: Int?) {
                // The choice and its label are applied right away, before the server answers, so
                // reopening the dialog starts from it even if the post fails.
                mSexBean = bean
                findViewById<TextView>(R.id.tv_sex).text = mSexBean?.sex
                instance.dismiss()
                postUserInfo(sex = mSexBean?.id)
            }

        })
            ?.setMargin(15)
            ?.setOutCancel(true)
            ?.setShowBottom(true)
            ?.setAnimStyle(R.style.BottomDialog)
            ?.show(supportFragmentManager)
    }

    private fun getUserInfo() {
        RetrofitClient.getInstance()
            .invokePost(this, "api/user/info")
            .subscribe(object : CommonSubscriber<BaseResponse<UserInfo>>(this, false, false) {
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<UserInfo>?) {
                    // mUserInfo is replaced even when data is null. bindData then shows empty
                    // fields and "男", because any sex other than "0" takes the else branch.
                    mUserInfo= t?.data
                    t?.let {
                   // The shared cache is only overwritten when the response actually carries data.
                   it.data?.let { userInfo ->
                       UserProfileData.setUserInfo(userInfo)
                   }
                    }
                    bindData()
                }

            })
    }

    private fun upLoadPic(file: String) {
        RetrofitClient.getInstance()
            .upLoad(this,"api/user/uploadImg", file)
            .subscribe(object : CommonSubscriber<BaseResponse<ImageUrlBean>>(this, false, false) {
                override fun onError(msg: String, code: String) {
                    mLoadingPopup?.dismiss()
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<ImageUrlBean>?) {
                    mLoadingPopup?.dismiss()
                    // The view shows the server-returned URL, not the local file.
                    loadHeadImg(this@PersonalInfoActivity,findViewById<ImageView?>(R.id.iv_head),t?.data?.headUrl)
                    mUserInfo?.headUrl =t?.data?.headUrl
                    // Before the profile has loaded, mUserInfo is null, so the cache is left as
                    // is, but the change event is still posted.
                    mUserInfo?.let { UserProfileData.setUserInfo(it) }
                    EventBus.getDefault().post(UserStateChangedEvent(UserState.ProfileChanged))
                    // The compressed copy is removed only after a successful upload.
                    FileUtils.delete(file)
                }

            })
    }
    private fun upLoadHeadPic(showFileUrl: String,fileUrl: String) {
        RetrofitClient.getInstance()
            .invokePost(this,"api/user/uploadImgUrl", mutableMapOf("url" to fileUrl))
            .subscribe(object : CommonSubscriber<BaseResponse<Any?>>(this, false, false) {
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<Any?>?) {
                    loadHeadImg(this@PersonalInfoActivity,findViewById<ImageView?>(R.id.iv_head),showFileUrl)
                    mUserInfo?.headUrl=showFileUrl
                    mUserInfo?.let { UserProfileData.setUserInfo(it) }
                    EventBus.getDefault().post(UserStateChangedEvent(UserState.ProfileChanged))
                }

            })
    }

    private fun bindData() {
        loadHeadImg(this,findViewById<ImageView>(R.id.iv_head),mUserInfo?.headUrl)
        findViewById<EditText>(R.id.et_nickname).setText(mUserInfo?.name)
        findViewById<TextView>(R.id.tv_id).text = mUserInfo?.inviteCode
        // Sex "0" shows "女" and every other value shows "男". mSexBean below is set only for
        // exactly "0" or "1", so other values leave it unchanged.
        findViewById<TextView>(R.id.tv_sex).text=if(mUserInfo?.sex=="0"){"女"}else{"男"}
        if(mUserInfo?.sex=="0"){
            mSexBean= SexDialog.SexBean("女","0")
        }else if(mUserInfo?.sex=="1"){
            mSexBean= SexDialog.SexBean("男","1")

        }
        findViewById<TextView>(R.id.tv_address).text = mUserInfo?.city

    }

    /**
     * The map always holds all three keys. Fields not passed go with null values, so a sex change
     * sends name and city as null.
     */
    private fun postUserInfo( name: String?=null,sex: String?=null,city: String?=null) {
        RetrofitClient.getInstance()
            .invokePost(this,"api/user/modifyUserInfo", mutableMapOf(Pair("name",name), Pair("sex",sex), Pair("city",city)))
            .subscribe(object : CommonSubscriber<BaseResponse<Any?>>(this, true, false) {
                override fun onError(msg: String, code: String) {
                    showCenterToast(msg)
                }

                override fun onSuccess(t: BaseResponse<Any?>?) {
                    // Changes are applied to the cached UserProfileData object, not to mUserInfo,
                    // so mUserInfo keeps the values from the last load for name, sex and city.
                    val userInfo = UserProfileData.getUserInfo()
                    name?.let {
                        userInfo?.name = it
                    }
                    sex?.let {
                        userInfo?.sex = it
                    }
                    // The region label is updated only here, after success, while the sex label is
                    // set before the request.
                    city?.let {
                        userInfo?.city = it
                        findViewById<TextView>(R.id.tv_address).text = it
                    }
                    // If nothing is cached, nothing is written, but the event and the success
                    // toast still follow.
                    userInfo?.let { UserProfileData.setUserInfo(it) }
                    EventBus.getDefault().post(UserStateChangedEvent(UserState.ProfileChanged))
                    showCenterToast("保存成功")
                }

            })
    }
}
