/*
 * Lays out a RecyclerView as pages of mRows × mColumns equal cells, scrolled along one axis by a
 * single pixel offset, mOffset. Each layout and scroll step clamps mOffset, scraps all children
 * and lays out again only the pages in view, so no child placement is kept between passes. The
 * page count and the selected page are derived from the item count and the offset, and reach the
 * PageListener only when they change. getSnapOffset, findSnapView and findTargetPosition let a
 * snap helper settle on page starts.
 */
package com.v.common.weight.pagerecyelerview

import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 分页网格：每页rows行columns列，按页横向(HORIZONTAL)或纵向(VERTICAL)滚动；配合PagerGridSnapHelper按页停靠
 */
class PagerGridLayoutManager(
    private val mRows: Int,
    private val mColumns: Int,
    private val mOrientation: Int
) : RecyclerView.LayoutManager(), RecyclerView.SmoothScroller.ScrollVectorProvider {

    companion object {
        const val VERTICAL = 0
        const val HORIZONTAL = 1
    }

    /**
     * Items per page. Page p holds positions p × mOnePageSize up to the next page's start; for
     * example, 2 rows × 4 columns gives 8.
     */
    private val mOnePageSize = mRows * mColumns

    /**
     * 沿翻页方向已滚动的距离
     */
    private var mOffset = 0

    /**
     * Starts at 0, and setPageCount only notifies on a change, so an empty adapter never reports a
     * count.
     */
    private var mPageCount = 0

    /**
     * Starts at -1, so the first selectPage reaches the listener, even when it selects page 0.
     */
    private var mCurrentPage = -1

    private var mChangeSelectInScrolling = true

    private var mPageListener: PageListener? = null

    private val isHorizontal: Boolean
        get() = mOrientation == HORIZONTAL

    private val usableWidth: Int
        get() = width - paddingLeft - paddingRight

    private val usableHeight: Int
        get() = height - paddingTop - paddingBottom

    /**
     * 一页沿翻页方向的长度
     */
    private val pageLength: Int
        get() = if (isHorizontal) usableWidth else usableHeight

    /**
     * true: the selected page changes while scrolling, as soon as most of a page shows; false: only
     * when the scroll stops.
     */
    fun setChangeSelectInScrolling(changeSelectInScrolling: Boolean) {
        mChangeSelectInScrolling = changeSelectInScrolling
    }

    fun setPageListener(pageListener: PageListener?) {
        mPageListener = pageListener
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Pre-layout passes are skipped, and only the final state is laid out.
        if (state.isPreLayout) return
        // Ceiling division: 17 items at 8 per page gives (17 + 7) / 8 = 3 pages.
        setPageCount((itemCount + mOnePageSize - 1) / mOnePageSize)
        // Keeps the offset valid after items are removed or the size changes. For example, 3 pages
        // of 1000 px allow at most 2000.
        mOffset = mOffset.coerceIn(0, maxOffset())
        fill(recycler)
        // With no items there is no page to select, and mCurrentPage keeps its last value.
        if (itemCount > 0) {
            selectPage(currentPage())
        }
    }

    override fun canScrollHorizontally() = isHorizontal

    override fun canScrollVertically() = !isHorizontal

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return scrollBy(dx, recycler)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return scrollBy(dy, recycler)
    }

    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler): Int {
        // The new offset is clamped to [0, maxOffset]. Returning only the consumed part tells
        // RecyclerView when the scroll has reached an edge.
        val newOffset = (mOffset + delta).coerceIn(0, maxOffset())
        val consumed = newOffset - mOffset
        mOffset = newOffset
        fill(recycler)
        if (mChangeSelectInScrolling) {
            selectPage(currentPage())
        }
        return consumed
    }

    override fun onScrollStateChanged(state: Int) {
        // The selection always catches up once scrolling stops, which is how it still updates when
        // changing during scrolling is turned off.
        if (state == RecyclerView.SCROLL_STATE_IDLE && itemCount > 0) {
            selectPage(currentPage())
        }
    }

    /**
     * Lays out every item of the pages that are at least partly visible.
     */
    private fun fill(recycler: RecyclerView.Recycler) {
        // All children are scrapped first, and every visible cell is fetched again from the
        // recycler, so each pass repeats the full layout of the visible pages.
        detachAndScrapAttachedViews(recycler)
        val page = pageLength
        if (page > 0 && itemCount > 0) {
            // Cells are integer fractions of the usable area, and leftover pixels stay empty at
            // the right and bottom. For example, 1000 px over 3 columns gives 333 px cells with 1
            // px to spare.
            val itemWidth = usableWidth / mColumns
            val itemHeight = usableHeight / mRows
            // firstPage is under the leading edge and lastPage under the trailing edge. With 1000
            // px pages at offset 1500, pages 1 and 2 are laid out; at offset 2000, only page 2.
            val firstPage = mOffset / page
            val lastPage = minOf((mOffset + page - 1) / page, mPageCount - 1)
            for (pageIndex in firstPage..lastPage) {
                val end = minOf((pageIndex + 1) * mOnePageSize, itemCount)
                for (position in pageIndex * mOnePageSize until end) {
                    // index is the slot within the page, filled row by row. With 4 columns, slot 5
                    // is in row 1, column 1.
                    val index = position % mOnePageSize
                    var left = paddingLeft + index % mColumns * itemWidth
                    var top = paddingTop + index / mColumns * itemHeight
                    // Each page is shifted by its start minus the scroll offset. For example, page
                    // 2 at offset 1500 with 1000 px pages starts 500 px along.
                    if (isHorizontal) left += pageIndex * page - mOffset else top += pageIndex * page - mOffset
                    val view = recycler.getViewForPosition(position)
                    addView(view)
                    // Each child is measured to exactly one cell, whatever its layout params ask
                    // for.
                    view.measure(
                        View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY)
                    )
                    layoutDecorated(view, left, top, left + itemWidth, top + itemHeight)
                }
            }
        }
        // Scrap left unused by this pass is recycled. The list is copied because recycleView
        // removes entries from scrapList while the loop runs.
        for (holder in recycler.scrapList.toList()) {
            recycler.recycleView(holder.itemView)
        }
    }

    /**
     * The offset of the last page's start. It is 0 when there is at most one page; for example, 3
     * pages of 1000 px give 2000.
     */
    private fun maxOffset() = maxOf(0, (mPageCount - 1) * pageLength)

    private fun currentPage(): Int {
        val page = pageLength
        // Rounds to the nearest page. With 1000 px pages, offsets 0 to 499 give page 0 and offsets
        // 500 to 1499 give page 1.
        return if (page <= 0) 0 else (mOffset + page / 2) / page
    }

    private fun setPageCount(pageCount: Int) {
        if (pageCount != mPageCount) {
            mPageCount = pageCount
            mPageListener?.onPageSizeChanged(pageCount)
        }
    }

    private fun selectPage(page: Int) {
        if (page != mCurrentPage) {
            mCurrentPage = page
            mPageListener?.onPageSelect(page)
        }
    }

    override fun computeHorizontalScrollOffset(state: RecyclerView.State) = if (isHorizontal) mOffset else 0

    /**
     * The range is the length of all pages together and the extent is one page, so the scrollbar
     * thumb covers one page.
     */
    override fun computeHorizontalScrollRange(state: RecyclerView.State) = if (isHorizontal) mPageCount * pageLength else 0

    override fun computeHorizontalScrollExtent(state: RecyclerView.State) = if (isHorizontal) pageLength else 0

    override fun computeVerticalScrollOffset(state: RecyclerView.State) = if (isHorizontal) 0 else mOffset

    override fun computeVerticalScrollRange(state: RecyclerView.State) = if (isHorizontal) 0 else mPageCount * pageLength

    override fun computeVerticalScrollExtent(state: RecyclerView.State) = if (isHorizontal) 0 else pageLength

    override fun computeScrollVectorForPosition(targetPosition: Int): PointF {
        // The sign of the target page's start minus the offset: -1 toward earlier pages, 1 toward
        // later pages, and 0 when already at that page's start.
        val direction = Integer.signum(targetPosition / mOnePageSize * pageLength - mOffset).toFloat()
        return if (isHorizontal) PointF(direction, 0f) else PointF(0f, direction)
    }

    /**
     * 滚到position所在页的起点还需的距离(x, y)
     */
    internal fun getSnapOffset(position: Int): IntArray {
        // Example: with 8 items per page, 1000 px pages and offset 1300, position 17 is on page 2,
        // so the distance is 2000 − 1300 = 700.
        val distance = position / mOnePageSize * pageLength - mOffset
        return if (isHorizontal) intArrayOf(distance, 0) else intArrayOf(0, distance)
    }

    /**
     * 最近一页中已布局的一个子View
     */
    internal fun findSnapView(): View? {
        val page = currentPage()
        // Any child of the current page will do, since getSnapOffset uses only the page its
        // position belongs to. The result is null when no child of that page is laid out.
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            if (getPosition(child) / mOnePageSize == page) return child
        }
        return null
    }

    /**
     * 按滑动速度决定的目标页的第一个位置：向前滑到下一页，向后滑回上一页
     */
    internal fun findTargetPosition(velocityX: Int, velocityY: Int): Int {
        val page = pageLength
        // Returns NO_POSITION when there is no laid-out size or there are no pages.
        if (page <= 0 || mPageCount == 0) return RecyclerView.NO_POSITION
        val velocity = if (isHorizontal) velocityX else velocityY
        // A positive velocity targets the page after the one under the leading edge. Any other
        // velocity targets the page before the one under the trailing edge. With 1000 px pages at
        // offset 1300, a positive velocity gives page 2, and zero or negative gives page 1.
        val target = if (velocity > 0) mOffset / page + 1 else (mOffset + page - 1) / page - 1
        // The target is clamped to the existing pages and turned into that page's first position;
        // for example, page 2 at 8 per page gives 16.
        return target.coerceIn(0, mPageCount - 1) * mOnePageSize
    }

    /**
     * Both callbacks fire from layout, scroll or scroll-state calls, and only when the value
     * differs from the last one reported.
     */
    interface PageListener {
        /**
         * 页数变化
         */
        fun onPageSizeChanged(pageSize: Int)

        /**
         * 选中的页变化
         */
        fun onPageSelect(pageIndex: Int)
    }
}
