/*
 * Defers initData to the first onResume and runs it once per fragment instance, guarded by
 * isDataLoaded.
 */
package com.v.common.ui.fragment

/**
 * 懒加载：initData只在第一次可见(onResume)时调用一次
 */
abstract class BaseLazyFragment : BaseFragment() {

    private var isDataLoaded = false

    abstract fun initData()

    override fun onResume() {
        super.onResume()
        if (!isDataLoaded) {
            isDataLoaded = true
            initData()
        }
    }
}
