/*
 * Generic dialog whose layout is chosen with setLayoutId and whose views are bound by an external
 * ViewConvertListener. Both are set through chainable calls after newInstance and before the
 * dialog builds its view. If no listener is set, convertView leaves the layout unbound.
 */
package com.v.shortvideo.ui.dialog

import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewConvertListener
import com.v.common.ui.dialog.base.ViewHolder

class CommonDialog : BaseDialog() {

    private var convertListener: ViewConvertListener? = null

    companion object {
        fun newInstance(): CommonDialog = CommonDialog()
    }

    fun setLayoutId(layoutId: Int): CommonDialog {
        mLayoutResId = layoutId
        return this
    }

    override fun setUpLayoutId(): Int = mLayoutResId
    override var mDimAmount: Float = 0.3f

    override var mMargin = 42

    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {
        convertListener?.convertView(holder, dialog)
    }

    fun setConvertListener(convertListener: ViewConvertListener?): CommonDialog {
        this.convertListener = convertListener
        return this
    }

}
