/*
 * Shows a tabbed pager with two TeamProfitListFragment pages, diamond first and integral second.
 * The tab layout takes its labels from the adapter's title list.
 */
package com.v.shortvideo.ui.mine.myassets

import androidx.fragment.app.Fragment

import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.fragment.BaseFragmentPagerAdapter
import com.v.common.util.StatusBarUtil
import com.v.shortvideo.R

import kotlinx.android.synthetic.main.activity_team_profit_list.*

class TeamProfitListActivity : BaseActivity() {

    private var mPagerAdapter: BaseFragmentPagerAdapter? = null
    private val mFragments: MutableList<Fragment> = ArrayList<Fragment>()
    private var mTitleList: List<String> = mutableListOf("钻石", "积分")

    override val layoutId: Int = R.layout.activity_team_profit_list

    override val darkMode: Boolean = true

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        // The order of adds must match mTitleList, because the adapter pairs fragments and titles
        // by index.
        mFragments.add(TeamProfitListFragment.newInstance(TeamProfitListFragment.TYPE_DIAMOND))
        mFragments.add(TeamProfitListFragment.newInstance(TeamProfitListFragment.TYPE_INTEGRAL))

        mPagerAdapter = BaseFragmentPagerAdapter(mFragments, mTitleList, supportFragmentManager);
        vp_mine.adapter = mPagerAdapter
        tab_mine.setupWithViewPager(vp_mine)
    }
}
