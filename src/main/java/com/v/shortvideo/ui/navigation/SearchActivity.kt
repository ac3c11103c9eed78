/*
 * Collects a search term and hands it to the results screen. The box is prefilled from the
 * "content" extra, so a results screen can reopen it with its current term. A tap on the search
 * button trims the text and rejects an empty term with a toast. Otherwise it closes any open
 * SearchResultActivity, starts a new one with the term and closes itself, so the two screens
 * replace each other rather than stack.
 */
package com.v.shortvideo.ui.navigation

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.v.common.ui.activity.BaseActivity
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.utils.route.RouterUtil

class SearchActivity : BaseActivity() {
    private var TYPE_ALL: Int = 0

    private var mIndex = 0
    private val TYPE_SOLID = 1

    private val TYPE_NETWORK = 2

    //当前的搜索类型，默认全部
    private var mType = TYPE_ALL
    private val mContent: String? by lazy { intent.getStringExtra("content") }

    override val layoutId: Int get() {
        return R.layout.activity_search
    }

    override val darkMode: Boolean get() {
        return true
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_white)
        findViewById<RadioGroup>(R.id.group_type).setVisibility(View.GONE)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            onSearch()
        }
        findViewById<EditText>(R.id.et_search).setText(mContent)
    }

    private fun onSearch() {
        val content = findViewById<EditText>(R.id.et_search).text
            .toString()
            .trim()
        // Whitespace-only input counts as empty after the trim, so "  " only shows the toast and
        // navigates nowhere.
        if (content.isEmpty()) {
            showCenterToast("请输入您需要搜索的内容")
            return
        }
        ActivityUtils.finishActivity(SearchResultActivity::class.java)
        RouterUtil.startSearchResultActivity(this, content)
        finish()
    }
}
