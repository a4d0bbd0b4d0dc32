/*
 * Checks whether strings are numbers of a given form by matching regular expressions; blank or
 * null input returns false before any pattern is tried.
 */
package com.lj.fjw.util

import com.blankj.utilcode.util.RegexUtils

import java.util.regex.Pattern

object NumberUtil {

    enum class NumType {
        NonNegativeInt, PositiveInt, IntNumber
    }

    /**
     * 正实数正则
     *
     */
    @JvmStatic
    fun isPositiveNumber(input: String): Boolean {
        return if (input.isBlank()) {
            false
        } else {
            // Accepts positive decimals without sign or leading zeros: "0.05", "12" and "12.50"
            // match, while "0", "0.0", "012", "12." and "-3" do not. The pattern is compiled again
            // on every call.
            val pattern: Pattern = Pattern.compile("^(0\\.0*[1-9]+[0-9]*\$|[1-9]+[0-9]*\\.[0-9]*[0-9]\$|[1-9]+[0-9]*\$)")
            pattern.matcher(input).matches()
        }
    }

    @JvmStatic
    fun isNumType(input: String?, type: NumType): Boolean {
        return if (input == null || input.isBlank()) {
            false
        } else {
            val regex = when (type) {
                // Matches "0" or an optionally negative integer without leading zeros: "-15" and
                // "0" pass, "007" and "-0" fail.
                NumType.IntNumber -> "^-?[1-9]+[0-9]*\$|^0\$"
                NumType.NonNegativeInt -> ""
                NumType.PositiveInt -> ""
            }
            RegexUtils.isMatch(regex, input)
        }
    }
}
