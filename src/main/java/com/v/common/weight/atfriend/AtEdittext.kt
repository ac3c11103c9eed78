/*
 * An edit text for tagging friends. When a single "@" is typed, the jump listener is asked to open
 * a picker with Constants.REQ_CODE_CHOOSE_FRIEND. handleResult, called with the chosen friend,
 * inserts the name and marks "@name" with an AtSpan that carries the user id. getServiceId later
 * reads the ids of the spans still present, so deleting a tag's whole text drops its id.
 */
package com.v.common.weight.atfriend

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.v.common.data.Constants

/**
 * 可以@好友的输入框：输入"@"时通知去选择好友，选中后插入"@昵称 "
 */
class AtEdittext @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var mOnJumpListener: OnJumpListener? = null

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only a single typed "@" opens the friend list; pasted or inserted text does not.
                if (s != null && count == 1 && s[start] == '@') {
                    mOnJumpListener?.goToChooseContact(Constants.REQ_CODE_CHOOSE_FRIEND)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    fun setOnJumpListener(listener: OnJumpListener?) {
        mOnJumpListener = listener
    }

    /**
     * Inserts the chosen friend at the cursor. The "@" typed before choosing is reused.
     */
    fun handleResult(userId: String?, name: String?) {
        val editable = text ?: return
        val nickname = name ?: ""
        // A negative selectionStart, meaning there is no cursor, is treated as position 0.
        val start = selectionStart.coerceAtLeast(0)
        // Example: with the text "hi @" and the cursor at 4, hasAt is true, so "Ann " is inserted
        // and the span starts at 3.
        val hasAt = start > 0 && editable[start - 1] == '@'
        editable.insert(start, if (hasAt) "$nickname " else "@$nickname ")
        val spanStart = if (hasAt) start - 1 else start
        // The span covers the "@" and the name but not the trailing space, so "@Ann" at 3 spans 3
        // to 7. The exclusive flags keep text typed at either edge out of the span.
        editable.setSpan(AtSpan(userId), spanStart, spanStart + nickname.length + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * 文本里仍然存在的@好友的id，逗号分隔
     */
    fun getServiceId(): String {
        val editable = text ?: return ""
        // Spans shrunk to zero length are skipped, null ids are dropped and repeated ids are kept
        // once, so two tags of one user give that id once.
        return editable.getSpans(0, editable.length, AtSpan::class.java)
            .filter { editable.getSpanStart(it) < editable.getSpanEnd(it) }
            .mapNotNull { it.userId }
            .distinct()
            .joinToString(",")
    }

    /**
     * A dedicated span type, so getServiceId finds only friend tags and not other color spans.
     */
    private class AtSpan(val userId: String?) : ForegroundColorSpan(Color.parseColor("#FF4A6FE3"))

    interface OnJumpListener {
        fun goToChooseContact(requestCode: Int)
    }
}
