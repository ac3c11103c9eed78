/*
 * Shows the store and the amount just paid, both read from intent extras. The confirm button and
 * the back key each also close any open PayActivity, so leaving this screen does not return the
 * user to the payment form.
 */
package com.v.shortvideo.ui.mine.myassets

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan

import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.button.MaterialButton
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.loadHeadImg
import com.v.shortvideo.R
import com.v.shortvideo.bean.PayStoreBean

import kotlinx.android.synthetic.main.activity_pay_success.*

class PaySuccessActivity : BaseActivity() {
    // The cast throws on first access if the "payBean" extra is missing.
    private val mBean: PayStoreBean by lazy { intent?.getSerializableExtra("payBean") as PayStoreBean }
    private val mMoney: String? by lazy { intent?.getStringExtra("money") }
    override val layoutId: Int = R.layout.activity_pay_success
    override fun initView() {
        findViewById<MaterialButton>(R.id.btn_pay).setOnClickListener {
            ActivityUtils.finishActivity(PayActivity::class.java)
            finish()
        }
        loadHeadImg(this, iv_head, mBean.storeImage)
        tv_store.text = mBean.storeName
        val text = "V点：$mMoney"
        val spannableStringBuilder = SpannableStringBuilder(text)
        val relativeSizeSpan = RelativeSizeSpan(2.0f)
        // Starting at 3, the length of the "V点：" prefix, doubles the size of only the amount.
        spannableStringBuilder.setSpan(relativeSizeSpan, 3, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_money.text = spannableStringBuilder
    }

    override fun onBackPressed() {
        ActivityUtils.finishActivity(PayActivity::class.java)
        super.onBackPressed()
    }
}
