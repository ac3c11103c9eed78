/*
 * Shows a bottom sheet built from the dialog_black_list layout. It has two tab titles, blacklist
 * and mute. It also keeps a fragment list and pager adapter fields next to them.
 */
package com.tencent.live.dialog

import android.os.Bundle
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.tencent.live.R
import com.v.common.ui.dialog.base.BaseBottomSheetDialogFragment
import com.v.common.ui.fragment.BaseFragmentPagerAdapter

class BlackListBottomDialog : BaseBottomSheetDialogFragment() {
    private val mFragments = ArrayList<Fragment>()
    private var mPagerAdapter: BaseFragmentPagerAdapter? = null
    /**
     * The order of the titles is the tab order: blacklist first, mute second.
     */
    private var mTitleList = mutableListOf<String>("黑名单", "禁言")
    override fun getLayoutId(): Int = R.layout.dialog_black_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so the bottom-sheet theme
        // applies to it.
        setStyle(DialogFragment.STYLE_NORMAL,R.style.BottomSheetDialogStyle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }
}
