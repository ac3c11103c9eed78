/*
 * Hosts a four-page ViewPager (video, live, nearby, shopping) linked to a TabLayout, and recolors
 * the tabs depending on whether page 0 is showing. init builds the pages, adapter and tabs once.
 * onResume and onHiddenChanged both read the "home_type" argument to jump to a page, and
 * onHiddenChanged also posts the hidden state over EventBus. Page order in mFragments must match
 * mTitleList, because tab i gets title i.
 */
package com.v.shortvideo.ui.dynamic

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.v.common.ui.fragment.BaseFragment
import com.v.common.util.LogUtils
import com.v.common.util.StatusBarUtil
import com.v.shortvideo.R
import com.v.shortvideo.data.event.HomeFragmentHiddentEvent
import com.v.shortvideo.ui.adapter.MyFragmentStatePagerAdapter
import com.v.shortvideo.ui.index.VideoFragment
import kotlinx.android.synthetic.main.fragment_dynamic.*
import org.greenrobot.eventbus.EventBus

/**
 * 推荐fragment
 */
class DynamicFragment : BaseFragment() {

    /**
     * The add order in init fixes the page indexes: 0 VideoFragment, 1 LiveListFragment, 2
     * NearbyFragment, 3 ShoppingFragment. home_type and onPageSelected rely on these indexes.
     */
    private val mFragments = ArrayList<Fragment>()// fragment集合
    var mPagerAdapter: MyFragmentStatePagerAdapter? = null // viewpager适配器
    /**
     * init reads indexes 0 to 3, so this list needs at least four titles in page order.
     */
    private var mTitleList: List<String> = mutableListOf("推荐", "直播", "附近", "购物")

    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic
    }

    override fun init() {
        lay_title.setPadding(0, StatusBarUtil.getStatusBarHeight(mActivity), 0, 0)
        mFragments.add(VideoFragment())
        mFragments.add(LiveListFragment())
        mFragments.add(NearbyFragment())
        mFragments.add(ShoppingFragment())

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed, so a
        // child's onResume (such as LiveListFragment's auto refresh) runs when its page becomes
        // current.
        mPagerAdapter =
            MyFragmentStatePagerAdapter(
                childFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                mFragments
            )
        vp_recommend.adapter = mPagerAdapter
        // 设置tab标题
        tab_recommend.addTab(tab_recommend.newTab().setText(mTitleList[0]))
        tab_recommend.addTab(tab_recommend.newTab().setText(mTitleList[1]))
        tab_recommend.addTab(tab_recommend.newTab().setText(mTitleList[2]))
        tab_recommend.addTab(tab_recommend.newTab().setText(mTitleList[3]))
        // 设置tablayout 和viewpager 联动
        tab_recommend.setupWithViewPager(vp_recommend)
        // setupWithViewPager rebuilds the tabs from the adapter, so the titles are set again here
        // to show mTitleList's text.
        tab_recommend.getTabAt(0)?.text = (mTitleList[0])
        tab_recommend.getTabAt(1)?.text = (mTitleList[1])
        tab_recommend.getTabAt(2)?.text = (mTitleList[2])
        tab_recommend.getTabAt(3)?.text = (mTitleList[3])
        // With four pages, a limit of 3 keeps every page alive once it has been created.
        vp_recommend.offscreenPageLimit = 3 //设置缓存界面数为3
        vp_recommend.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Page 0 gets white text and a white indicator, and any other page gets gray and black
            // text with an orange indicator; for example, selecting position 2 calls
            // setTabTextWhite(false).
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    setTabTextWhite(true)
                } else {
                    setTabTextWhite(false)
                }
            }

        })
    }


    override fun onResume() {
        super.onResume()
        // The default of -1 means no page was requested, and the current page is kept. If
        // arguments is null, type is null and the pager goes to page 0. For example, home_type = 1
        // selects the live list.
        val type: Int? = arguments?.getInt("home_type", -1)
        LogUtils.e("参数：$type")
        if ((type != null && type == -1)) {
            return
        }
        vp_recommend.currentItem = type ?: 0
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.e("DynamicFragment", "生命周期：onHiddenChanged->$hidden")
        // Posted on every hide or show change, before any page jump.
        EventBus.getDefault().post(HomeFragmentHiddentEvent(hidden));
        if (!hidden) {
            // Applies the same page-jump rule as onResume, but only when the fragment becomes
            // visible.
            val type: Int? = arguments?.getInt("home_type", -1)
            LogUtils.e("参数：$type")
            if ((type != null && type == -1)) {
                return
            }
            vp_recommend.currentItem = type ?: 0
        }
    }

    /**
     * setTabTextColors takes the unselected color first and the selected color second, and colors
     * are applied only while context is non-null.
     */
    private fun setTabTextWhite(isWhite: Boolean) {
        if (isWhite) {
            context?.resources?.getColor(R.color.color_white_t50)?.let {
                context?.resources?.getColor(R.color.color_white)?.let {
                    tab_recommend.setTabTextColors(
                        context?.resources?.getColor(R.color.color_white_t50)!!,
                        context?.resources?.getColor(R.color.color_white)!!
                    )
                }
            }
            context?.resources?.getColor(R.color.color_white)?.let {
                tab_recommend.setSelectedTabIndicatorColor(it)
            }
        } else {
            context?.resources?.getColor(R.color.color_text_gray5)?.let {
                context?.resources?.getColor(R.color.color_black)?.let {
                    tab_recommend.setTabTextColors(
                        context?.resources?.getColor(R.color.color_text_gray5)!!,
                        context?.resources?.getColor(R.color.color_black)!!
                    )
                }
            }
            context?.resources?.getColor(R.color.color_orange)?.let {
                tab_recommend.setSelectedTabIndicatorColor(it)
            }
        }
    }
}
