package com.v.shortvideo.widget.video

import android.view.View
import android.view.ViewGroup

object Utils {
    /**
     * Takes the view out of its parent, if it has one, so it can be added elsewhere.
     */
    fun removeViewFormParent(v: View?) {
        (v?.parent as? ViewGroup)?.removeView(v)
    }
}
