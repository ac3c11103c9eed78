/*
 * Snaps a RecyclerView laid out by PagerGridLayoutManager to whole pages by passing each of
 * SnapHelper's questions to that manager: which view to settle on, which position a fling lands
 * on, and how far to scroll there.
 */
package com.v.common.weight.pagerecyelerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * PagerGridLayoutManager的按页停靠：松手或滑动后停在整页
 */
class PagerGridSnapHelper : SnapHelper() {

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        // With any other layout manager the offset is zero on both axes, so no snap scroll runs.
        val manager = layoutManager as? PagerGridLayoutManager ?: return IntArray(2)
        return manager.getSnapOffset(manager.getPosition(targetView))
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        return (layoutManager as? PagerGridLayoutManager)?.findSnapView()
    }

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        // NO_POSITION tells SnapHelper it has no fling target, so the fling is left to run on its
        // own.
        return (layoutManager as? PagerGridLayoutManager)?.findTargetPosition(velocityX, velocityY)
            ?: RecyclerView.NO_POSITION
    }
}
