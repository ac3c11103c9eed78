/*
 * Custom View that draws a horizontal progress bar shaped like a pill. It paints a translucent
 * rounded outline and, inset inside it, a left segment with an orange-to-yellow gradient up to the
 * current progress. A right segment with a blue gradient covers the rest, and a cursor bitmap sits
 * at the progress point. The constructor reads HProgress attributes into the fields before it
 * builds the paints that use them. onMeasure stores the full width, which onDraw divides between
 * the two segments. setProgress checks the value against the maximum, stores it in a volatile
 * field and calls postInvalidate, so it can be called from a thread other than the UI thread.
 */
package com.tencent.live.common.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View

import com.tencent.live.R

/** 横向播放进度条，
 * 可以改变进度条的：
 *      --整体高度[mProgress_height]
 *      --进度条的高度[mProgress_bar_height]*/
class HProgressBar : View {
    /**
     * Log tag; only the constructor's debug log uses it.
     */
    private val TAG = HProgressBar::class.java.simpleName
    /**
     * 进度条的外框颜色
     */
    private var mProgressOutlineColor = 0x3319191B

    /**
     * 进度条颜色
     */
    private var mProgress_color = -0x1


    private var mProgress_right_color = -0x2e0b22

    /**
     * 进度圆点颜色
     */
    private var mProgress_circle_color = -0x2e0b22

    /**
     * 进度文字的颜色
     */
    private var mProgress_text_color = -0x1

    /**
     * 文字背景颜色
     */
    private var mProgress_text_bg_color = 0x50ffffff

    /**
     * 进度圆点的高度
     */
    private var mProgress_circle_height = 56f

    /**
     * 进度条的整体高度
     */
    private var mProgress_height = 40f

    /**
     * 进度条渐变色的高度
     */
    private var mProgress_bar_height = 30f

    /**
     * 文字背景的padding值
     */
    private var mProgress_text_paddingH = 25f
    /**
     * Vertical text padding; it is read from attributes like the horizontal padding.
     */
    private var mProgress_text_paddingV = 0f

    /**
     * 文字大小
     */
    private var mProgress_text_size = 32f

    /**
     * 进度条的当前进度
     */
    @Volatile
    private var mProgress_progress_bar:Float = 0f

    /**
     * 进度条的最大进度，默认100
     */
    private var mMaxProgress = 100f

    /**
     * 进度条整体的宽度
     */
    private var mProgressWidth = 0

    /**
     * These colours are resolved while properties are initialised, which happens before any
     * constructor body runs. The left gradient runs from color_orange3 at x=0 to color_yellow at
     * the view's right edge.
     */
    private val LEFT_BAR_COLORS = intArrayOf(resources.getColor(R.color.color_orange3)
        , resources.getColor(R.color.color_yellow))
    private val RIGHT_BAR_COLORS = intArrayOf(resources.getColor(R.color.color_text_blue2)
        , resources.getColor(R.color.color_text_blue3))

    /**
     * Every paint is created in the constructor, so the !! uses in onDraw depend on that
     * constructor having run.
     */
    private var mOutLinePaint: Paint? = null
    private var mProgressPaint: Paint? = null
    private var mProgressRightPaint: Paint? = null
    private var mCirClePaint: Paint? = null
    private var mTextBgPain: Paint? = null
    private var mTextPain: Paint? = null

    /**
     * Gradients are cached after the first draw and never reset.
     */
    private var leftLinearGradient: LinearGradient? = null
    private var rightLinearGradient: LinearGradient? = null

    /**
     * Built from the view width at the first call. The gradient spans the whole view, so a pixel's
     * colour depends on its x position, not on the progress. A later width change keeps the first
     * width.
     */
    private fun getLinearGradient(): LinearGradient? {
        if (leftLinearGradient == null) {
            leftLinearGradient = LinearGradient(0f, 0f, this.width.toFloat(), 0f,
                LEFT_BAR_COLORS, null, Shader.TileMode.CLAMP)
        }
        return leftLinearGradient
    }
    private fun getRightGradient():LinearGradient? {
        if(rightLinearGradient == null){
            rightLinearGradient = LinearGradient(0f,0f,this.width.toFloat(),0f,
                RIGHT_BAR_COLORS,null,Shader.TileMode.CLAMP)
        }
        return rightLinearGradient
    }




