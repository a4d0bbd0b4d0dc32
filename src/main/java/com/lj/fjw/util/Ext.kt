package com.lj.fjw.util

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.ColorInt

import com.blankj.utilcode.util.ToastUtils

/**
 *@description: 判断editText中文字是否不是空白
 */
fun judgeEtNotBlank(et: EditText) : Boolean {
    // The predicate trim strips every char up to and including space, control characters too.
    // isBlank then treats any remaining Unicode whitespace as empty.
    return !et.text.toString().trim { it <= ' ' }.isBlank()
}

/**
 *@param editText 传过来的editText 获取输入的value
 *@param hintText 自定义弹窗需要的提示语
 *@return 返回一个inputStr
 */
fun getInputString(editText: EditText, hintText: String) : String? {
    // A blank input shows hintText as a short toast and returns null, so callers must null-check
    // before using the value.
    val inputStr = editText.text.toString().trim { it <= ' ' }
    if (inputStr.isBlank()) {
        ToastUtils.showShort(hintText)
        return null
    }
    return inputStr
}

/**
 *@description: 设置字符串片段的颜色
 *@param text 需要设置颜色的整串数据
 *@param start 从第start索引开始需要设置颜色
 *@param end 从第end索引结束需要设置颜色
 *@param tv 需要展示颜色的textView
 *@param color 设置的颜色
 */
fun setTextColorSpan(text: String, start: Int, end: Int, tv: TextView, @ColorInt color: Int) {
    val spannableString = SpannableString(text)
    // setSpan throws IndexOutOfBoundsException unless 0 <= start <= end <= text.length.
    // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge uncoloured.
    spannableString.setSpan(ForegroundColorSpan(color), start, end,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    tv.text = spannableString
}

fun hideView(vararg view: View) {
    for (v in view) {
        v.visibility = View.GONE
    }
}

fun showView(vararg view: View) {
    for (v in view) {
        v.visibility = View.VISIBLE
    }
}

/**
 * @description: 统一获取editext去空格的value
 */
fun EditText.toTrim(): String {
    return this.text.trim().toString().trim { it <= ' ' }
}
