/*
 * Bottom dialog whose layout and view binding come from the caller through chained setters on an
 * instance from newInstance, for example
 * newInstance().setLayoutId(id).setConvertListener(listener).
 */
package com.v.common.ui.dialog

import com.v.common.R
import com.v.common.ui.dialog.base.BaseDialog
import com.v.common.ui.dialog.base.ViewConvertListener
import com.v.common.ui.dialog.base.ViewHolder

class CommonBottomDialog : BaseDialog() {

    override var mAnimStyle = R.style.BottomDialog
    override var mShowBottomEnable = true

    /**
     * Must be called before the dialog builds its view, since setUpLayoutId just returns
     * mLayoutResId.
     */
    fun setLayoutId(layoutId: Int): CommonBottomDialog {
        mLayoutResId = layoutId
        return this
    }

    override fun setUpLayoutId(): Int {
        return mLayoutResId
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        // With no listener set, the layout is shown without any binding.
        convertListener?.convertView(holder, dialog)
    }

    private var convertListener: ViewConvertListener? = null

    fun setConvertListener(convertListener: ViewConvertListener?): CommonBottomDialog {
        this.convertListener = convertListener
        return this
    }

    companion object {

        fun newInstance(): CommonBottomDialog {
            return CommonBottomDialog()
        }
    }

}
