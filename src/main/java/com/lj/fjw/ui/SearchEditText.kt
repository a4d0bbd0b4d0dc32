/*
 * An AppCompatEditText that installs its own TextWatcher at construction. After every edit, it
 * forwards the full text as a plain String to one settable listener.
 */
package com.lj.fjw.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A search box that reports each change of its text to an [OnTextChangedListener].
 */
class SearchEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    interface OnTextChangedListener {
        fun onTextChanged(s: String)
    }

    private var onTextChangedListener: OnTextChangedListener? = null

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The report comes from afterTextChanged, so the listener sees the finished text.
                // Null text is sent as "", and nothing happens until a listener is set.
                onTextChangedListener?.onTextChanged(s?.toString() ?: "")
            }
        })
    }

    fun setOnTextChangedListener(listener: OnTextChangedListener) {
        onTextChangedListener = listener
    }
}
