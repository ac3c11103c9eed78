/*
 * Hosts two MyTeamFragment pages in a tabbed ViewPager and lets those fragments write the team
 * count into the title bar through setTitleNum. The title's forward button opens the grade
 * description screen.
 */
package com.v.shortvideo.ui.mine

import androidx.fragment.app.Fragment
import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.fragment.BaseFragmentPagerAdapter
import com.v.common.util.StatusBarUtil
import com.v.shortvideo.R
import com.v.shortvideo.utils.route.RouterUtil
import kotlinx.android.synthetic.main.activity_my_team.*

class MyTeamActivity : BaseActivity() {
    private val mFragments: MutableList<Fragment> = mutableListOf()
    private lateinit var mPagerAdapter: BaseFragmentPagerAdapter

    // These titles pair by index with mFragments: the first goes with the diamond page, the second
    // with the integral page.
    private var mTitleList = mutableListOf<String>("钻石","积分")

    override val layoutId: Int = R.layout.activity_my_team

    override val darkMode: Boolean = true

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        title_view.setForwardListener{
            RouterUtil.startGradeDescriptionActivity(this@MyTeamActivity)
        }
        mFragments.add(MyTeamFragment.newInstance(MyTeamFragment.TYPE_DIAMOND));
        mFragments.add(MyTeamFragment.newInstance(MyTeamFragment.TYPE_INTEGRAL));
        mPagerAdapter = BaseFragmentPagerAdapter(
            mFragments,
            mTitleList,
            supportFragmentManager
        )
        vp_mine.adapter = mPagerAdapter
        tab_mine.setupWithViewPager(vp_mine)
    }

    // Called by MyTeamFragment after its first page loads; a num of "12" gives a title ending in
    // "（12）".
    fun setTitleNum(num: String) {
        title_view.setTitle("我的团队（$num）")
    }
}
