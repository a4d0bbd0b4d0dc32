package com.lj.fjw.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.EditText

/**
 * Shows each EditText's own hint in a smaller size than the typed text; the hint text stays the
 * same, since callers read it back for their toasts.
 */
object EditTextUtil {

    private const val HINT_SIZE_SP = 13

    fun setEditTextHint(editText: EditText) {
        // With no hint there is nothing to size.
        val hint = editText.hint ?: return
        val span = SpannableString(hint.toString())
        // true makes 13 a density-independent size rather than px.
        span.setSpan(AbsoluteSizeSpan(HINT_SIZE_SP, true), 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        editText.hint = span
    }

    fun setEditTextHints(vararg editTexts: EditText) {
        editTexts.forEach { setEditTextHint(it) }
    }

    /**
     * The vararg and array forms compile to the same EditText[] signature, so this one needs its
     * own JVM name.
     */
    @JvmName("setEditTextHintsOf")
    fun setEditTextHints(editTexts: Array<out EditText>) {
        editTexts.forEach { setEditTextHint(it) }
    }
}