    /**
     * Each shorter constructor passes 0 or null down to the four-argument constructor, so all
     * paths run the same setup.
     */
    constructor(context: Context) : this(context,null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        Log.d(TAG, "HProgressBar: 2")
        // This has to run before the paints are set up, or the outline, text-background and text
        // paints would take the field defaults instead of the XML colours and text size.
        initDefStyleAttr(attrs)

        mOutLinePaint = Paint()
        mOutLinePaint!!.color = mProgressOutlineColor
        mOutLinePaint!!.isAntiAlias = true
        mOutLinePaint!!.strokeWidth = 0f
        mOutLinePaint!!.style = Paint.Style.FILL

        mProgressPaint = Paint()
        mProgressPaint!!.isAntiAlias = true

        mProgressRightPaint = Paint()
        mProgressRightPaint!!.isAntiAlias = true

        mCirClePaint = Paint()
        mCirClePaint!!.isAntiAlias = true

        mTextBgPain = Paint()
        mTextBgPain!!.color = mProgress_text_bg_color
        mTextBgPain!!.isAntiAlias = true

        mTextPain = Paint()
        mTextPain!!.color = mProgress_text_color
        mTextPain!!.isAntiAlias = true
        mTextPain!!.textSize = mProgress_text_size
        mTextPain!!.textAlign = Paint.Align.CENTER
        mTextPain!!.textSize = mProgress_text_size

    }



