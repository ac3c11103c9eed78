/*
 * Builds a screen with a tab strip of video categories over a swipeable pager and an advertising
 * banner above them. init starts two independent POST requests, so either part can appear first.
 * The category response gets an extra "全部" entry at its front. One ShoppingVideoListFragment is
 * then built per entry, and the pager is attached to the tabs before each tab is relabelled with
 * its category name. The banner response fills an image adapter whose click handler routes by the
 * item's goWhere value. Status bar padding and theme are applied in init and applied again each
 * time the fragment is shown.
 */
package com.v.shortvideo.ui.dynamic

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.fragment.BaseFragment
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.AdvBean
import com.v.shortvideo.bean.VideoTypeBean
import com.v.shortvideo.ui.adapter.ImageNetAdapter
import com.v.shortvideo.ui.adapter.MyFragmentStatePagerAdapter
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.transformer.RotateYTransformer

class ShoppingFragment : BaseFragment() {

    /**
     * Filled in category order, so page i and tab i always describe the same category.
     */
    private val mFragments = mutableListOf<Fragment>()
    private var mTitleList = mutableListOf<String>()
    private var mPagerAdapter: MyFragmentStatePagerAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_shopping

    override fun init() {
        setStatusBar()
        getVideoClassify()
        getAdvList()
    }

    /**
     * Only the transition to visible matters; hiding leaves the status bar as it is.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden.not()) {
            setStatusBar()
        }
    }

    private fun setStatusBar() {
        // Top padding equal to the status bar height keeps the content from starting under the
        // status bar.
        val layoutContent = requireView().findViewById<LinearLayout>(R.id.layout_content)
        layoutContent.setPadding(0, StatusBarUtil.getStatusBarHeight(mActivity), 0, 0)
        StatusBarUtil.setStatusBarDarkTheme(mActivity, true)
        StatusBarUtil.setCommonUI(mActivity, true)
    }

    private fun getVideoClassify() {
        RetrofitClient.getInstance().invokePost(context, "api/shortVideo/getVideoClassify")
            .subscribe(object :
                CommonSubscriber<BaseResponse<MutableList<VideoTypeBean>>>(context, false, false) {
                override fun onSuccess(result: BaseResponse<MutableList<VideoTypeBean>>?) {
                    val list = result?.data
                    // The prepended entry is built from a name alone and becomes page 0 and tab 0;
                    // if the server sends 3 categories, the screen shows 4 tabs. After this insert
                    // the list is non-empty whenever data is non-null, so only null data leaves
                    // the pager empty.
                    list?.add(0, VideoTypeBean("全部"))
                    list?.let {
                        if (it.isNotEmpty()) {
                            for (item in it) {
                                mFragments.add(ShoppingVideoListFragment.newInstance(item.classId))
                            }
                            // With this behaviour only the visible page is resumed; the other
                            // pages stop at the started state.
                            mPagerAdapter = MyFragmentStatePagerAdapter(
                                childFragmentManager,
                                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                                mFragments
                            )

                            requireView().findViewById<ViewPager>(R.id.vp_shopping).adapter =
                                mPagerAdapter
                            // setupWithViewPager creates one tab per adapter page, which is why
                            // the labels are written afterwards.
                            requireView().findViewById<TabLayout>(R.id.tab_shopping)
                                .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vp_shopping))
                            // Keeps up to three pages on each side of the current one alive
                            // instead of recreating them when swiped back.
                            requireView().findViewById<ViewPager>(R.id.vp_shopping).offscreenPageLimit =
                                3
                            // Tab indices match list indices because the tabs were created from
                            // fragments added in list order.
                            for (i in it.indices) {
                                requireView().findViewById<TabLayout>(R.id.tab_shopping)
                                    .getTabAt(i)?.text =
                                    it[i].className
                            }
                        }
                    }
                }

                // On failure the server message appears as a centered toast and no tabs are
                // created.
                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }
            })
    }

    private fun getAdvList() {
        val map = mutableMapOf<String, Any>()
        map["type"] = 1
        RetrofitClient.getInstance().invokePost(context, "api/advertising/advertisingList", map)
            .subscribe(object :
                CommonSubscriber<BaseResponse<MutableList<AdvBean>>>(context, false, false) {
                override fun onSuccess(result: BaseResponse<MutableList<AdvBean>>?) {
                    val mBanner = requireView().findViewById<Banner<AdvBean, ImageNetAdapter>>(R.id.banner_adv)
                    // 设置动画效果
                    mBanner?.addPageTransformer(RotateYTransformer())?.setIndicator(
                        CircleIndicator(activity)
                    )
                    // The adapter takes the response list directly, and clicks look items up in it
                    // by position.
                    val imageNetAdapter = ImageNetAdapter(result?.data)
                    imageNetAdapter.setOnBannerListener(object : OnBannerListener<AdvBean> {
                        override fun OnBannerClick(data: AdvBean?, position: Int) {
                            val item = imageNetAdapter.getData(position)
                            val goWhere = item.goWhere
                            // Only goWhere "1" navigates. It opens externalAddress in the web
                            // activity, and only if the address is non-null and the fragment is
                            // still attached to an activity.
                            if (goWhere == "1") {
                                val externalAddress = item.externalAddress
                                if (externalAddress != null) {
                                    activity?.let {
                                        RouteUtil.startWebActivity(it, externalAddress)
                                    }
                                }

                            } else if (goWhere == "2") {

                            } else if (goWhere == "3") {

                            }
                        }

                    })
                    // The adapter is attached after the transformer, indicator and click listener
                    // are configured, and start() is called only once the adapter is set.
                    requireView().findViewById<Banner<AdvBean, ImageNetAdapter>>(R.id.banner_adv)?.setAdapter(
                        imageNetAdapter
                    )
                    requireView().findViewById<Banner<AdvBean, ImageNetAdapter>>(R.id.banner_adv)?.start()
                }

                // A failed advertising request only shows a toast; the banner stays empty.
                override fun onError(msg: String?, code: String?) {
                    showCenterToast(msg)
                }
            })
    }

}
