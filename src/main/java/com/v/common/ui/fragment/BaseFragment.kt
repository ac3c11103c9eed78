/*
 * Base for the app's fragments: it inflates the subclass's layout once and keeps it, registers
 * with EventBus from view creation to view destruction if asked, and calls init after the host
 * activity is created. The host must be a BaseActivity, since onAttach casts to it.
 */
package com.v.common.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.v.common.ui.activity.BaseActivity
import org.greenrobot.eventbus.EventBus

/**
 *   @description 所有Fragment的基类
 */
abstract class BaseFragment : Fragment() {

    /**
     * Kept across view recreations, so a fragment that comes back reuses the same view tree
     * instead of inflating again.
     */
    private var mRootView: ViewGroup? = null

    protected lateinit var mActivity: BaseActivity

    protected var savedInstanceState : Bundle? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mActivity = activity as BaseActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (null == mRootView) {
            mRootView = inflater.inflate(getLayoutId(), container, false) as ViewGroup
        }
        // Registration here is paired with unregistration in onDestroyView, so useEventBus must
        // return the same value both times or the two calls will not match.
        if (useEventBus()) {
            //注册到EventBus
            EventBus.getDefault().register(this)
        }
        this.savedInstanceState = savedInstanceState
        return mRootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        init()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached view is detached from its old parent so that onCreateView can return it again
        // without it already having a parent.
        if (null != mRootView) {
            val parent = mRootView!!.parent as? ViewGroup
            parent?.removeView(mRootView)
        }

        if (useEventBus()) {
            //注销EventBus
            EventBus.getDefault().unregister(this)
        }
    }

    protected open fun useEventBus(): Boolean {
        return false
    }

    abstract fun init()

    abstract fun getLayoutId(): Int

}