    private fun initDefStyleAttr(attrs: AttributeSet?) {
        // Each getter falls back to the field's current value, so any attribute left out keeps the
        // default written above.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HProgress)
        mProgressOutlineColor =
            typedArray.getColor(R.styleable.HProgress_hProgress_outline_color, mProgressOutlineColor)
        mProgress_color =
            typedArray.getColor(R.styleable.HProgress_hProgress_color, mProgress_color)
        mProgress_circle_color =
            typedArray.getColor(R.styleable.HProgress_hProgress_circle_color, mProgress_circle_color)
        mProgress_text_color =
            typedArray.getColor(R.styleable.HProgress_hProgress_text_color, mProgress_text_color)
        mProgress_text_bg_color = typedArray.getColor(
            R.styleable.HProgress_hProgress_text_bg_color,
            mProgress_text_bg_color
        )
        mProgress_circle_height = typedArray.getDimension(
            R.styleable.HProgress_hProgress_circle_height,
            mProgress_circle_height
        )
        mProgress_height =
            typedArray.getDimension(R.styleable.HProgress_hProgress_height, mProgress_height)
        mProgress_bar_height = typedArray.getDimension(
            R.styleable.HProgress_hProgress_bar_height,
            mProgress_bar_height
        )
        mProgress_text_size =
            typedArray.getDimension(R.styleable.HProgress_hProgress_text_size, mProgress_text_size)
        mProgress_text_paddingH = typedArray.getDimension(
            R.styleable.HProgress_hProgress_text_paddingH,
            mProgress_text_paddingH
        )
        mProgress_text_paddingV = typedArray.getDimension(
            R.styleable.HProgress_hProgress_text_paddingV,
            mProgress_text_paddingV
        )
        // Progress and maximum are read as integers and stored as floats for the drawing
        // arithmetic.
        mProgress_progress_bar = typedArray.getInteger(
            R.styleable.HProgress_hProgress_progress_bar,
            mProgress_progress_bar.toInt()
        ).toFloat()
        mMaxProgress = typedArray.getInteger(
            R.styleable.HProgress_hProgress_maxProgress,
            mMaxProgress.toInt()
        ).toFloat()
        // Returns the TypedArray to the framework; the fields already hold copies of every value.
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Uses the width size whatever the spec mode, and ignores the height spec. The view is
        // always exactly mProgress_height pixels tall.
        mProgressWidth = MeasureSpec.getSize(widthMeasureSpec)
        val height = mProgress_height.toInt()
        setMeasuredDimension(mProgressWidth, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val rect = Rect()
        mTextPain!!.getTextBounds(getProgress().toString(), 0, getProgress().toString().length, rect)
        // Insets the inner bar evenly inside the outline. With the defaults, (40 − 30) / 2 = 5 px.
        val padding = (mProgress_height- mProgress_bar_height)/2
        //实际进度条的长度
        var progressWidth = mProgressWidth-2*padding
        // 游标的左偏移量

        val left = ((TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            5f,
            resources.displayMetrics
        )))
        // The progress point is padding + progress × progressWidth / max. For progress 50 of 100
        // on 290 px, that is 5 + 145 = 150, so the cursor bitmap's left edge sits 5 dp left of
        // x=150, at the top of the view.
        val curX = padding + getProgress() *progressWidth / mMaxProgress-left
        val curY = 0.0f
        val rectF = RectF(
            0f,
            0f,
            mProgressWidth.toFloat(),
            mProgress_height
        )
        // A corner radius of half the height turns the outline into a full pill.
        canvas.drawRoundRect(
            rectF,
            mProgress_height / 2, mProgress_height / 2, mOutLinePaint!!
        )

        //已完成的进度部分
        val progressPath = Path()
        val rightPath = Path()
        // Spans the inner bar from its left edge to the progress point. At progress 0 it has zero
        // width.
        val progressRectF = RectF(
            padding,
            padding,
            padding+ getProgress() *progressWidth / mMaxProgress,
            padding+mProgress_bar_height
        )
        // The radii go top-left, top-right, bottom-right, bottom-left, so only the left corners
        // are rounded and the segment meets the right segment squarely.
        progressPath.addRoundRect(
            progressRectF,
            floatArrayOf(
                mProgress_bar_height / 2, mProgress_bar_height / 2,
                0f, 0f,0f, 0f,
                mProgress_bar_height / 2, mProgress_bar_height / 2
            ),
            Path.Direction.CW
        )
        mProgressPaint!!.shader = getLinearGradient()
        canvas.drawPath(progressPath, mProgressPaint!!)

        // Covers the rest of the bar, from the progress point to the inner right edge; only its
        // right corners are rounded.
        val rightRecF = RectF(
          padding+getProgress()*progressWidth/mMaxProgress,
            padding,
            progressWidth+padding,
            padding+mProgress_bar_height
        )
        rightPath.addRoundRect(rightRecF,
            floatArrayOf(0f,0f,mProgress_bar_height/2,mProgress_bar_height/2,
                mProgress_bar_height/2,mProgress_bar_height/2,0f,0f), Path.Direction.CW)
        mProgressRightPaint!!.shader = getRightGradient()
        canvas.drawPath(rightPath,mProgressRightPaint!!)

        // The cursor is decoded on every onDraw call and drawn at the bitmap's own size.
        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_progress_cursor)
        canvas.drawBitmap(bitmap, curX, curY, mCirClePaint!!)


    }


    /**
     * Truncates the stored float to an Int; onDraw uses this value for every position.
     */
    fun getProgress(): Int {
        return mProgress_progress_bar.toInt()
    }

    /**
     * Throws for any value greater than mMaxProgress; a value equal to the maximum is accepted and
     * fills the whole bar.
     */
    fun setProgress(progress: Int) {
        if (progress.toFloat() > mMaxProgress) {
            throw RuntimeException("progress mast less than  mMaxProgress")
        }
        mProgress_progress_bar = progress.toFloat()
        postInvalidate()
    }

    /**
     * Only stores the new maximum. It does not redraw or check the current progress; the next draw
     * uses it.
     */
    fun setmMaxProgress(maxProgress: Int) {
        mMaxProgress = maxProgress.toFloat()
    }


}
