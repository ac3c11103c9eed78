/*
 * ViewPager that sizes its height to the page currently shown instead of to the parent. onMeasure
 * measures the current child, and measureHeight picks the final height from the parent's spec. A
 * page-change listener calls requestLayout, so the height is worked out again each time a new page
 * is selected.
 */
package com.v.common.weight

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class InnerViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    init {
        init()
    }

    private fun init() {
        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                requestLayout()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Looks up the page by the child index equal to currentItem. This is null when there are
        // fewer children, which gives height 0 before the minimumHeight floor.
        val view: View? = getChildAt(currentItem)

        view?.let {
            view.measure(widthMeasureSpec, heightMeasureSpec)
        }

        val height = measureHeight(heightMeasureSpec, view)
        setMeasuredDimension(measuredWidth, height)
    }


    /**
     * @param measureSpec the height spec given by the parent
     * @param view        the current page, whose measured height is used unless the spec is exact
     */
    private fun measureHeight(measureSpec: Int, view: View?): Int {
        var result: Int
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        // Example: with AT_MOST 500, a 320px page gives 320 and a 700px page is capped to 500.
        // EXACTLY 500 always gives 500, whatever the page measures.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        } else {
            result = view?.measuredHeight ?: 0
            if (specMode == MeasureSpec.AT_MOST) {
                result = specSize.coerceAtMost(result)
            }
        }
        // minimumHeight is a floor applied in every mode, even over an exact spec.
        return if (result < minimumHeight) {
            minimumHeight
        } else result
    }
}
