/*
 * RelativeLayout that clips its children to a rounded rectangle, with a separate radius for each
 * corner read from RoundRectLayout attributes. A non-zero round replaces all four corner radii.
 * Every dispatchDraw rebuilds the path from the current width and height, clips the canvas, sets
 * an antialiasing and bitmap-filtering draw filter, and then lets the children draw. The layout's
 * own background is drawn before dispatchDraw, so the clip does not apply to it.
 */
package com.tencent.live.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout

import com.tencent.live.R

class RoundRectLayout : RelativeLayout {
    private val mPath = Path()
    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mOpenStroke = false
    /**
     * Uniform radius; when it is non-zero it overrides the four per-corner values below.
     */
    private var round = 0f
    private var leftTopRound = 0f
    private var rightTopRound = 0f
    private var rightBottomRound = 0f
    private var leftBottomRound = 0f

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    /**
     * Adds the antialias and bitmap-filter flags to whatever is drawn through the canvas while it
     * is set.
     */
    private val pfd: PaintFlagsDrawFilter

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        val typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundRectLayout)
        round = typedArray.getDimension(R.styleable.RoundRectLayout_round, round)
        leftTopRound = typedArray.getDimension(R.styleable.RoundRectLayout_leftTopRound, leftTopRound)
        rightTopRound = typedArray.getDimension(R.styleable.RoundRectLayout_rightTopRound, rightTopRound)
        rightBottomRound =
            typedArray.getDimension(R.styleable.RoundRectLayout_rightBottomRound, rightBottomRound)
        leftBottomRound =
            typedArray.getDimension(R.styleable.RoundRectLayout_leftBottomRound, leftBottomRound)
        // For example, round = 8 dp sets every corner to 8 dp, even if leftTopRound was given in
        // XML.
        if(round != 0f){
            leftTopRound = round
            rightTopRound = round
            rightBottomRound = round
            leftBottomRound = round
        }
        // Clears no paint flags (0) and sets the antialias and bitmap-filter flags.
        pfd = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        typedArray.recycle()
    }



    /**
     * False makes pressed states appear on children at once instead of after the short delay used
     * for scrolling containers.
     */
    override fun shouldDelayChildPressedState(): Boolean {
        return false
    }

    override fun dispatchDraw(canvas: Canvas) {

        // The path is reset first so shapes from earlier sizes do not pile up in it.
        mPath.reset()
        // The radii come in x,y pairs in the order top-left, top-right, bottom-right, bottom-left.
        mPath.addRoundRect(
            RectF(0f, 0f, this.width.toFloat(), this.height.toFloat()), floatArrayOf(
                leftTopRound, leftTopRound,
                rightTopRound, rightTopRound, rightBottomRound, rightBottomRound,
                leftBottomRound, leftBottomRound
            )
            , Path.Direction.CW)

        // The clip has to come before super.dispatchDraw so that all child drawing stays inside
        // the rounded shape.
        canvas.clipPath(mPath)
        canvas.drawFilter = pfd
        super.dispatchDraw(canvas)
    }
}
