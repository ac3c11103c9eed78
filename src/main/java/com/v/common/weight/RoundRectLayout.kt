/*
 * RelativeLayout that clips its children to a rounded rectangle, with radii read from XML either
 * as one shared value or per corner. The path is rebuilt in each dispatchDraw from the current
 * width and height, so size changes need no extra handling. Only children are clipped, because the
 * layout's own background is drawn before dispatchDraw.
 */
package com.v.common.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.v.common.R

class RoundRectLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {
    private var mOpenStroke = false
    private val mPath: Path = Path()
    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Radii are in pixels, as getDimension converts XML dimensions. 0 gives a square corner.
     */
    private var round = 0f
    private var leftTopRound = 0f
    private var rightTopRound = 0f
    private var rightBottomRound = 0f
    private var leftBottomRound = 0f

    //进行抗锯齿的过滤，占满和抗锯齿
    private var pfd: PaintFlagsDrawFilter? = null

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.RoundRectLayout)
        round = array.getDimension(R.styleable.RoundRectLayout_round, round)
        leftTopRound = array.getDimension(R.styleable.RoundRectLayout_leftTopRound, leftTopRound)
        rightTopRound = array.getDimension(R.styleable.RoundRectLayout_rightTopRound, rightTopRound)
        rightBottomRound =
            array.getDimension(R.styleable.RoundRectLayout_rightBottomRound, rightBottomRound)
        leftBottomRound =
            array.getDimension(R.styleable.RoundRectLayout_leftBottomRound, leftBottomRound)

        // A nonzero round overrides every per-corner value. For example, round=8dp with
        // leftTopRound=20dp still gives 8dp on all four corners.
        if (round != 0F) {
            leftTopRound = round
            rightTopRound = round
            rightBottomRound = round
            leftBottomRound = round
        }
        pfd = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        array.recycle()
    }

    override fun dispatchDraw(canvas: Canvas) {
        mPath.reset()
        // addRoundRect takes an x and a y radius for each corner, clockwise from top-left, so each
        // value appears twice to make circular corners.
        mPath.addRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()), floatArrayOf(
                leftTopRound,
                leftTopRound,
                rightTopRound,
                rightTopRound,
                rightBottomRound,
                rightBottomRound,
                leftBottomRound,
                leftBottomRound
            ), Path.Direction.CW
        )
        // The clip must be in place before super.dispatchDraw draws the children, or they would
        // paint past the rounded corners.
        canvas.clipPath(mPath)
        canvas.drawFilter = pfd
        super.dispatchDraw(canvas)
    }

    /**
     * Returning false tells the framework this layout does not scroll, so children show their
     * pressed state at once.
     */
    override fun shouldDelayChildPressedState(): Boolean {
        return false
    }
}
