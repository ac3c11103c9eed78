/*
 * Gives dialogs a shared setup on top of DialogFragment. The subclass gives a layout through
 * setUpLayoutId, and once the view exists, onViewCreated passes it, wrapped in a ViewHolder, to
 * the subclass's convertView. Window settings are held in the open fields and the chainable
 * setters, and are only applied to the dialog window in onStart. Values set before show() take
 * effect; later changes wait for the next onStart.
 */
package com.v.common.ui.dialog.base

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.v.common.R
import com.v.common.util.DensityUtils

/**
 * 弹窗基类：子类给出布局(setUpLayoutId)并在convertView里绑定控件
 */
abstract class BaseDialog : DialogFragment(), ViewConvertListener {

    /**
     * 左右边距(dp)
     */
    open var mMargin: Int = 0

    /**
     * 窗口高度，默认包裹内容；-1为铺满
     */
    open var mHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * 背景透明度
     */
    open var mDimAmount: Float = 0.5f

    /**
     * 是否显示在底部
     */
    open var mShowBottomEnable: Boolean = false

    /**
     * 点击外部是否可取消
     */
    open var mOutCancel: Boolean = true

    /**
     * 窗口动画
     */
    @StyleRes
    open var mAnimStyle: Int = 0

    @LayoutRes
    var mLayoutResId: Int = 0

    protected var mContext: Context? = null

    abstract fun setUpLayoutId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built in onCreateDialog, which comes after
        // onCreate, so it is set here.
        setStyle(STYLE_NO_TITLE, R.style.BaseDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setUpLayoutId(), container, false)
    }

    /**
     * Bound here rather than in onCreateView, so subclasses can already reach their views through
     * getView().
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // convertView runs on every view creation, so it runs again whenever the view is
        // recreated.
        convertView(ViewHolder.create(view), this)
    }

    /**
     * Non-null while the dialog's view exists, which is where subclasses call it.
     */
    override fun getView(): View = super.getView()!!

    override fun onStart() {
        super.onStart()
        initParams()
    }

    private fun initParams() {
        // With no dialog or no window, nothing is configured.
        val window = dialog?.window ?: return
        val params = window.attributes
        params.dimAmount = mDimAmount
        if (mShowBottomEnable) {
            params.gravity = Gravity.BOTTOM
        }
        // The width is the screen width minus mMargin dp on each side. For example, a 1080 px
        // screen at density 3 with mMargin 16 gives 1080 − 2 × 48 = 984 px.
        params.width = resources.displayMetrics.widthPixels - 2 * DensityUtils.getDip2px(mMargin)
        // mHeight is written as it is, so WRAP_CONTENT (-2) and MATCH_PARENT (-1) work as well as
        // a pixel height.
        params.height = mHeight
        // A value of 0 means no style is set, so the window keeps its theme's animation.
        if (mAnimStyle != 0) {
            window.setWindowAnimations(mAnimStyle)
        }
        window.attributes = params
        // setCancelable(false) blocks both back-press and outside-touch cancelling.
        isCancelable = mOutCancel
    }

    /**
     * Each setter only stores a value for initParams to read in onStart, and returns this so calls
     * can chain before show().
     */
    fun setMargin(margin: Int): BaseDialog {
        mMargin = margin
        return this
    }

    fun setOutCancel(outCancel: Boolean): BaseDialog {
        mOutCancel = outCancel
        return this
    }

    fun setShowBottom(showBottom: Boolean): BaseDialog {
        mShowBottomEnable = showBottom
        return this
    }

    fun setAnimStyle(@StyleRes animStyle: Int): BaseDialog {
        mAnimStyle = animStyle
        return this
    }

    /**
     * A null manager shows nothing. State loss is allowed, so showing after onSaveInstanceState
     * does not throw.
     */
    fun show(manager: FragmentManager?): BaseDialog {
        // The tag is the class's simple name, so every dialog of one class is added under the same
        // tag.
        manager?.beginTransaction()
            ?.add(this, javaClass.simpleName)
            ?.commitAllowingStateLoss()
        return this
    }
}
