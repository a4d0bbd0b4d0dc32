/*
 * Holds a district's code and name, as a plain data record.
 */
package com.lj.fjw.user.seeroom

data class District (
    var code: String = "", // 322000
    var name: String = "" // 扬州市
)
