/*
 * Click listener whose body is empty, used where a tap should do nothing.
 */
package com.v.shortvideo.ui.adapter

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
