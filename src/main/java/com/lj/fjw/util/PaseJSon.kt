package com.lj.fjw.util

/**
 * Normalises the raw "data" text of a response before it is parsed: a missing or JSON null value
 * becomes "", anything else is kept as it is.
 */
object PaseJSon {
    fun paseJson(data: String?): String {
        // Only the exact text "null" counts; " null" or "NULL" are kept as they are.
        return if (data == null || data == "null") "" else data
    }
}
