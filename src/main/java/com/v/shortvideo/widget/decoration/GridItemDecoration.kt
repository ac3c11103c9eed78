package com.v.shortvideo.widget.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Gaps between the cells of a grid, or between the rows of a list, painted in one colour.
 * orientation is the list's (1 vertical, 0 horizontal); a grid is laid out vertically.
 */
class GridItemDecoration(private val orientation: Int) : RecyclerView.ItemDecoration() {

    private var dividerHeight = 0
    private var rowHeight = 0
    private var colWidth = 0
    private var drawLastRow = false
    private val paint = Paint()
    private val lastRowPaint = Paint()

    /** Gap between the rows of a list. */
    fun dividerHeight(height: Int) = apply { dividerHeight = height }

    /** Gaps between the rows and between the columns of a grid. */
    fun dividerRowAndColHeight(rowHeight: Int, colWidth: Int) = apply {
        this.rowHeight = rowHeight
        this.colWidth = colWidth
    }

    fun dividerColor(color: Int) = apply { paint.color = color }

    /** Whether the last row also gets a gap after it, and its colour. */
    fun drawLastRowAfter(draw: Boolean, color: Int) = apply {
        drawLastRow = draw
        lastRowPaint.color = color
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val noGap = isLastRow(position, parent, state) && !drawLastRow
        when (val layoutManager = parent.layoutManager) {
            is GridLayoutManager -> {
                val spans = layoutManager.spanCount
                val column = position % spans
                outRect.left = column * colWidth / spans
                outRect.right = colWidth - (column + 1) * colWidth / spans
                outRect.bottom = if (noGap) 0 else rowHeight
            }
            else -> {
                val gap = if (noGap) 0 else dividerHeight
                if (orientation == RecyclerView.VERTICAL) outRect.bottom = gap else outRect.right = gap
            }
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val bounds = Rect()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            parent.getDecoratedBoundsWithMargins(child, bounds)
            val position = parent.getChildAdapterPosition(child)
            val bottomPaint = if (isLastRow(position, parent, state)) lastRowPaint else paint
            c.drawRect(bounds.left.toFloat(), bounds.top.toFloat(), child.left.toFloat(), child.bottom.toFloat(), paint)
            c.drawRect(child.right.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), child.bottom.toFloat(), paint)
            c.drawRect(bounds.left.toFloat(), child.bottom.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(), bottomPaint)
        }
    }

    private fun isLastRow(position: Int, parent: RecyclerView, state: RecyclerView.State): Boolean {
        val spans = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        return position / spans == (state.itemCount - 1) / spans
    }
}
