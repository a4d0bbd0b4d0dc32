/*
 * Formats numbers through BigDecimal, whose stripTrailingZeros and toPlainString avoid both
 * trailing zeros and exponent notation.
 */
package com.lj.fjw.util

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Money and area texts without trailing zeros ("12.50" -> "12.5", "3.00" -> "3").
 */
object BigDecimalUtils {

    fun stringNoZeros(number: String?): String {
        // Text that is not a number comes back trimmed, and null comes back as "".
        val value = number?.trim()?.toBigDecimalOrNull() ?: return number?.trim() ?: ""
        return plain(value)
    }

    fun double2StringNoZeros(number: Double): String {
        return plain(BigDecimal.valueOf(number))
    }

    /**
     * Division to two decimal places; a zero divisor gives 0.
     */
    fun div(dividend: Double, divisor: Double): Double {
        if (divisor == 0.0) return 0.0
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), 2, RoundingMode.HALF_UP).toDouble()
    }

    private fun plain(value: BigDecimal): String {
        // Zero is returned as "0" whatever its scale. Otherwise, 12.50 gives "12.5" and a stripped
        // 1E+3 prints as "1000".
        return if (value.signum() == 0) "0" else value.stripTrailingZeros().toPlainString()
    }
}
