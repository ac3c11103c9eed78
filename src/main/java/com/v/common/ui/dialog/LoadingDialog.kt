/*
 * Plain Dialog that shows dialog_loading and runs a callback whenever it is dismissed.
 */
package com.v.common.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import com.v.common.R
import com.v.common.ui.dialog.base.ViewConvertListener

class LoadingDialog : Dialog {

    private var mContent = "正在加载中"

    private var mCallBack: () -> Unit = {}

    private var convertListener: ViewConvertListener? = null


    private var mContext: Context? = null

    constructor(context: Context)
            : super(context)

    constructor(context: Context, content: String) : this(context) {
        mContent = content

        mContext = context
    }

    /**
     * Only this constructor sets a callback; the other constructors keep the empty default.
     */
    constructor(context: Context, callBack: () -> Unit) : this(context) {
        mCallBack = callBack

        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
    }

    /**
     * The callback runs before the dialog closes, on every dismiss call, so it may run more than
     * once if dismiss is called repeatedly.
     */
    override fun dismiss() {
        mCallBack.invoke()
        super.dismiss()
    }
}
