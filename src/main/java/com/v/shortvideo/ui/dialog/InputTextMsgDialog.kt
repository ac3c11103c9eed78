/*
 * Bottom-anchored chat input dialog. The constructor sets the window animation, inflates the
 * layout and wires listeners in init(), then sizes the window in setLayout(). Text leaves through
 * two paths: the confirm button, and the keyboard's done or Enter action. Each path checks the
 * length against maxNumber before handing the string to OnTextSendListener.onTextSend and closing.
 * A layout listener on the outer view tracks the soft keyboard height in mLastDiff and closes the
 * dialog when the keyboard drops. The overridden dismiss() resets mLastDiff and calls the
 * listener's dismiss(), so each close path in init() reports back.
 */
package com.v.shortvideo.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog

import com.v.shortvideo.BaseApplication
import com.v.shortvideo.R

/**
 * 输入聊天消息对话框
 */
class InputTextMsgDialog : AppCompatDialog {
    /**
     * Input field looked up in init(). Every access uses ?. so calls made before lookup, or with a
     * missing id, do nothing.
     */
    private var messageEditText: EditText? = null

    /**
     * Receives sent text and close notifications; set through setmOnTextSendListener, and both
     * callbacks are skipped while it is null.
     */
    private var mOnTextSendListener: OnTextSendListener? = null

    private var imm: InputMethodManager? = null

    /**
     * Own copy of the constructor's context, shadowing the dialog's context property; init() reads
     * it with !!, so it must be assigned before init() runs.
     */
    private var context: Context? = null

    /**
     * Character limit checked only when sending, by both the confirm button and the editor action.
     */
    private var maxNumber = 100

    constructor(context: Context, resStyle: Int) : super(context, resStyle) {
        // Must precede init(), which dereferences this field to get the InputMethodManager.
        this.context = context
        window?.setWindowAnimations(R.style.BottomShowAnimation)//设置窗口弹出动画
        setCanceledOnTouchOutside(true)//外部点击取消

        // init() inflates the content view before setLayout() adjusts the window attributes.
        init()
        setLayout()
    }

    override fun show() {
        super.show()
    }



    /**
     * Last keyboard height measured by the layout listener; above 0 means the keyboard was up. It
     * is reset in dismiss(), so a reopened dialog waits for the keyboard to appear before it can
     * auto-close.
     */
    private var mLastDiff = 0

