/*
 * Shows results for one search term in three swipeable tabs, one per type code 0, 1 and 2. Each
 * tab is a fragment given its type code and the term from the "content" extra. Tapping the search
 * field reopens the search screen with the current text, and that screen closes this one before
 * starting a fresh results screen.
 */
package com.v.shortvideo.ui.navigation

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.StatusBarUtil
import com.v.shortvideo.R
import com.v.shortvideo.ui.adapter.MyFragmentStatePagerAdapter
import com.v.shortvideo.utils.route.RouterUtil

class SearchResultActivity : BaseActivity() {

    private var TYPE_ALL = 0

    private var mPagerAdapter: MyFragmentStatePagerAdapter? = null
    private val TYPE_SOLID = 1

    private val TYPE_NETWORK = 2

    private var mFragmentList: MutableList<Fragment>

    /**
     * Titles are matched to tabs by index, so their order must follow mFragmentList: all, solid,
     * network.
     */
    private val mTitle = mutableListOf<String>("全部", "实体店铺", "在线商城")

    private val mContent: String? by lazy { intent.getStringExtra("content") }

    init {
        mFragmentList = ArrayList()
    }

    override val layoutId: Int get() {
        return R.layout.activity_search_result
    }

    override val darkMode: Boolean get() {
        return true
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.et_search).setText(mContent)

        findViewById<TextView>(R.id.et_search).setOnClickListener {
            RouterUtil.startSearchActivity(this, findViewById<TextView>(R.id.et_search).text.toString())
        }
        mFragmentList.add(SearchResultAllFragment.newInstance(TYPE_ALL, mContent))
        mFragmentList.add(SearchSolidResultFragment.newInstance(TYPE_SOLID, mContent))
        mFragmentList.add(SearchNetworkResultFragment.newInstance(TYPE_NETWORK, mContent))

        mPagerAdapter = MyFragmentStatePagerAdapter(supportFragmentManager, 1, mFragmentList)

        findViewById<ViewPager>(R.id.vp_search).adapter = mPagerAdapter

        // setupWithViewPager rebuilds the tabs from the adapter, so the titles are written
        // afterwards in the loop below.
        findViewById<TabLayout>(R.id.tab_search).setupWithViewPager(findViewById<ViewPager>(R.id.vp_search))

        // A limit of 3 covers every other page from any position, so none of the three fragments
        // is torn down when switching tabs.
        findViewById<ViewPager>(R.id.vp_search).offscreenPageLimit = 3

        for (i in mTitle.indices) {
            findViewById<TabLayout>(R.id.tab_search).getTabAt(i)?.text = mTitle[i]
        }
    }
}
