/*
 * Collects a payment password for a store, showing the store's avatar, its name and the amount
 * above a PasswordInputView. newInstance packs the store bean, the amount and the en value into
 * the arguments bundle, and the lazy fields read them back on first use. On bind, the keyboard is
 * raised for the password view after a delay. Every password change is then checked, and once six
 * or more characters are entered the password goes to the OnFinishListener and the dialog
 * dismisses itself.
 */
package com.v.shortvideo.ui.dialog

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.widget.ImageView
import android.widget.TextView

import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewHolder
import com.v.common.util.SoftInputUtil
import com.v.common.util.loadHeadImg
import com.v.shortvideo.R
import com.v.shortvideo.bean.PayStoreBean
import com.v.shortvideo.widget.PasswordInputView

class InputPasswordDialog : BaseDialog() {

    private var mFinishListener: OnFinishListener? = null

    /**
     * newInstance must be given a non-null payBean. Otherwise the key is absent, getSerializable
     * yields null, and the cast to the non-null type throws on first access in convertView.
     */
    private val mBean: PayStoreBean by lazy {
        arguments?.getSerializable("payBean") as PayStoreBean
    }
    
    private val mMoney: String? by lazy {
        arguments?.getString("money")
    }
    
    private val mEn: String? by lazy {
        arguments?.getString("en")
    }

    companion object {

        fun newInstance(en: String? , payBean: PayStoreBean?, money: String?): InputPasswordDialog {
            val fragment = InputPasswordDialog()
            val bundle = Bundle()
            payBean?.let {
                bundle.putSerializable("payBean", payBean)
            }
            bundle.putString("money", money)
            bundle.putString("en", en)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setUpLayoutId(): Int = R.layout.dialog_input_password

    override var mOutCancel: Boolean = false

    override var mMargin: Int = 15

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        context?.let { context ->
            loadHeadImg(
                context,
                view.findViewById<ImageView>(R.id.iv_head),
                mBean.storeImage
            )
        }
        view.findViewById<TextView>(R.id.tv_store).text = mBean.storeName
        val content = "V点：$mMoney"

        // 创建一个 SpannableStringBuilder 对象，并将字符串内容传入
        val builder = SpannableStringBuilder(content)

        // 设置数字字体大小为其他字体大小的两倍
        val sizeSpan = RelativeSizeSpan(2.0f)  // 2.0f 表示两倍大小
        // Index 3 skips the three-character prefix V点：, so only the amount is enlarged. For
        // example, money 12.5 gives V点：12.5, with the span covering indices 3 to 7.
        builder.setSpan(sizeSpan, 3, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.findViewById<TextView>(R.id.tv_money).text = builder
        context?.let {
            SoftInputUtil.showInputDelayed(
                view.findViewById(R.id.password_view),
                it
            )
        }
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        view.findViewById<PasswordInputView>(R.id.password_view)
            .setOnPasswordChangedListener(object : PasswordInputView.onPasswordChangedListener {
                override fun setPasswordChanged() {
                    // The listener fires on every change, so this length check is what gates
                    // completion; the password is handed on before dismiss.
                    if (view.findViewById<PasswordInputView>(R.id.password_view).password.length >= 6){
                        mFinishListener?.onFinish(view.findViewById<PasswordInputView>(R.id.password_view).password)
                        dismiss()
                    }
                }
            })
    }

    fun setOnFinishListener(finishListener: OnFinishListener?): InputPasswordDialog {
        mFinishListener = finishListener
        return this
    }

    /**
     * Receives the entered password once it reaches six characters.
     */
    interface OnFinishListener {

        fun onFinish(password: String)

    }
}
