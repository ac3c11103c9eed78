/*
 * Builds the home screen as two pages, a follow page and a video page, held by a state pager
 * adapter on the child fragment manager; the tab strip is bound to the pager and the video page
 * opens first.
 */
package com.v.shortvideo.ui.index

import androidx.fragment.app.Fragment
import com.v.common.ui.fragment.BaseFragment
import com.v.common.util.StatusBarUtil
import com.v.shortvideo.R
import com.v.shortvideo.ui.adapter.MyFragmentStatePagerAdapter
import kotlinx.android.synthetic.main.fragment_index.*

class IndexFragment : BaseFragment() {

    private val TAG = "IndexFragment"

    private val mFragments: MutableList<Fragment> = arrayListOf()

    override fun getLayoutId(): Int
        = R.layout.fragment_index

    private var mTitleList = mutableListOf("关注", "推荐")
    var mPagerAdapter: MyFragmentStatePagerAdapter? = null

    override fun init() {
        fl_title.setPadding(0, StatusBarUtil.getStatusBarHeight(mActivity), 0, 0)

        mFragments.add(FollowVideoFragment.newInstance(1))
        mFragments.add(VideoFragment.newInstance(2))

        mPagerAdapter = MyFragmentStatePagerAdapter(childFragmentManager, 1, mFragments)

        viewpager_home.adapter = mPagerAdapter
        // With two pages this limit keeps both fragments alive while swiping.
        viewpager_home.offscreenPageLimit = mFragments.size
        tab_layout.addTab(tab_layout.newTab().setText("关注"))
        tab_layout.addTab(tab_layout.newTab().setText("推荐"))
        // Binding to the pager clears the tabs added above and rebuilds them from the adapter, so
        // the labels are set again afterwards.
        tab_layout.setupWithViewPager(viewpager_home)
        tab_layout.getTabAt(0)?.setText("关注")
        tab_layout.getTabAt(1)?.setText("推荐")
        viewpager_home.setCurrentItem(1)
    }
}
