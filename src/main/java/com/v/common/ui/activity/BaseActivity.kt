/*
 * Base activity for screens: onCreate sets the subclass's layoutId as content, optionally
 * registers with the default EventBus, applies status bar settings, calls initView, then forwards
 * each lifecycle callback to registered LifeCycleListener objects. The listener list exists only
 * from onCreate until onDestroy, so add and remove calls outside that span are ignored. Subclasses
 * turn features on by overriding useEventBus, translucentStatus and darkMode.
 */
package com.v.common.ui.activity

import android.os.Bundle

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.v.common.interfaces.LifeCycleListener
import com.v.common.util.StatusBarUtil

import org.greenrobot.eventbus.EventBus

/**
 * 添加eventbus
 */
abstract class BaseActivity : RxAppCompatActivity() {

    /**
     * Keeps the Bundle handed to onCreate so subclasses can read it in initView; it is null on a
     * fresh launch.
     */
    protected var savedInstanceState: Bundle? = null

    /**
     * 是否使用eventbus(默认不使用)
     */
    open val useEventBus: Boolean
        get() = false
    /**
     * 是否使用沉浸式
     */
    protected open val translucentStatus: Boolean
        get() = false

    /**
     * 状态栏字体深色或者浅色
     */
    protected open val darkMode: Boolean
        get() = true
    /**
     * UI生命周期
     */
    protected var mLifeCycleListeners: MutableList<LifeCycleListener>? = null

    /**
     * 布局资源id
     */
    abstract val layoutId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before initView so that views can be looked up there.
        setContentView(layoutId)
        this.savedInstanceState = savedInstanceState
        //注册
        mLifeCycleListeners = ArrayList()
        if (useEventBus) {
            EventBus.getDefault().register(this)
        }
        if (translucentStatus) {
            StatusBarUtil.setTranslucentStatus(this)
        }
        StatusBarUtil.setCommonUI(this, darkMode)
        StatusBarUtil.setStatusBarDarkTheme(this, darkMode)
        // initView runs before the onCreate loop below, so listeners added inside initView still
        // receive onCreate.
        initView()
        if (mLifeCycleListeners != null) {
            for (mLifeCycleListener in mLifeCycleListeners!!) {
                mLifeCycleListener.onCreate()
            }
        }
    }

    /**
     * 初始化视图
     */
    abstract fun initView()

    /**
     * Listeners are told first, then the list is cleared and nulled so later add calls do nothing;
     * EventBus unregistering happens after super.onDestroy, based on the same useEventBus flag as
     * in onCreate.
     */
    override fun onDestroy() {
        //反注册
        if (mLifeCycleListeners != null) {
            for (mLifeCycleListener in mLifeCycleListeners!!) {
                mLifeCycleListener.onDestroy()
            }
            mLifeCycleListeners!!.clear()
            mLifeCycleListeners = null
        }
        super.onDestroy()
        //反注册
        if (useEventBus) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onStart() {
        super.onStart()
        if (mLifeCycleListeners != null) {
            for (mLifeCycleListener in mLifeCycleListeners!!) {
                mLifeCycleListener.onStart()
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        if (mLifeCycleListeners != null) {
            for (mLifeCycleListener in mLifeCycleListeners!!) {
                // The platform onRestart is passed on as the listener's onReStart.
                mLifeCycleListener.onReStart()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (mLifeCycleListeners != null) {
            for (mLifeCycleListener in mLifeCycleListeners!!) {
                mLifeCycleListener.onResume()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (mLifeCycleListeners != null) {
            for (mLifeCycleListener in mLifeCycleListeners!!) {
                mLifeCycleListener.onPause()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (mLifeCycleListeners != null) {
            for (mLifeCycleListener in mLifeCycleListeners!!) {
                mLifeCycleListener.onStop()
            }
        }
    }

    /**
     * 注册
     */
    fun addLifeCycleListener(listener: LifeCycleListener?) {
        // A null listener is dropped. Duplicates are kept, so a listener added twice gets every
        // callback twice.
        if (mLifeCycleListeners != null && listener != null) {
            mLifeCycleListeners!!.add(listener)
        }
    }

    fun addAllLifeCycleListener(listeners: List<LifeCycleListener>?) {
        if (mLifeCycleListeners != null && listeners != null) {
            mLifeCycleListeners!!.addAll(listeners)
        }
    }

    /**
     * 反注册
     */
    fun removeLifeCycleListener(listener: LifeCycleListener?) {
        if (mLifeCycleListeners != null) {
            // ArrayList.remove drops only the first matching entry, so a listener added twice
            // stays once.
            mLifeCycleListeners!!.remove(listener)
        }
    }

}
