/*
 * Gives bottom-sheet dialogs a shared setup. A subclass supplies a layout id, and onCreateView
 * inflates it without attaching it to the container. The host activity is cached in onAttach. When
 * a subclass overrides eventBusEnabled to true, the instance registers with the default EventBus
 * in onCreate and unregisters in onDestroy. Registration therefore spans the fragment's whole
 * lifetime, not just the life of its view.
 */
package com.v.common.ui.dialog.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.greenrobot.eventbus.EventBus

/**
 * 底部弹出的弹窗基类：子类给出布局，在onViewCreated里初始化
 */
abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * 宿主Activity，onAttach之后可用
     */
    lateinit var actContext: FragmentActivity

    /**
     * 是否使用eventbus(默认不使用)
     */
    open val eventBusEnabled: Boolean
        get() = false

    abstract fun getLayoutId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException when the host is not a FragmentActivity. Until this
        // line runs, reading the lateinit actContext throws.
        actContext = context as FragmentActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (eventBusEnabled) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (eventBusEnabled) {
            EventBus.getDefault().unregister(this)
        }
    }
}
