/*
 * Shows two tabs of video lists, 作品 and 赞过, each backed by a VideoListFragment, in a ViewPager
 * joined to a TabLayout. The activity also subscribes to LikeMessageEvent on the main thread.
 */
package com.v.shortvideo.ui.mine

import androidx.fragment.app.Fragment

import com.v.common.ui.activity.BaseActivity
import com.v.common.ui.fragment.BaseFragmentPagerAdapter
import com.v.common.util.StatusBarUtil
import com.v.shortvideo.R
import com.v.shortvideo.data.event.LikeMessageEvent
import kotlinx.android.synthetic.main.activity_dynamic.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DynamicActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_dynamic

    override val darkMode: Boolean
        get() = true

    override val useEventBus: Boolean
        get() = true

    private val mFragments: MutableList<Fragment> = mutableListOf()
    private var mPagerAdapter: BaseFragmentPagerAdapter? = null

    //标题
    private var mTitleList: List<String> = mutableListOf("作品", "赞过")

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        // The fragment order must match mTitleList: index 0 (type 1) sits under 作品 and index 1
        // (type 2) under 赞过.
        mFragments.add(VideoListFragment.newInstance(1))
        mFragments.add(VideoListFragment.newInstance(2))
        mPagerAdapter = BaseFragmentPagerAdapter(mFragments, mTitleList, supportFragmentManager)
        vp_mine.adapter = mPagerAdapter
        // setupWithViewPager takes its tabs from the adapter's page titles, so the adapter has to
        // be set first.
        tab_mine.setupWithViewPager(vp_mine)

    }

    /**
     * Delivered on the main thread, and only while registered, which depends on useEventBus being
     * true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeMessage(message: LikeMessageEvent) {

    }
}
