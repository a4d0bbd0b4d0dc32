/*
 * Middle level of the area tree: a city with its code, name and districts.
 */
package com.lj.fjw.user.seeroom

data class City(
    var children: List<District> = emptyList(),
    var code: String = "",
    var name: String = ""
)
