/*
 * Hosts three account-detail tabs, one AccountDetailFragment per asset type, in a ViewPager linked
 * to a tab bar. The fragments are created in initView and paired with these titles by position
 * through BaseFragmentPagerAdapter.
 */
package com.v.shortvideo.ui.mine.myassets

import androidx.fragment.app.Fragment
import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.fragment.BaseFragmentPagerAdapter
import com.v.common.util.StatusBarUtil
import com.v.shortvideo.R
import kotlinx.android.synthetic.main.activity_my_account_detail_list.*

class MyAccountDetailListActivity : BaseActivity() {

    // Titles are matched to fragments by index, so this order must follow the order of the add
    // calls in initView: diamond, integral, then V-coin.
    private var mTitleList = arrayListOf("钻石", "积分", "V点")
    private val mFragments = ArrayList<Fragment>()
    private var mPagerAdapter: BaseFragmentPagerAdapter? = null
    override val layoutId: Int get() {
        return R.layout.activity_my_account_detail_list
    }

    override val darkMode: Boolean get() {
        return true
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        mFragments.add(AccountDetailFragment.newInstance(AccountDetailFragment.TYPE_DIAMOND))
        mFragments.add(AccountDetailFragment.newInstance(AccountDetailFragment.TYPE_INTEGRAL))
        mFragments.add(AccountDetailFragment.newInstance(AccountDetailFragment.TYPE_V_COIN))
        mPagerAdapter = BaseFragmentPagerAdapter(mFragments, mTitleList, supportFragmentManager)
        vp_mine.adapter = mPagerAdapter
        // Linking after the adapter is set lets the tab bar build one tab per page from that
        // adapter.
        tab_mine.setupWithViewPager(vp_mine)
    }

}
