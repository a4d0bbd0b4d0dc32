/*
 * Holds one scan result as a numeric type, an id and content text.
 */
package com.lj.fjw.user.mine

data class Scan(var type: Int = 0, var id: String = "", var content: String = "")
