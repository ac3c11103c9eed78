package com.tencent.live.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

import com.tencent.live.ui.live.LiveActivity
import com.v.common.interfaces.LifeCycleListener
import com.v.common.util.ClickUtil
import com.v.common.util.LogUtils

/**
 * 基类ViewHolder
 */
abstract class BaseViewHoler : LifeCycleListener {
    /**
     * 上下文
     */
    protected var mContext: AppCompatActivity? = null
    /**
     * 该ViewHolder的Root View （view将add到它里面）
     */
    protected var mParentView: ViewGroup? = null
    /**
     * 该ViewHolder的view
     */
    protected var mContentView: View? = null

    /**
     * use to debug with viewholder's  name
     */
    private var mTag: String? = null

    /**
     * Instances built with this constructor keep mTag null, so release and the lifecycle callbacks
     * log nothing.
     */
    constructor() {}

    /**
     * Called before [BaseViewHoler.init] with the arguments passed to the constructor
     *
     * @param args 类型任意、个数任意的创建ViewHolder所需参数
     */
    protected fun processArguments(vararg args: Any?) {}

    /**
     * Order matters: processArguments runs before mContext and mParentView are set, and init runs
     * last, after inflation. Because init is called from this constructor, it runs before any
     * subclass property initializers.
     */
    constructor(context: AppCompatActivity?, parentView: ViewGroup?, vararg args: Any?) : this() {
        mTag = javaClass.simpleName
        processArguments(*args) // 参数需要在init方法中使用，需要在init之前进行赋值
        mContext = context
        mParentView = parentView
        // attachToRoot is false, so the parent supplies layout params but the view stays detached
        // until addToParent.
        mContentView = LayoutInflater.from(context).inflate(getLayoutId(), mParentView, false)
        init()
    }

    /**
     * Returns null while no content view exists.
     */
    protected fun findViewById(res: Int): View? {
        return if (mContentView != null) {
            mContentView!!.findViewById(res)
        } else null
    }

    fun getContentView(): View? {
        return mContentView
    }

    protected fun canClick(): Boolean {
        return ClickUtil.canClick()
    }

    /**
     * holder的layout布局id
     *
     * @return int resource id
     */
    @LayoutRes
    protected abstract fun getLayoutId(): Int

    abstract fun init()

    /**
     * Perform all necessary operations above on this ViewHolder ,such like [.addToParent]
     * or  [.removeFromParent] call this method to release the resources  this ViewHolder hold
     * we don't do the destroy stuff in [.onDestroy] is because sometimes we don't like to destroy the holder immediately
     * and we could  delay the release stuff in a quite position
     */
    open fun release() {
        // By default this only logs. Subclasses free their resources here.
        if (mTag != null)
            LogUtils.e(mTag!!, "release-------->")
    }

    fun addToParent() {
        // Does nothing unless both the parent and the content view exist.
        if (mParentView != null && mContentView != null) {
            mParentView!!.addView(mContentView)
        }
    }

    fun addToParent(position: Int) {
        if (mParentView != null && mContentView != null) {
            mParentView!!.addView(mContentView, position)
        }
    }

    fun removeFromParent() {
        // Does nothing when the view is not attached. The cast assumes the parent is a ViewGroup.
        val parent = if (mContentView != null) mContentView!!.parent else null
        parent?.let {
            (parent as ViewGroup).removeView(mContentView)
        }
    }

    /**
     * Only a LiveActivity host delivers lifecycle callbacks. With any other host this and
     * unSubscribeActivityLifeCycle do nothing.
     */
    open fun subscribeActivityLifeCycle() {
        if (mContext is LiveActivity) {
            (mContext as LiveActivity).addLifeCycleListener(this)
        }
    }

    open fun unSubscribeActivityLifeCycle() {
        if (mContext is LiveActivity) {
            (mContext as LiveActivity).removeLifeCycleListener(this)
        }
    }

    override fun onCreate() {
        if (mTag != null)
            LogUtils.e(mTag!!, "lifeCycle-----onCreate----->")
    }

    override fun onStart() {
        if (mTag != null)
            LogUtils.e(mTag!!, "lifeCycle-----onStart----->")
    }

    override fun onReStart() {
        if (mTag!=null)
            LogUtils.e(mTag!!, "lifeCycle-----onReStart----->")
    }

    override fun onResume() {
        if (mTag != null)
            LogUtils.e(mTag!!, "lifeCycle-----onResume----->")
    }

    override fun onPause() {
        if (mTag != null)
            LogUtils.e(mTag!!, "lifeCycle-----onPause----->")
    }

    override fun onStop() {
        if (mTag != null)
            LogUtils.e(mTag!!, "lifeCycle-----onStop----->")
    }

    override fun onDestroy() {
        if (mTag != null)
            LogUtils.e(mTag!!, "lifeCycle-----onDestroy----->")
    }
}