    private fun init() {
        setContentView(R.layout.dialog_input_text_msg)
        messageEditText = findViewById<EditText>(R.id.et_input_message)
        val tvConfirm = findViewById<TextView>(R.id.tv_confirm)
        val rlOutSideView = findViewById<LinearLayout>(R.id.rl_outside_view)

        messageEditText?.requestFocus()
        messageEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {

                // The confirm button shows only while the field has text, and whitespace-only text
                // counts.
                if (editable.length > 0) {
                    tvConfirm?.visibility = View.VISIBLE
                } else {
                    tvConfirm?.visibility = View.GONE
                }

            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int,
                                       before: Int, count: Int) {

            }
        })

        imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        tvConfirm?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Characters with code at or below space are trimmed before the length check, so
                // 100 letters plus trailing spaces still pass with maxNumber 100.
                val s: String = messageEditText?.text.toString().trim { it <= ' ' }

                if (s.length > maxNumber) {

                    Toast.makeText(context, "超过最大字数限制" + maxNumber, Toast.LENGTH_LONG).show()

                    // Over the limit, the text stays in the field and the dialog stays open.
                    return

                }

                if (!TextUtils.isEmpty(s)) {
                    mOnTextSendListener?.onTextSend(s)
                    imm?.showSoftInput(messageEditText, InputMethodManager.SHOW_FORCED)
                    imm?.hideSoftInputFromWindow(messageEditText?.getWindowToken(), 0);//强制隐藏键盘
                    messageEditText?.setText("")
                    dismiss()

                } else {
                    Toast.makeText(BaseApplication.getInstance(), "请输入文字", Toast.LENGTH_LONG).show()
                }
                // Clears the field on the empty-input path too, after the toast.
                messageEditText?.setText(null)
            }
        })


        messageEditText?.setOnEditorActionListener(object :  TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var handled = false
                // Handles the done action or a hardware Enter key-down; the key-up of the same
                // press falls through to return false.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                    if (messageEditText?.text == null || messageEditText?.text!!.length == 0) {
                        Toast.makeText(context, "请输入文字", Toast.LENGTH_LONG).show()
                    } else if (messageEditText?.text!!.length > maxNumber) {
                        Toast.makeText(context, "超过最大字数限制", Toast.LENGTH_LONG).show()
                        return true
                    } else if (messageEditText?.text!!.length > 0) {
                        mOnTextSendListener?.onTextSend(messageEditText?.text.toString())
                        imm?.hideSoftInputFromWindow(messageEditText?.getWindowToken(), 0);//强制隐藏键盘

                        dismiss()
                    }
                    handled = true
                }
                // A send action only closes the dialog; its text is not forwarded to the listener
                // here.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    dismiss()
                }
                return handled
            }
        })
        messageEditText?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {

                Log.d("My test", "onKey "+event.characters)
                return false

            }
        })
        rlOutSideView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {

            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                val r = Rect()

                window?.decorView?.getWindowVisibleDisplayFrame(r)

                val screenHeight = window?.decorView?.rootView?.height

                // 软键盘收起时关闭对话框
                val diff = if (screenHeight != null) screenHeight - r.bottom else null
                // diff is the root view height minus the bottom of the visible frame, which the
                // keyboard shortens. With a root of 2000 and a frame bottom of 1200, diff is 800.
                // Once the keyboard hides, the bottom returns to 2000 and diff becomes 0;
                // mLastDiff was 800, so the dialog dismisses. A first layout with diff 0 does
                // nothing, because mLastDiff starts at 0.
                if (diff != null) {
                    if (diff <= 0 && mLastDiff > 0) {
                        dismiss()
                    }
                    mLastDiff = diff
                }
            }
        })
        rlOutSideView?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                // Hides the keyboard before closing, so it does not stay up over the screen
                // beneath.
                imm?.hideSoftInputFromWindow(messageEditText?.getWindowToken(), 0);//强制隐藏键盘

                dismiss()
            }
        })
        setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                // Back dismisses on events with repeatCount 0; returning false still lets the
                // default back handling run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.repeatCount == 0) {
                        dismiss()
                        return false
                    } else {
                        return false
                    }
                }

                return false// 默认返回 false

            }

        })
    }

    /**
     * 发送消息的呢称
     */
    fun setHintNickName(nickName:String?=null){
        // A null or empty name gives the generic hint; otherwise the hint names the person being
        // replied to.
        if (nickName==null||nickName.isNullOrEmpty()){
            messageEditText?.hint="说点什么吧..."
        }else
            messageEditText?.hint="回复 $nickName:"
    }

    private fun setLayout() {
        window?.setGravity(Gravity.BOTTOM)
        val p = window?.windowManager
        p?.defaultDisplay
        // 获取对话框当前的参数值
        val params = window?.attributes
        // Full width, content height and bottom gravity make the dialog a strip along the bottom
        // of the screen.
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        setCancelable(true)
        // Requests that the soft keyboard be shown when the dialog window appears.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    fun setmOnTextSendListener(onTextSendListener: OnTextSendListener?) {
        mOnTextSendListener = onTextSendListener
    }

    /**
     * onTextSend receives the message; dismiss is called from this dialog's dismiss() on each
     * close, whether or not text was sent.
     */
    interface OnTextSendListener {
        fun onTextSend(msg: String)

        fun dismiss()

    }

    override fun dismiss() {
        super.dismiss()
        mLastDiff = 0
        // Notifies the listener after the window closes.
        mOnTextSendListener?.dismiss()
    }
}
