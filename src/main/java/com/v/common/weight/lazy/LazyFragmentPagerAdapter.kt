/*
 * Adapts page fragments for a ViewPager and keeps them in the FragmentManager under tags built
 * from the container id and position. instantiateItem reattaches a fragment found by tag or adds a
 * new one from getItem. destroyItem only detaches, so fragments and their state remain after
 * leaving the screen. All operations of one ViewPager update share a single transaction, which
 * finishUpdate commits immediately. Only the primary item keeps its menu visible.
 */
package com.v.common.weight.lazy

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter

/**
 * Fragment页面适配器：页面需要时由getItem(容器, 位置)创建，按位置以tag保存，移出时detach
 */
abstract class LazyFragmentPagerAdapter(private val mFragmentManager: FragmentManager) : PagerAdapter() {

    private var mCurTransaction: FragmentTransaction? = null

    private var mCurrentPrimaryItem: Fragment? = null

    abstract fun getItem(container: ViewGroup?, position: Int): Fragment

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The transaction is opened on first use and reused until finishUpdate clears it, so the
        // calls in one update are batched together.
        val transaction = mCurTransaction ?: mFragmentManager.beginTransaction().also { mCurTransaction = it }
        // A given position in a given container always maps to the same tag, which is how a
        // detached fragment is found again.
        val name = makeFragmentName(container.id, position)
        var fragment = mFragmentManager.findFragmentByTag(name)
        if (fragment != null) {
            transaction.attach(fragment)
        } else {
            fragment = getItem(container, position)
            transaction.add(container.id, fragment, name)
        }
        // Pages that are not primary start with their menu hidden. setPrimaryItem turns the menu
        // on for the primary page.
        if (fragment !== mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false)
        }
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val transaction = mCurTransaction ?: mFragmentManager.beginTransaction().also { mCurTransaction = it }
        transaction.detach(`object` as Fragment)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = `object` as Fragment
        if (fragment !== mCurrentPrimaryItem) {
            mCurrentPrimaryItem?.setMenuVisibility(false)
            fragment.setMenuVisibility(true)
            mCurrentPrimaryItem = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        // commitNow runs the batch synchronously, so fragment views exist before the ViewPager
        // calls isViewFromObject. State loss is allowed, so committing after onSaveInstanceState
        // does not throw.
        mCurTransaction?.commitNowAllowingStateLoss()
        mCurTransaction = null
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return (`object` as Fragment).view === view
    }

    private fun makeFragmentName(viewId: Int, position: Int): String {
        return "android:switcher:$viewId:$position"
    }
}
