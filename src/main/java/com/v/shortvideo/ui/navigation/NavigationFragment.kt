/*
 * Shows a scrolling home screen made of an ad banner, a category menu of two horizontal rows, and
 * three two-column grids for hot goods, hot anchors and recommended videos. Each part is filled by
 * its own POST request, and most send the coordinates held in MainActivity.mLat and mLng. init
 * sets up the layout managers, adapters, click routes and pull-to-refresh, then calls getAllData.
 * getAllData fires the five requests at once, and their callbacks fill the adapters and show or
 * hide each section. A refresh or a login-state event reloads everything, while like, follow and
 * comment events update rows of the recommended grid in place.
 */
package com.v.shortvideo.ui.navigation

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.live.bean.GoodsBean
import com.v.common.data.UserDao
import com.v.common.data.UserProfileData
import com.v.common.data.event.ConcernMessageEvent
import com.v.common.data.event.UserState
import com.v.common.data.event.UserStateChangedEvent
import com.v.common.net.BaseResponse
import com.v.common.net.CommonSubscriber
import com.v.common.net.RetrofitClient
import com.v.common.ui.fragment.BaseFragment
import com.v.common.util.ClickUtil
import com.v.common.util.DensityUtils
import com.v.common.util.loadHeadImg
import com.v.common.util.loadNormalImg
import com.v.common.util.loadRoundCornerImage
import com.v.common.util.RouteUtil
import com.v.common.util.StatusBarUtil
import com.v.common.util.showCenterToast
import com.v.shortvideo.R
import com.v.shortvideo.bean.AdvBean
import com.v.shortvideo.bean.GoodsResponse
import com.v.shortvideo.bean.LiveBean
import com.v.shortvideo.bean.StoreTypeBean
import com.v.shortvideo.bean.VideoBean
import com.v.shortvideo.data.CommentMessageEvent
import com.v.shortvideo.data.event.LikeMessageEvent
import com.v.shortvideo.ui.MainActivity
import com.v.shortvideo.ui.adapter.ImageNetAdapter
import com.v.shortvideo.ui.adapter.RecommendAdapter
import com.v.shortvideo.utils.PickViewUtil
import com.v.shortvideo.utils.route.RouterUtil
import com.v.shortvideo.widget.decoration.GridItemDecoration

