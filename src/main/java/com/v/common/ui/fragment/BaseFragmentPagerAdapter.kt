/*
 * Feeds a ViewPager from a list of fragments and optional titles through LazyFragmentPagerAdapter.
 * setNewData swaps the lists and refreshes the pager.
 */
package com.v.common.ui.fragment

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.v.common.weight.lazy.LazyFragmentPagerAdapter
import java.util.ArrayList

/**
 *   @description FragmentPager适配器
 */
class BaseFragmentPagerAdapter constructor(fm: FragmentManager) : LazyFragmentPagerAdapter(fm) {


    private var fragmentList: List<Fragment> = ArrayList()

    private var titleList: List<String> = ArrayList()

    /**
     * Titles are read by position, so a non-empty titleList should be as long as fragmentList.
     */
    constructor(fragmentList:List<Fragment>, titleList: List<String>, fm: FragmentManager):this(fm){
        this.fragmentList = fragmentList
        this.titleList = titleList
    }

    constructor(fragmentList:List<Fragment>, fm: FragmentManager):this(fm){
        this.fragmentList = fragmentList
    }

    /**
     * Returns the same instance for a position every time. A position beyond the list throws
     * IndexOutOfBoundsException.
     */
    override fun getItem(container: ViewGroup?, position: Int): Fragment {
        return fragmentList[position];
    }

    // Pages are never destroyed, so the fragments stay alive
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
    }

    fun setNewData(fragmentList:List<Fragment>){
        this.fragmentList = fragmentList
        notifyDataSetChanged()
    }

    fun setNewData(fragmentList: List<Fragment>, titleList: List<String>){
        this.fragmentList = fragmentList
        this.titleList = titleList
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // An empty title list gives no titles at all rather than failing.
        return if (titleList.isEmpty()) null else titleList[position]
    }

}