import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.transformer.RotateYTransformer

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NavigationFragment : BaseFragment() {


    override fun getLayoutId(): Int = R.layout.fragment_navigation


    /**
     * Lazily built on first use, which happens in init when the adapter is attached to rv_menu;
     * the click listeners below read its data list by position.
     */
    private val mClassifyAdapter: StoreClassifyAdapter by lazy {
        StoreClassifyAdapter()
    }

    internal val mAnchorAdapter: HotAnchorAdapter by lazy {
        HotAnchorAdapter()
    }

    private val mGoodsAdapter: GoodsAdapter by lazy {
        GoodsAdapter()
    }

    /**
     * Fills the recommended-video grid; the like, follow and comment event handlers at the end of
     * the class change rows in this adapter's data.
     */
    private val mGuessAdapter: RecommendAdapter by lazy {
        RecommendAdapter(1)
    }

    override fun init() {
        // Pads the content by the status bar height so it starts below the status bar;
        // onHiddenChanged repeats this because hide and show do not run init again.
        requireView().findViewById<LinearLayout>(R.id.lay_content).setPadding(0, StatusBarUtil.getStatusBarHeight(
            mActivity
        ),0,0)
        // The three grid sections start hidden, and each one becomes visible only when its request
        // returns a non-empty list, so a failed or empty request leaves the section out.
        setViewGone()
        // Two spans in a horizontal staggered grid give two rows of category cells that scroll
        // sideways; with each cell one fifth of the screen wide, five columns fit on screen at a
        // time.
        requireView().findViewById<RecyclerView>(R.id.rv_menu).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL)
        requireView().findViewById<RecyclerView>(R.id.rv_hot_goods).layoutManager =
            GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_hot_anchor).layoutManager =
            GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_guess).layoutManager =
            GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.rv_menu).adapter = mClassifyAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_hot_goods).adapter = mGoodsAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_hot_anchor).adapter = mAnchorAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_guess).adapter = mGuessAdapter
        // Turning off nested scrolling keeps the sideways menu from taking part in the page's
        // vertical scroll handling.
        requireView().findViewById<RecyclerView>(R.id.rv_menu).isNestedScrollingEnabled = false
        setHotGoodsDecoration()
        setHotAnchorDecoration()
        // ClickUtil.canClick guards every handler in this fragment, so rapid repeated taps are
        // throttled before any screen is opened.
        mClassifyAdapter.setOnItemClickListener { adapter, view, position ->
            if (ClickUtil.canClick()) {
                activity?.let {
                    RouterUtil.startShopListActivity(it,mClassifyAdapter.data[position].title,mClassifyAdapter.data[position].classifyId)
                }
            }
        }

        // Opens the goods detail URL in a web screen, and items with a null URL are ignored; only
        // the logged-in branch adds the user token.
        mGoodsAdapter.setOnItemClickListener { adapter, view, position ->
            if (ClickUtil.canClick()) {
                if (UserProfileData.isLogin()) {
                    mGoodsAdapter.data[position].goodsDetailUrl?.let {
                        activity?.let { act ->
                            RouteUtil.startWebActivity(
                                act,
                                "$it&_t=${UserDao.getUserToken()}"
                            )
                        }
                    }
                } else {
                    mGoodsAdapter.data[position].goodsDetailUrl?.let {
                        activity?.let { act ->
                            RouteUtil.startWebActivity(
                                act,
                                it
                            )
                        }
                    }
                }
            }
        }

        mAnchorAdapter.setOnItemClickListener { adapter, view, position ->
            if (ClickUtil.canClick()) {
                activity?.let { act ->
                    UserProfileData.judgeUserIsLogged(act, {
                        activity?.let {
                            RouterUtil.startLiveAudienceActivity(it, mAnchorAdapter.getItem(position))
                        }
                    })
                }
            }
        }

        mGuessAdapter.setOnItemClickListener { adapter, view, position ->
            if (ClickUtil.canClick()) {
                activity?.let {
                    // Hands the detail screen the whole loaded list, the tapped position and the
                    // current list size, plus a request map built from the same coordinates and an
                    // endpoint path that is not the one used to load this grid.
                    RouterUtil.startVideoDetailActivity(
                        it,
                        mGuessAdapter.data,
                        position,
                        1,
                        mGuessAdapter.data.size,
                        4,
                        mutableMapOf(
                            "size" to mGuessAdapter.data.size,
                            "type" to 2,
                            "lat" to MainActivity.mLat,
                            "lng" to MainActivity.mLng
                        ),"api/vlsdHomePage/list"
                    )
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_city).setOnClickListener {
            if (ClickUtil.canClick()) {
                val pickViewUtil = PickViewUtil()
                pickViewUtil.show2ItemsPickerView(activity, object : PickViewUtil.OnSelectListener {
                    // Stores the chosen city in the shared MainActivity.mCity and updates the
                    // label; province and area are ignored, and no data is reloaded here.
                    override fun onSelect(province: String?, city: String, area: String?) {
                        MainActivity.mCity = city
                        requireView().findViewById<TextView>(R.id.tv_city).text = city
                    }
                })
            }
        }

        requireView().findViewById<ImageView>(R.id.iv_scann).setOnClickListener {
            if (ClickUtil.canClick()) {
                activity?.let {
                    RouterUtil.startQrCode(it)
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_search).setOnClickListener {
            if (ClickUtil.canClick()) {
                activity?.let {
                    RouterUtil.startSearchActivity(it)
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_goods_more).setOnClickListener {
            if (ClickUtil.canClick()) {
                (context as MainActivity).loadFragment(2)
            }
        }

        requireView().findViewById<TextView>(R.id.tv_anchor_more).setOnClickListener {
            if (ClickUtil.canClick()) {
                (context as MainActivity).loadFragment(1, 1)
            }
        }

        requireView().findViewById<TextView>(R.id.tv_guess_more).setOnClickListener {
            if (ClickUtil.canClick()) {
                (context as MainActivity).loadFragment(1)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_menu).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // range is the full content width, and extent is the part currently shown.
                var range = recyclerView.computeHorizontalScrollRange() //总共的距离
                var extent = recyclerView.computeHorizontalScrollExtent() //显示的距离

                // scrollOffset is how far the content has moved, in pixels.
                var scrollOffset = (recyclerView.computeHorizontalScrollOffset() * 1.0).toFloat()
                // percent runs from 0 at the left end to 1 at the right end; when the content fits
                // on screen it stays 0, which also avoids dividing by zero.
                var percent = if (range > extent) scrollOffset / (range - extent).toFloat() else 0f
                // Maps percent onto the free length of the track. For example, range 1000, extent
                // 400 and offset 300 give 0.5, and a 60px track with a 20px thumb then moves the
                // thumb 20px.
                var offset = percent * (requireView().findViewById<RelativeLayout>(R.id.layoutProgress).getWidth() - requireView().findViewById<View>(R.id.view_progress).getWidth())
                requireView().findViewById<View>(R.id.view_progress).setTranslationX(offset)
            }
        })

        // Only pull-down refresh is used, since every section loads in one request with no paging.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false);
        // Each refresh reloads all five sections; the spinner stops at the first finishRefresh
        // call from the classify, goods, anchor or guess callbacks, so other sections may still be
        // loading.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            getAllData()
        }
        getAllData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            requireView().findViewById<LinearLayout>(R.id.lay_content).setPadding(0, StatusBarUtil.getStatusBarHeight(
                mActivity
            ),0,0)
            // Sets the status bar look again each time the tab is shown, because other tabs in the
            // same activity can change it while this one is hidden.
            StatusBarUtil.setStatusBarDarkTheme(mActivity, true)
            StatusBarUtil.setCommonUI(mActivity, true)
        }
    }

    /**
     * The five requests are independent and run at the same time, with no ordering between their
     * responses; each callback touches only its own section, plus the shared refresh layout.
     */
    private fun getAllData() {
        getAdvList()
        getClassifyList()
        getHotGoods()
        getHotAnchor()
        getGuessList()
    }

    private fun setViewGone() {
        requireView().findViewById<LinearLayout>(R.id.lay_hot_goods_title).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv_hot_goods).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.lay_hot_anchor_title).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv_hot_anchor).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.lay_hot_guess_title).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv_guess).visibility = View.GONE
    }

    /**
     * Adds 10dp transparent gaps between rows and columns and after the last row, so the cards are
     * spaced without drawing visible lines.
     */
    private fun setHotGoodsDecoration() {
        val gridRowDecoration =
            GridItemDecoration(1)
                .dividerHeight(DensityUtils.getDip2px(10)) //recyclerView分割线的高度
                .dividerRowAndColHeight(
                    DensityUtils.getDip2px(10),
                    DensityUtils.getDip2px(10)
                ) //recyclerView分割线的高度
                .dividerColor(resources.getColor(R.color.transparent)) //recyclerView分割线的颜色,
                .drawLastRowAfter(true, resources.getColor(R.color.transparent))//最后的一行分割线

        // init calls this once; calling it again would stack a second decoration and double the
        // spacing.
        requireView().findViewById<RecyclerView>(R.id.rv_hot_goods).addItemDecoration(gridRowDecoration)
    }

    private fun setHotAnchorDecoration() {
        val gridRowDecoration =
            GridItemDecoration(1)
                .dividerHeight(DensityUtils.getDip2px(10)) //recyclerView分割线的高度
                .dividerRowAndColHeight(
                    DensityUtils.getDip2px(10),
                    DensityUtils.getDip2px(10)
                ) //recyclerView分割线的高度
                .dividerColor(resources.getColor(R.color.transparent)) //recyclerView分割线的颜色,
                .drawLastRowAfter(true, resources.getColor(R.color.transparent))//最后的一行分割线

        requireView().findViewById<RecyclerView>(R.id.rv_hot_anchor).addItemDecoration(gridRowDecoration)
    }

    private fun setGuessDecoration() {
        val gridRowDecoration =
            GridItemDecoration(1)
                .dividerHeight(DensityUtils.getDip2px(10)) //recyclerView分割线的高度
                .dividerRowAndColHeight(
                    DensityUtils.getDip2px(10),
                    DensityUtils.getDip2px(10)
                ) //recyclerView分割线的高度
                .dividerColor(resources.getColor(R.color.transparent)) //recyclerView分割线的颜色,
                .drawLastRowAfter(true, resources.getColor(R.color.transparent))//最后的一行分割线

        requireView().findViewById<RecyclerView>(R.id.rv_guess).addItemDecoration(gridRowDecoration)
    }

    /**
     * Lays out each live room as a card half the screen wide after 42dp of margins, with a square
     * cover image.
     */
    class HotAnchorAdapter :
        BaseQuickAdapter<LiveBean, BaseViewHolder>(R.layout.item_hot_anchor) {
        override fun convert(holder: BaseViewHolder, item: LiveBean) {
            val screenWidth = ScreenUtils.getScreenWidth()
            val params = holder.getView<RelativeLayout>(R.id.lay_root).layoutParams
            // On a 1080px screen with 42dp equal to 126px, this gives (1080 - 126) / 2 = 477px for
            // the card width, and the image height below uses the same value to stay square.
            params.width = (screenWidth-DensityUtils.getDip2px(42))/2
            holder?.getView<RelativeLayout>(R.id.lay_root)?.layoutParams = params
            val imgParams = holder.getView<ImageView>(R.id.img_live).layoutParams
            imgParams.height = (screenWidth-DensityUtils.getDip2px(42))/2
            holder?.getView<ImageView>(R.id.img_live)?.layoutParams = imgParams
            // Cover corners are rounded by 5dp converted to pixels, while the head image uses the
            // separate head-image loader.
            context.loadRoundCornerImage(
                holder.getView(R.id.img_live),
                item.bannerUrl,
                DensityUtils.getDip2px(5)
            )
            context.loadHeadImg(
                holder.getView(R.id.img_live_header),
                item.headUrl
            )
            holder.setText(R.id.tv_name, item.userName)
            holder.setText(R.id.tv_live_title, item.roomName)
            holder.setText(R.id.tv_online_num, item.onlineNum)
        }


    }

    /**
     * Uses the same half-width card and square image sizing as HotAnchorAdapter, so the two grids
     * line up.
     */
    class GoodsAdapter :
        BaseQuickAdapter<GoodsBean, BaseViewHolder>(R.layout.item_navigation_goods) {
        override fun convert(holder: BaseViewHolder, item: GoodsBean) {
            val screenWidth = ScreenUtils.getScreenWidth()
            val params = holder.getView<LinearLayout>(R.id.lay_root).layoutParams
            params.width = (screenWidth-DensityUtils.getDip2px(42))/2
            holder?.getView<LinearLayout>(R.id.lay_root)?.layoutParams = params
            val imgParams = holder.getView<ImageView>(R.id.img_goods).layoutParams
            imgParams.height = (screenWidth-DensityUtils.getDip2px(42))/2
            holder?.getView<ImageView>(R.id.img_goods)?.layoutParams = imgParams
            holder.setText(R.id.tv_goods_title, item.title)
            // The price is shown as a fixed text prefix joined to item.price with string
            // concatenation.
            holder.setText(R.id.tv_goods_price, "V点："+item.price)
            context.loadRoundCornerImage(holder.getView<ImageView>(R.id.img_goods), item.bannerUrl, 10)
        }


    }

    /**
     * Makes each category cell one fifth of the screen wide, for example 216px on a 1080px screen,
     * so five columns show at once.
     */
    class StoreClassifyAdapter :
        BaseQuickAdapter<StoreTypeBean, BaseViewHolder>(R.layout.item_store_classify_menu) {
        override fun convert(holder: BaseViewHolder, item: StoreTypeBean) {
            val screenWidth = ScreenUtils.getScreenWidth()
            val params = holder.getView<LinearLayout>(R.id.layout_root).layoutParams
            params.width = screenWidth/5
            holder?.getView<LinearLayout>(R.id.layout_root)?.layoutParams = params
            holder.setText(R.id.tv_menu, item.title)
            context.loadNormalImg(holder.getView(R.id.img_store), item.logoUrl)
        }

    }

    private fun getClassifyList() {
        RetrofitClient.getInstance().invokePost(
            context,
            "api/aggregation/storeClassify",
            mutableMapOf(
                "lat" to MainActivity.mLat,
                "lng" to MainActivity.mLng
            )
        )
            .subscribe(object : CommonSubscriber<BaseResponse<List<StoreTypeBean>>?>(context,false,false) {
                // A null response or null data goes to setList, which clears the menu, so a
                // refresh with no result leaves the menu empty.
                override fun onSuccess(t: BaseResponse<List<StoreTypeBean>>?) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                    mClassifyAdapter.setList(t?.data)
                }

                override fun onError(msg: String, code: String) {
                   requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                }
            })
    }

    private fun getAdvList() {
        RetrofitClient.getInstance().invokePost(
            context,
            "api/advertising/advertisingList", mutableMapOf(
                "type" to 3
            )
        ).subscribe(object : CommonSubscriber<BaseResponse<List<AdvBean>?>?>(context,false,false) {
            override fun onSuccess(t: BaseResponse<List<AdvBean>?>?) {
                // On success the banner gets a rotate transformer and a circle indicator, a new
                // ImageNetAdapter built from the returned list, and then start.
                requireView().findViewById<Banner<AdvBean, ImageNetAdapter>>(R.id.banner_adv)?.addPageTransformer(RotateYTransformer())
                    ?.setIndicator(CircleIndicator(activity))
                var adapter = ImageNetAdapter(t?.data)
                adapter.setOnBannerListener(object : OnBannerListener<AdvBean> {
                    override fun OnBannerClick(data: AdvBean?, position: Int) {
                        // The item is read back from the adapter by position rather than taken
                        // from the data argument.
                        var item = adapter.getData(position)
                        // The string "1" in goWhere opens externalAddress in a web screen, and a
                        // null address does nothing.
                        if ("1" == item.goWhere) {
                            item.externalAddress?.let { address ->
                                activity?.let {
                                    RouteUtil.startWebActivity(it,
                                        address)
                                }
                            }
                        } else if ("2" == item.goWhere) {
                        } else if ("3" == item.goWhere) {
                        }
                    }

                })
                requireView().findViewById<Banner<AdvBean, ImageNetAdapter>>(R.id.banner_adv)?.setAdapter(adapter)
                requireView().findViewById<Banner<AdvBean, ImageNetAdapter>>(R.id.banner_adv)?.start()
            }

            // Shows the error text as a toast; this callback does not end the pull-to-refresh.
            override fun onError(msg: String, code: String) {
                showCenterToast(msg)
            }
        })

    }

    private fun getHotGoods() {
        RetrofitClient.getInstance().invokePost(
            context,
            "api/aggregation/hotGoods", mutableMapOf(
                "lat" to MainActivity.mLat,
                "lng" to MainActivity.mLng
            )
        )
            .subscribe(object : CommonSubscriber<BaseResponse<GoodsResponse?>?>(context,false,false) {
                override fun onSuccess(t: BaseResponse<GoodsResponse?>?) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                    // Both a null body and an empty list count as empty, which hides the title and
                    // grid and clears the adapter so old items cannot show again after a refresh.
                    if (!t?.data?.list.isNullOrEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.lay_hot_goods_title).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.rv_hot_goods).visibility = View.VISIBLE
                        mGoodsAdapter.setList(t?.data?.list)
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.lay_hot_goods_title).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rv_hot_goods).visibility = View.GONE
                        mGoodsAdapter.setList(null)
                    }
                }

                override fun onError(msg: String, code: String) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                }
            })
    }

    private fun getHotAnchor() {
        RetrofitClient.getInstance().invokePost(
            context,
            "api/aggregation/hotAnchor", mutableMapOf(
                "lat" to MainActivity.mLat,
                "lng" to MainActivity.mLng
            )
        )
            .subscribe(object : CommonSubscriber<BaseResponse<List<LiveBean>?>?>(context,false,false) {
                override fun onSuccess(t: BaseResponse<List<LiveBean>?>?) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                    // Same show or hide rule as the hot goods section, with the branches in
                    // reverse order: a null or empty list hides the section and clears the
                    // adapter.
                    if (t?.data.isNullOrEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.lay_hot_anchor_title).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rv_hot_anchor).visibility = View.GONE
                        mAnchorAdapter.setList(null)
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.lay_hot_anchor_title).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.rv_hot_anchor).visibility = View.VISIBLE
                        mAnchorAdapter.setList(t?.data)
                    }
                }

                // Errors leave the section as it was, so a failed refresh keeps items loaded
                // earlier.
                override fun onError(msg: String, code: String) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                }
            })
    }

    private fun getGuessList() {
        RetrofitClient.getInstance().invokePost(
            context,
            "api/aggregation/guessLike", mutableMapOf(
                "lat" to MainActivity.mLat,
                "lng" to MainActivity.mLng
            )
        ).subscribe(object : CommonSubscriber<BaseResponse<List<VideoBean>?>?>(context,false,false) {
            override fun onSuccess(t: BaseResponse<List<VideoBean>?>?) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                // Guess items are VideoBean rows; filling the adapter here replaces the list that
                // the like, follow and comment handlers later change.
                if (!t?.data.isNullOrEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.lay_hot_guess_title).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rv_guess).visibility = View.VISIBLE
                    mGuessAdapter.setList(t?.data)
                } else {
                    requireView().findViewById<LinearLayout>(R.id.lay_hot_guess_title).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rv_guess).visibility = View.GONE
                    mGuessAdapter.setList(null)
                }
            }

            override fun onError(msg: String, code: String) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            }
        })
    }

    /**
     * With no thread mode given, this runs on the thread that posted the event; it only starts the
     * requests, and their callbacks do the view work.
     */
    @Subscribe
    fun onReceivedUserStateChangedEvent(event: UserStateChangedEvent) {
        // Only a move to Offline or Online triggers a reload, for example to pick up
        // token-dependent content; any other state is ignored.
        if (event.state == UserState.Offline || event.state == UserState.Online) {
            getAllData()
        }
    }

    /**
     * Keeps the like state of recommended videos in step with likes made on other screens,
     * matching on message.pid; delivery on the main thread is needed because the adapter changes
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeMessage(message: LikeMessageEvent) {
        mGuessAdapter.refreshLike(message.pid, message.isLike)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConcernMessage(message: ConcernMessageEvent) {
        mGuessAdapter.refreshConcern(message.uid, message.isFollow)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentMessage(message: CommentMessageEvent) {
        mGuessAdapter.refreshComment(message.pid, message.isAdd)
    }

    override fun useEventBus(): Boolean {
        return true
    }


}
